/*
 * Builds the multipart form parts for a JPCartoon request and reports VOLC_JP_CARTOON as its
 * action. The bitmap is encoded in the options' compress format and sent under a timestamped file
 * name. The decrypt and sign values that ServiceConfigs derives from the VIP flag and the action
 * parameters are then appended. Each call re-encodes the current bitmap and options.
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

class ComicMultipartImpl(
    var bitmap: Bitmap,
    var options: AiServiceOptions
) : Multipart {
    override fun aiFunType(): AiFunAction {
        return AiFunAction.VOLC_JP_CARTOON
    }

    private val cartoonType = "hkcartoon"  // comic

    override fun getMultipartBodyParts(): MutableList<MultipartBody.Part> {
        val fileParts = mutableListOf<MultipartBody.Part>()

        val baos = ByteArrayOutputStream()
        val vipFlag = if (options.isVip) "80" else "40"
        bitmap.compress(options.bitmapCompress, 100, baos)
        // The extension is the compress format's enum name, so PNG at millisecond 123 gives
        // 123_image_flow.PNG.
        val fileName = System.currentTimeMillis().toString() + "_image_flow." + options.bitmapCompress.name

        val part1 = MultipartBody.Part.createFormData("imageFileName", fileName)
        fileParts.add(part1)

        val part2 = MultipartBody.Part.createFormData(
            "imageFile",
            fileName,
            RequestBody.create(MediaType.parse("app/octet-stream"), baos.toByteArray())
        )
        fileParts.add(part2)

        // Action is the literal JPCartoon, not an enum name, and rotation is fixed at 0; the
        // pair's first value goes to decrypt and its second to sign.
        val decryptAndSign = ServiceConfigs.getVolcanoDecryptAndSign(
            vipFlag,
            Pair("Action", "JPCartoon"),
            Pair("cartoon_type", cartoonType),
            Pair("rotation", "0")
        )

        val part3 = MultipartBody.Part.createFormData("decrypt", decryptAndSign.first)
        fileParts.add(part3)

        val part4 = MultipartBody.Part.createFormData("sign", decryptAndSign.second)
        fileParts.add(part4)

        return fileParts
    }
}
