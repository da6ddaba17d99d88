/*
 * Builds the ENERGY_REMOVE_OBJECT form from a source image and a mask. Each bitmap goes through
 * the same steps: CutoutBitmapUtil.scaleBitmap with 900 by 900, then an unfiltered resize to
 * dimensions divisible by 8, then WebP compression into its own buffer. The source is sent as
 * imageFileName plus imageFile, and the mask as maskImageFileName plus maskImageFile. Decrypt and
 * sign come last, derived from the VIP choice and the action only.
 */
package com.sysalor.aiservice.repository.multipart.energy

import android.graphics.Bitmap

import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.repository.multipart.Multipart
import com.sysalor.aiservice.util.CutoutBitmapUtil

import java.io.ByteArrayOutputStream

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class EnergyRemoveObjectMultipartImpl(
    private var sourceBitmap: Bitmap,
    private var maskBitmap: Bitmap,
    var options: AiServiceOptions
) : Multipart {
    override fun aiFunType(): AiFunAction {
        return AiFunAction.ENERGY_REMOVE_OBJECT
    }

    override fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val list = mutableListOf<MultipartBody.Part>()

        val vipEncryptValue = if (options.isVip) {
            "80"
        } else {
            "40"
        }

        // Both dimensions are rounded up to a multiple of 8
        val scaledSource = CutoutBitmapUtil.scaleBitmap(sourceBitmap, 900, 900)
        // Example: a width of 637 gives 637/8 = 79 with remainder 5, so it becomes (79+1)*8 = 640.
        // A height of 900 has remainder 4 and becomes 904. A dimension already divisible by 8 is
        // left unchanged.
        val source = Bitmap.createScaledBitmap(
            scaledSource,
            (scaledSource.width / 8 + if (scaledSource.width % 8 == 0) 0 else 1) * 8,
            (scaledSource.height / 8 + if (scaledSource.height % 8 == 0) 0 else 1) * 8,
            false
        )

        val bos = ByteArrayOutputStream()
        source.compress(Bitmap.CompressFormat.WEBP, 100, bos)
        val fileName = "${System.currentTimeMillis()}_retouch.webp"
        list.add(MultipartBody.Part.createFormData("imageFileName", fileName))
        list.add(
            MultipartBody.Part.createFormData(
                "imageFile",
                fileName,
                RequestBody.create(MediaType.parse("app/octet-stream"), bos.toByteArray())
            )
        )

        val scaledMask = CutoutBitmapUtil.scaleBitmap(maskBitmap, 900, 900)
        // filter = false resizes without bilinear filtering, so stretching to a multiple of 8 does
        // not blend neighbouring mask pixels.
        val mask = Bitmap.createScaledBitmap(
            scaledMask,
            (scaledMask.width / 8 + if (scaledMask.width % 8 == 0) 0 else 1) * 8,
            (scaledMask.height / 8 + if (scaledMask.height % 8 == 0) 0 else 1) * 8,
            false
        )

        val bos2 = ByteArrayOutputStream()
        mask.compress(Bitmap.CompressFormat.WEBP, 100, bos2)
        // This name is taken a moment after the source name, so it may equal fileName when both
        // fall in the same millisecond.
        val fileName2 = "${System.currentTimeMillis()}_retouch.webp"
        list.add(MultipartBody.Part.createFormData("maskImageFileName", fileName2))
        list.add(
            MultipartBody.Part.createFormData(
                "maskImageFile",
                fileName2,
                RequestBody.create(MediaType.parse("app/octet-stream"), bos2.toByteArray())
            )
        )

        val decryptAndSign = ServiceConfigs.getDecryptAndSign(vipEncryptValue, aiFunType())
        list.add(MultipartBody.Part.createFormData("decrypt", decryptAndSign.first))


        list.add(MultipartBody.Part.createFormData("sign", decryptAndSign.second))

        return list
    }
}
