/*
 * Builds the multipart form for the ENERGY_CHANGE_COLOR function. It appends the file name, the
 * bitmap as WebP under head_img, and a decrypt and sign pair from ServiceConfigs. Because no extra
 * key-value pair is passed, the signed data carries only the quality tier.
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

class ColorMultipartImpl(
    var bitmap: Bitmap,
    var options: AiServiceOptions,
) : Multipart {

    override fun aiFunType(): AiFunAction {
        return AiFunAction.ENERGY_CHANGE_COLOR
    }

    override fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val multipartBodyParts = arrayListOf<MultipartBody.Part>()
        val outputStream = ByteArrayOutputStream()
        val imageType = "webp"
        // VIP maps to 80 and others to 40. This string is only signed; the bitmap encoding stays
        // at 100.
        val quality = if (options.isVip) {
            "80"
        } else {
            "40"
        }
        bitmap.compress(Bitmap.CompressFormat.WEBP, 100, outputStream)
        // The imageFileName part and the head_img file part share this name.
        val fileName = "${System.currentTimeMillis()}_color.$imageType"

        multipartBodyParts.add(MultipartBody.Part.createFormData("imageFileName", "$fileName"))

        multipartBodyParts.add(
            MultipartBody.Part.createFormData(
                "head_img",
                fileName,
                RequestBody.create(MediaType.parse("app/octet-stream"), outputStream.toByteArray())
            )
        )

        // The pair's first value becomes the decrypt part and its second the sign part.
        val cartoonDecryptAndSign = ServiceConfigs.getDecryptAndSign(quality, aiFunType())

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

        return multipartBodyParts
    }
}
