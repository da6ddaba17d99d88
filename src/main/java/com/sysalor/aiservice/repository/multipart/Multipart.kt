/*
 * Defines how an AI request builds its multipart form parts and names its target function.
 */
package com.sysalor.aiservice.repository.multipart

import com.sysalor.aiservice.api.AiFunAction
import okhttp3.MultipartBody
import java.io.FileNotFoundException

interface Multipart {
    @Throws(FileNotFoundException::class)
    fun getMultipartBodyParts(): List<MultipartBody.Part>

    fun aiFunType(): AiFunAction
}
