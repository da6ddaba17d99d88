/*
 * Builds the multipart form for the ENERGY_GENERAL_SEGMENT action from one bitmap.
 * getMultipartBodyParts compresses the bitmap to WebP in memory and attaches it under "head_img"
 * with a timestamped name. It then adds decrypt and sign fields from ServiceConfigs, derived from
 * the VIP choice, the action and the mattingType pair.
 */
package com.sysalor.aiservice.repository.multipart.energy

import android.graphics.Bitmap

import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.repository.multipart.Multipart

import java.io.ByteArrayOutputStream

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class CutoutMultipartImpl(
    var bitmap: Bitmap,
    var options: AiServiceOptions
) : Multipart {
    override fun aiFunType(): AiFunAction {
        return AiFunAction.ENERGY_GENERAL_SEGMENT
    }

    override fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val list = mutableListOf<MultipartBody.Part>()
        val bos = ByteArrayOutputStream()

        // Only options.isVip picks the string handed to getDecryptAndSign; no other input changes
        // it.
        val vipEncryptValue = if (options.isVip) {
            "80"
        } else {
            "40"
        }

        bitmap.compress(Bitmap.CompressFormat.WEBP, 100, bos)

        // The same millisecond-stamped name is sent both as the imageFileName field and as the
        // file name of the image part.
        val fileName = "${System.currentTimeMillis()}_cutout.webp"
        list.add(MultipartBody.Part.createFormData("imageFileName", fileName))
        list.add(
            MultipartBody.Part.createFormData(
                "head_img",
                fileName,
                RequestBody.create(MediaType.parse("app/octet-stream"), bos.toByteArray())
            )
        )

        val decryptAndSign =
            ServiceConfigs.getDecryptAndSign(vipEncryptValue, aiFunType(), "mattingType" to "6")
        list.add(MultipartBody.Part.createFormData("decrypt", decryptAndSign.first))
        list.add(MultipartBody.Part.createFormData("sign", decryptAndSign.second))
        // The same "6" that was passed to getDecryptAndSign above is also sent here as a plain
        // field.
        list.add(MultipartBody.Part.createFormData("mattingType", "6"))

        return list
    }
}
