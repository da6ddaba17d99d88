/*
 * Builds the ENERGY_REPLACE_SKY multipart form from a single bitmap. The bitmap is compressed to
 * WebP at quality 100 and sent under "head_img" with a timestamped name. Decrypt and sign fields
 * from getDecryptAndSign follow.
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

class ReplaceSkyMultipartImpl(
    var bitmap: Bitmap,
    var options: AiServiceOptions
) : Multipart {
    override fun aiFunType(): AiFunAction {
        return AiFunAction.ENERGY_REPLACE_SKY
    }

    override fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val list = mutableListOf<MultipartBody.Part>()
        val bos = ByteArrayOutputStream()

        val vipEncryptValue = if (options.isVip) {
            "80"
        } else {
            "40"
        }

        bitmap.compress(Bitmap.CompressFormat.WEBP, 100, bos)

        val fileName = "${System.currentTimeMillis()}_replaceSky.webp"
        // imageFileName carries the same name as the file part's file name.
        list.add(MultipartBody.Part.createFormData("imageFileName", fileName))
        list.add(
            MultipartBody.Part.createFormData(
                "head_img",
                fileName,
                RequestBody.create(MediaType.parse("app/octet-stream"), bos.toByteArray())
            )
        )

        // Only the VIP value and the action go into getDecryptAndSign here; unlike the cutout and
        // dynamic-face forms, no extra key/value pair is passed.
        val decryptAndSign =
            ServiceConfigs.getDecryptAndSign(vipEncryptValue, aiFunType())
        list.add(MultipartBody.Part.createFormData("decrypt", decryptAndSign.first))
        list.add(MultipartBody.Part.createFormData("sign", decryptAndSign.second))

        return list
    }
}
