/*
 * Builds the multipart form for the ENERGY_CARTOON function. It appends, in order: the file name,
 * the bitmap encoded as WebP under head_img, a decrypt and sign pair from ServiceConfigs that
 * carries the quality tier and cartoonType, and a fixed mattingType part.
 */
package com.sysalor.aiservice.repository.multipart.energy

import android.graphics.Bitmap
import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.repository.multipart.Multipart
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.ByteArrayOutputStream

class CartoonMultipartImpl(
    var bitmap: Bitmap,
    var cartoonType: Int = 4,
    var options: AiServiceOptions,
) : Multipart {

    override fun aiFunType(): AiFunAction {
        return AiFunAction.ENERGY_CARTOON
    }

    override fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val multipartBodyParts = arrayListOf<MultipartBody.Part>()
        val outputStream = ByteArrayOutputStream()
        val imageType = "webp"
        // VIP gets the quality string 80 and others get 40. The string goes only into the signed
        // data; the bitmap is always encoded at 100.
        val quality = if (options.isVip) {
            "80"
        } else {
            "40"
        }
        bitmap.compress(Bitmap.CompressFormat.WEBP, 100, outputStream)
        // The name is computed once, so the imageFileName part and the head_img file part share
        // the same timestamped name.
        val fileName = "${System.currentTimeMillis()}_cartoon.$imageType"

        multipartBodyParts.add(MultipartBody.Part.createFormData("imageFileName", "$fileName"))

        val body = outputStream.toByteArray()
        multipartBodyParts.add(
            MultipartBody.Part.createFormData(
                "head_img",
                fileName,
                RequestBody.create(MediaType.parse("app/octet-stream"), body)
            )
        )

        // By default the pair cartoonType=4 is signed, unless the caller passes another value.
        val cartoonDecryptAndSign =
            ServiceConfigs.getDecryptAndSign(quality, aiFunType(), "cartoonType" to "$cartoonType")

        multipartBodyParts.add(
            MultipartBody.Part.createFormData(
                "decrypt",
                cartoonDecryptAndSign.first
            )
        )

        multipartBodyParts.add(
            MultipartBody.Part.createFormData(
                "sign",
                cartoonDecryptAndSign.second
            )
        )

        multipartBodyParts.add(MultipartBody.Part.createFormData("mattingType", "6"))
        return multipartBodyParts
    }
}
