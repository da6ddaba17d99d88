package com.sysalor.aiservice.bean

/**
 * A reply of the AI server: code (ErrorCode; 0 is success), the time it was made, content (a job key, a result
 * URL or a UUID, depending on the call), message, and success.
 */
data class AIServiceBean(
    var code: Int = -1,
    var time: Long = 0L,
    var content: String = "",
    var message: String = "",
    var success: Boolean = false
)
