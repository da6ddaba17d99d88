/*
 * Packs a bitmap into the multipart parts of a VOLC_CONVERT_PHOTO request. The image is encoded in
 * the options' format, named with a timestamp, and sent both as a name field and as a file part.
 * ServiceConfigs then supplies the decrypt and sign fields from the VIP flag and the action name.
 * Nothing is kept between calls.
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

class ConvertMultipartImpl(
    var bitmap: Bitmap,
    val options: AiServiceOptions
) : Multipart {
    override fun aiFunType(): AiFunAction {
        return AiFunAction.VOLC_CONVERT_PHOTO
    }

    override fun getMultipartBodyParts(): MutableList<MultipartBody.Part> {
        val fileParts = mutableListOf<MultipartBody.Part>()
        val baos = ByteArrayOutputStream()
        val vipFlag = if (options.isVip) "80" else "40"
        // Quality 100 is the highest value Bitmap.compress accepts, and lossless formats such as
        // PNG ignore it. The bytes must be written here before toByteArray reads them below.
        bitmap.compress(options.bitmapCompress, 100, baos)
        val fileName = System.currentTimeMillis().toString() + "_convert." + options.bitmapCompress.name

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
            Pair("Action", AiFunAction.VOLC_CONVERT_PHOTO.name),
        )

        val part3 = MultipartBody.Part.createFormData("decrypt", decryptAndSign.first)
        fileParts.add(part3)

        val part4 = MultipartBody.Part.createFormData("sign", decryptAndSign.second)
        fileParts.add(part4)

        return fileParts
    }
}
