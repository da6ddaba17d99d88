package com.sysalor.common.exception

/** A screen that handles a crash that ExceptionManager caught while it was the current activity. */
interface UncaughtExceptionHandler {
    fun uncaughtException(t: Thread, throwable: Throwable)
}
