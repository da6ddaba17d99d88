/*
 * Builds the ENERGY_ENHANCE multipart form from an image Uri instead of a bitmap. The raw bytes
 * are read through the app's ContentResolver without re-encoding and sent under "imageFile".
 * Decrypt and sign fields follow, derived from the VIP choice, the action and handlerType.
 */
package com.sysalor.aiservice.repository.multipart.energy

import android.net.Uri

import com.sysalor.aiservice.AIServiceLib
import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.repository.multipart.Multipart

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class EnergyEnhanceFileMultipartImpl(
    var imageUri: Uri,
    var handlerType: String,
    var options: AiServiceOptions
) : Multipart {
    override fun aiFunType(): AiFunAction {
        return AiFunAction.ENERGY_ENHANCE
    }

    override fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val list = mutableListOf<MultipartBody.Part>()

        val vipEncryptValue = if (options.isVip) {
            "80"
        } else {
            "40"
        }

        // Reads the whole stream into memory, and use closes it afterwards; bytes is null when
        // openInputStream returns null.
        val bytes = AIServiceLib.getContext()
            .contentResolver
            .openInputStream(imageUri)
            ?.buffered()
            ?.use { it.readBytes() }

        val fileName = "${System.currentTimeMillis()}_cutout.jpg"
        list.add(MultipartBody.Part.createFormData("imageFileName", fileName))
        list.add(
            MultipartBody.Part.createFormData(
                "imageFile",
                fileName,
                RequestBody.create(MediaType.parse("app/octet-stream"), bytes)
            )
        )

        // handlerType goes only into getDecryptAndSign as the handle_type pair, not as a field of
        // its own.
        val decryptAndSign =
            ServiceConfigs.getDecryptAndSign(vipEncryptValue, aiFunType(), "handle_type" to handlerType)
        list.add(MultipartBody.Part.createFormData("decrypt", decryptAndSign.first))
        list.add(MultipartBody.Part.createFormData("sign", decryptAndSign.second))

        return list
    }
}
