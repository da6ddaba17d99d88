/*
 * Builds the multipart parts of a VOLC_ENHANCE_PHOTO request. getMultipartBodyParts encodes the
 * bitmap in memory and adds its timestamped name as a field and its bytes as a file part. It then
 * adds the decrypt and sign values that ServiceConfigs computes from the VIP flag and the action
 * name, while aiFunType names the action this payload belongs to.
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

class EnhanceMultipartImpl(
    var bitmap: Bitmap,
    var options: AiServiceOptions
) : Multipart {
    override fun aiFunType(): AiFunAction {
        return AiFunAction.VOLC_ENHANCE_PHOTO
    }

    override fun getMultipartBodyParts(): MutableList<MultipartBody.Part> {
        val fileParts = mutableListOf<MultipartBody.Part>()

        val baos = ByteArrayOutputStream()
        val vipFlag = if (options.isVip) "80" else "40"
        bitmap.compress(options.bitmapCompress, 100, baos)
        // With a JPEG format at millisecond 456 this yields 456_enhance.JPEG; two calls in the
        // same millisecond get the same name.
        val fileName = System.currentTimeMillis().toString() + "_enhance." + options.bitmapCompress.name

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
            Pair("Action", AiFunAction.VOLC_ENHANCE_PHOTO.name),
        )

        val part3 = MultipartBody.Part.createFormData("decrypt", decryptAndSign.first)
        fileParts.add(part3)

        val part4 = MultipartBody.Part.createFormData("sign", decryptAndSign.second)
        fileParts.add(part4)

        return fileParts
    }
}
