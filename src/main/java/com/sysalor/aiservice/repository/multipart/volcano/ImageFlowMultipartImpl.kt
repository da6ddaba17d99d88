/*
 * Builds the multipart parts of a VOLC_IMAGE_FLOW request. Encoding the bitmap, naming it with a
 * millisecond timestamp and the format name, and appending ServiceConfigs' decrypt and sign values
 * all happen inside getMultipartBodyParts, which keeps no state between calls.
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

class ImageFlowMultipartImpl(
    var bitmap: Bitmap,
    var options: AiServiceOptions
) : Multipart {
    override fun aiFunType(): AiFunAction {
        return AiFunAction.VOLC_IMAGE_FLOW
    }

    override fun getMultipartBodyParts(): MutableList<MultipartBody.Part> {
        val fileParts = mutableListOf<MultipartBody.Part>()

        val baos = ByteArrayOutputStream()
        // isVip picks "80" or "40", which is used only as the first argument to
        // getVolcanoDecryptAndSign.
        val vipFlag = if (options.isVip) "80" else "40"
        // The whole encoded image is held in memory, and its bytes become the body of the
        // imageFile part.
        bitmap.compress(options.bitmapCompress, 100, baos)
        // A WEBP format at millisecond 789 gives 789_image_flow.WEBP.
        val fileName = System.currentTimeMillis().toString() + "_image_flow." + options.bitmapCompress.name

        val part1 = MultipartBody.Part.createFormData("imageFileName", fileName)
        fileParts.add(part1)

        val part2 = MultipartBody.Part.createFormData(
            "imageFile",
            fileName,
            RequestBody.create(MediaType.parse("app/octet-stream"), baos.toByteArray())
        )
        fileParts.add(part2)

        val decryptAndSign = ServiceConfigs.getVolcanoDecryptAndSign(
            vipFlag,
            Pair("Action", AiFunAction.VOLC_IMAGE_FLOW.name),
        )

        val part3 = MultipartBody.Part.createFormData("decrypt", decryptAndSign.first)
        fileParts.add(part3)

        val part4 = MultipartBody.Part.createFormData("sign", decryptAndSign.second)
        fileParts.add(part4)

        return fileParts
    }
}
