/*
 * Builds the multipart form for a server inpaint request. The source image and its mask each go
 * through CutoutBitmapUtil.scaleBitmap with 900x900 bounds, are stretched so both sides are
 * multiples of 8, and are WEBP-encoded. Each image is attached together with a file-name text
 * field. A decrypt/sign pair chosen by the options' VIP flag is then appended. Callers read the
 * parts from getMultipartBodyParts and the action kind from aiFunType.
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

class EnergyInpaintMultipartImpl(
    var sourceBitmap: Bitmap,
    var maskBitmap: Bitmap,
    var options: AiServiceOptions
) : Multipart {
    /** Inpainting runs as the server's remove-object function (v3/inpaintUpload). */
    override fun aiFunType(): AiFunAction = AiFunAction.ENERGY_REMOVE_OBJECT

    /**
     * Parts are added in a fixed order: imageFileName, imageFile, maskImageFileName,
     * maskImageFile, decrypt, sign.
     */
    override fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val list = mutableListOf<MultipartBody.Part>()
        // The version string only selects which decrypt/sign pair ServiceConfigs returns.
        val version = if (options.isVip) {
            "80"
        } else {
            "40"
        }

        // The !! throws if scaleBitmap returns null.
        val source = CutoutBitmapUtil.scaleBitmap(sourceBitmap, 900, 900)!!
        // Rounds up to the next multiple of 8: a width of 899 gives 112 + 1 = 113 blocks, so 904,
        // while 896 stays 896.
        val sourceBitmapWidth = (source.width / 8 + if (source.width % 8 == 0) {
            0
        } else {
            1
        }) * 8

        val sourceBitmapHeight = (source.height / 8 + if (source.height % 8 == 0) {
            0
        } else {
            1
        }) * 8
        // With filtering off, the stretch of at most 7 pixels per side is done without bilinear
        // smoothing.
        val scaledSourceBitmap =
            Bitmap.createScaledBitmap(source, sourceBitmapWidth, sourceBitmapHeight, false)

        MultipartBody.Builder()

        val sourceBitmapOutputStream = ByteArrayOutputStream()
        scaledSourceBitmap.compress(Bitmap.CompressFormat.WEBP, 100, sourceBitmapOutputStream)

        val sourceBitmapRequestBody =
            RequestBody.create(MediaType.parse("app/octet-stream"), sourceBitmapOutputStream.toByteArray())

        // The same name goes into both the imageFileName text field and the imageFile part, so the
        // two always agree.
        val sourceBitmapFileName = "${System.currentTimeMillis()}_retouch.webp"
        val imageFileName = MultipartBody.Part.createFormData(
            "imageFileName",
            sourceBitmapFileName
        )
        list.add(imageFileName)

        val imageFile = MultipartBody.Part.createFormData(
            "imageFile",
            sourceBitmapFileName,
            sourceBitmapRequestBody
        )
        list.add(imageFile)

        // The mask goes through the same scale-and-round steps on its own, so it matches the
        // source size only when both bitmaps scale to the same dimensions.
        val cutoutMaskBitmap = CutoutBitmapUtil.scaleBitmap(maskBitmap, 900, 900)!!
        val maskBitmapWidth = (cutoutMaskBitmap.width / 8 + if (cutoutMaskBitmap.width % 8 == 0) {
            0
        } else {
            1
        }) * 8

        val maskBitmapHeight = (cutoutMaskBitmap.height / 8 + if (cutoutMaskBitmap.height % 8 == 0) {
            0
        } else {
            1
        }) * 8

        val scaledMaskBitmap = Bitmap.createScaledBitmap(
            cutoutMaskBitmap,
            maskBitmapWidth,
            maskBitmapHeight, false
        )

        val maskOutputStream = ByteArrayOutputStream()
        scaledMaskBitmap.compress(Bitmap.CompressFormat.WEBP, 100, maskOutputStream)

        val maskRequestBody =
            RequestBody.create(MediaType.parse("app/octet-stream"), maskOutputStream.toByteArray())

        // Taken from a fresh clock reading, so it may equal the source name or differ from it by a
        // few milliseconds.
        val maskBitmapFileName = "${System.currentTimeMillis()}_retouch.webp"
        val maskImageFileName = MultipartBody.Part.createFormData(
            "maskImageFileName",
            maskBitmapFileName
        )
        list.add(maskImageFileName)

        val maskImageFile = MultipartBody.Part.createFormData(
            "maskImageFile",
            maskBitmapFileName,
            maskRequestBody
        )
        list.add(maskImageFile)

        // The first value goes into the decrypt field and the second into the sign field.
        val decryptAndSign = ServiceConfigs.getDecryptAndSign(version)
        val decrypt = MultipartBody.Part.createFormData(
            "decrypt",
            decryptAndSign.first
        )
        list.add(decrypt)
        val sign = MultipartBody.Part.createFormData(
            "sign",
            decryptAndSign.second
        )
        list.add(sign)
        return list
    }
}
