/*
 * Routes crashes to the activity last registered through setCurrentActivity when it implements
 * UncaughtExceptionHandler, and otherwise to the default handler that was in place before.
 * initCrashHandler wires in uncaught exceptions from any thread and throwables escaping
 * main-thread message dispatch, while errors sent to the CoroutineHelpersKt consumer only print
 * and finish the current activity. The activity is held weakly behind a lock, so a collected or
 * unset activity reads as null.
 */
package com.sysalor.common.exception.manager

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.sysalor.common.exception.UncaughtExceptionHandler
import io.reactivex.functions.Consumer
import java.lang.ref.WeakReference
import shared.helpers.CoroutineHelpersKt

//全局的异常捕获的管理类
class ExceptionManager private constructor() {

    companion object {
        /**
         * The first read builds the only instance, and SYNCHRONIZED lazy makes concurrent first
         * reads share it.
         */
        val INSTANCE: ExceptionManager
            get() = lazyInstance.value

        private val lazyInstance: Lazy<ExceptionManager> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ExceptionManager()
        }
    }

    private val lock = Any()

    // The default handler from before initCrashHandler, taken when this single instance is made.
    private val previousHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()
    private var activityRef: WeakReference<Activity>? = null

    fun getCurrentActivity(): Activity? {
        synchronized(lock) {
            return activityRef?.get()
        }
    }

    private fun uncaughtRxException(thread: Thread, throwable: Throwable) {
        throwable.printStackTrace()
        // Unlike handleUncaughtException, this never consults the activity's own handler or the
        // earlier default; with no activity, only the printed trace remains.
        getCurrentActivity()?.finish()
    }

    fun handleUncaughtException(thread: Thread, throwable: Throwable) {
        val activity = getCurrentActivity()
        // With no current activity, or one that does not implement UncaughtExceptionHandler, the
        // throwable goes to the earlier default handler, or is printed when there is none.
        if (activity != null) {
            if (activity is UncaughtExceptionHandler) {
                // If the activity's handler throws, that second throwable is printed and the
                // activity finished, and the original throwable is not passed on.
                try {
                    (activity as? UncaughtExceptionHandler)?.uncaughtException(thread, throwable)
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()

                    activity.finish()
                }
                return
            }
        }
        previousHandler?.uncaughtException(thread, throwable) ?: throwable.printStackTrace()
    }

    fun  initCrashHandler() {
        CoroutineHelpersKt.errorHandler = Consumer<Throwable> { throwable ->
            uncaughtRxException(Thread.currentThread(), throwable)
        }
        // 在主线程中重新进入消息循环，捕获主线程抛出的异常
        Handler(Looper.getMainLooper()).post {
            // Each throwable escaping a main-thread message is handled and the loop is re-entered,
            // so the main thread keeps dispatching rather than ending.
            while (true) {
                try {
                    Looper.loop()
                } catch (throwable: Throwable) {
                    handleUncaughtException(Thread.currentThread(), throwable)
                }
            }
        }

        try {
            // Replaces any earlier default handler, which then gets what no activity handles.
            Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
                handleUncaughtException(thread, throwable)
            }
        } catch (throwable: Throwable) {
            handleUncaughtException(Thread.currentThread(), throwable)
        }
    }

    fun setCurrentActivity(activity: Activity) {
        synchronized(lock) {
            activityRef = WeakReference(activity)
        }
    }
}
