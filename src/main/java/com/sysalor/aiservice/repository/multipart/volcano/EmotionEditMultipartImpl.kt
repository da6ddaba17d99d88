/*
 * Builds the multipart parts of a VOLC_EMOTICON_EDIT request for one bitmap. After the encoded
 * image and its timestamped name come the decrypt and sign fields from ServiceConfigs, computed
 * over the VIP flag, the action name and the caller's type string. bitmap, type and options are
 * mutable properties read afresh on each call.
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

class EmotionEditMultipartImpl(
    var bitmap: Bitmap,
    var type: String,
    var options: AiServiceOptions
) : Multipart {
    override fun aiFunType(): AiFunAction {
        return AiFunAction.VOLC_EMOTICON_EDIT
    }

    override fun getMultipartBodyParts(): MutableList<MultipartBody.Part> {
        val fileParts = mutableListOf<MultipartBody.Part>()

        val baos = ByteArrayOutputStream()
        // Only the VIP state picks the flag: true gives "80" and false gives "40", and it is used
        // solely for the decrypt and sign values.
        val vipFlag = if (options.isVip) "80" else "40"
        bitmap.compress(options.bitmapCompress, 100, baos)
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
            Pair("Action", AiFunAction.VOLC_EMOTICON_EDIT.name),
            Pair("service_choice", type),
        )

        val part3 = MultipartBody.Part.createFormData("decrypt", decryptAndSign.first)
        fileParts.add(part3)

        val part4 = MultipartBody.Part.createFormData("sign", decryptAndSign.second)
        fileParts.add(part4)

        return fileParts
    }
}
