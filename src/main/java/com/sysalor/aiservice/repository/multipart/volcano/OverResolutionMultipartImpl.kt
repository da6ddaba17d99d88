/*
 * Builds the multipart parts of a VOLC_OVER_RESOLUTION request from a bitmap and service options.
 * The image is compressed at quality 100, named from the current millisecond plus the format name,
 * and attached as a file part after a field carrying that name. The decrypt and sign fields from
 * ServiceConfigs close the list. options is read-only, while bitmap may be replaced before a call.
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

class OverResolutionMultipartImpl(
    var bitmap: Bitmap,
    val options: AiServiceOptions
) : Multipart {
    override fun aiFunType(): AiFunAction {
        return AiFunAction.VOLC_OVER_RESOLUTION
    }

    override fun getMultipartBodyParts(): MutableList<MultipartBody.Part> {
        val fileParts = mutableListOf<MultipartBody.Part>()
        val baos = ByteArrayOutputStream()
        val vipFlag = if (options.isVip) "80" else "40"
        bitmap.compress(options.bitmapCompress, 100, baos)
        // A PNG format at millisecond 1000 gives 1000_over_resolution.PNG.
        val fileName = System.currentTimeMillis().toString() + "_over_resolution." + options.bitmapCompress.name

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
            Pair("Action", AiFunAction.VOLC_OVER_RESOLUTION.name),
        )

        val part3 = MultipartBody.Part.createFormData("decrypt", decryptAndSign.first)
        fileParts.add(part3)

        val part4 = MultipartBody.Part.createFormData("sign", decryptAndSign.second)
        fileParts.add(part4)

        return fileParts
    }
}
