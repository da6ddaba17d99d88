/*
 * Bitmap counterpart of EnergyEnhanceFileMultipartImpl for ENERGY_ENHANCE. The bitmap is
 * compressed to WebP in memory and sent under "imageFile" with a timestamped name. Decrypt and
 * sign fields follow, computed from the VIP choice, the action and handlerType as the handle_type
 * pair.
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

class EnergyEnhanceMultipartImpl(
    private var bitmap: Bitmap,
    private var handlerType: String,
    var options: AiServiceOptions
) : Multipart {
    override fun aiFunType(): AiFunAction {
        return AiFunAction.ENERGY_ENHANCE
    }

    override fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val list = mutableListOf<MultipartBody.Part>()
        val bos = ByteArrayOutputStream()

        val vipEncryptValue = if (options.isVip) {
            "80"
        } else {
            "40"
        }
        // Unlike the Uri variant, the image is re-encoded here, so the uploaded bytes are WebP at
        // quality 100 whatever format the bitmap came from.
        bitmap.compress(Bitmap.CompressFormat.WEBP, 100, bos)
        val fileName = "${System.currentTimeMillis()}_enhance.jpg"
        list.add(MultipartBody.Part.createFormData("imageFileName", fileName))
        list.add(
            MultipartBody.Part.createFormData(
                "imageFile",
                fileName,
                RequestBody.create(MediaType.parse("app/octet-stream"), bos.toByteArray())
            )
        )

        val decryptAndSign =
            ServiceConfigs.getDecryptAndSign(vipEncryptValue, aiFunType(), "handle_type" to handlerType)
        // The first element of the pair becomes decrypt, and the second becomes sign.
        list.add(MultipartBody.Part.createFormData("decrypt", decryptAndSign.first))
        list.add(MultipartBody.Part.createFormData("sign", decryptAndSign.second))

        return list
    }
}
