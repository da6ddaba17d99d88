/*
 * Prepares the multipart parts of a VOLC_GENERAL_SEGMENT request. The bitmap is compressed into a
 * byte buffer using the options' format, and the timestamped name goes into both the imageFileName
 * field and the imageFile part. ServiceConfigs then turns the VIP flag and the action name into
 * the decrypt and sign fields. The parts are added in that order to a fresh list on each call.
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

class GeneralSegmentMultipartImpl(
    var bitmap: Bitmap,
    var options: AiServiceOptions
) : Multipart {
    override fun aiFunType(): AiFunAction {
        return AiFunAction.VOLC_GENERAL_SEGMENT
    }

    override fun getMultipartBodyParts(): MutableList<MultipartBody.Part> {
        val fileParts = mutableListOf<MultipartBody.Part>()

        val baos = ByteArrayOutputStream()
        val vipFlag = if (options.isVip) "80" else "40"
        bitmap.compress(options.bitmapCompress, 100, baos)
        val fileName = System.currentTimeMillis().toString() + "_general_segment." + options.bitmapCompress.name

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
            Pair("Action", AiFunAction.VOLC_GENERAL_SEGMENT.name),
        )

        val part3 = MultipartBody.Part.createFormData("decrypt", decryptAndSign.first)
        fileParts.add(part3)

        val part4 = MultipartBody.Part.createFormData("sign", decryptAndSign.second)
        fileParts.add(part4)

        return fileParts
    }
}
