/*
 * Builds the multipart form for a sky segmentation request. The bitmap is compressed into memory
 * and sent as a file under a timestamped name. A decrypt and sign pair, derived from a
 * VIP-dependent threshold and the action name, follows it.
 */
package com.sysalor.aiservice.repository.multipart.volcano

import android.graphics.Bitmap

import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.repository.multipart.Multipart

import java.io.ByteArrayOutputStream

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class SkySegmentMultipartImpl(
    var bitmap: Bitmap, val options: AiServiceOptions
) : Multipart {
    override fun aiFunType() = AiFunAction.VOLC_SKY_SEGMENT

    override fun getMultipartBodyParts(): MutableList<MultipartBody.Part> {
        val multipartBodyParts = mutableListOf<MultipartBody.Part>()
        val bos = ByteArrayOutputStream()

        // VIP gives "80", others "40". The threshold reaches the request only through the decrypt
        // and sign values, never as its own part.
        val threshold = if (options.isVip) {
            "80"
        } else {
            "40"
        }

        bitmap.compress(options.bitmapCompress, 100, bos)
        // The extension is the format's enum name, so PNG yields "<millis>_sky_segment.PNG".
        val imageFileName =
            "${System.currentTimeMillis()}_sky_segment.${options.bitmapCompress.name}"

        val imageFileName2 = MultipartBody.Part.createFormData("imageFileName", imageFileName)
        multipartBodyParts.add(imageFileName2)

        val imageFile = MultipartBody.Part.createFormData(
            "imageFile", imageFileName, RequestBody.create(MediaType.parse("app/octet-stream"), bos.toByteArray())
        )
        multipartBodyParts.add(imageFile)

        // The pair's first value fills the "decrypt" part and its second the "sign" part.
        val decrypt = ServiceConfigs.getVolcanoDecryptAndSign(
            threshold, "Action" to AiFunAction.VOLC_SKY_SEGMENT.name
        )
        val decryptBodyPart = MultipartBody.Part.createFormData("decrypt", decrypt.first)
        multipartBodyParts.add(decryptBodyPart)

        val sign = MultipartBody.Part.createFormData("sign", decrypt.second)
        multipartBodyParts.add(sign)

        return multipartBodyParts
    }
}
