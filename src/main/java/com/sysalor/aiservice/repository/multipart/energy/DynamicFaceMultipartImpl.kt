/*
 * Builds the multipart form for ENERGY_DYNAMIC_FACE. The bitmap is compressed to WebP and sent
 * under "head_img" with a timestamped name. Decrypt and sign fields follow, which
 * getDecryptAndSign derives from the VIP choice, the action and the template id.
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

class DynamicFaceMultipartImpl(
    var bitmap: Bitmap,
    var options: AiServiceOptions,
    var templateId: Int,
) : Multipart {
    override fun aiFunType(): AiFunAction {
        return AiFunAction.ENERGY_DYNAMIC_FACE
    }

    override fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val list = mutableListOf<MultipartBody.Part>()
        val bos = ByteArrayOutputStream()

        val vipEncryptValue = if (options.isVip) {
            "80"
        } else {
            "40"
        }

        // compress must fill bos before bos.toByteArray is called below, or the image part would
        // carry no bytes.
        bitmap.compress(Bitmap.CompressFormat.WEBP, 100, bos)

        // The same name is used for the imageFileName field and for the file part.
        val fileName = "${System.currentTimeMillis()}_dynamic_face.webp"
        list.add(MultipartBody.Part.createFormData("imageFileName", fileName))
        list.add(
            MultipartBody.Part.createFormData(
                "head_img",
                fileName,
                RequestBody.create(MediaType.parse("app/octet-stream"), bos.toByteArray())
            )
        )

        // templateId reaches the request only through getDecryptAndSign as a string pair; unlike
        // mattingType in the cutout form, no separate field is added for it.
        val decryptAndSign =
            ServiceConfigs.getDecryptAndSign(vipEncryptValue, aiFunType(), "templateId" to templateId.toString())
        list.add(MultipartBody.Part.createFormData("decrypt", decryptAndSign.first))
        list.add(MultipartBody.Part.createFormData("sign", decryptAndSign.second))

        return list
    }
}
