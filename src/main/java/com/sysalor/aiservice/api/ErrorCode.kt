package com.sysalor.aiservice.api

/**
 * Result codes of the AI server, and the ones the module uses for failures of its own.
 */
object ErrorCode {
    /** The job is done; the content holds the result. */
    const val SUCCESS = 0

    /** The job is still queued or running; ask again later. */
    const val WAIT = 1

    /** The request failed on the device (exception, oversized image ...); the message says why. */
    const val OTHER_ERROR = -1
}
