package com.sysalor.aiservice.bean

import com.sysalor.aiservice.api.ErrorCode

/**
 * The outcome of an AI job: errorCode (ErrorCode), message, and contentPath, the result's URL and, once it is
 * downloaded, its local path.
 */
data class AiServiceResultBean(
    val errorCode: Int,
    val message: String = "",
    var contentPath: String = ""
) {
    companion object {
        /** A failure with no more detail, e.g. a job that timed out. */
        @Suppress("FunctionName")
        fun Fail(): AiServiceResultBean = AiServiceResultBean(ErrorCode.OTHER_ERROR, "fail")
    }
}
