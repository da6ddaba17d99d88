package app.init

import android.content.Context

/** One step of the app's start; App calls [init] on each in order. Steps written as [init2] run through it. */
interface SdkInit {
    fun init(context: Context) = init2(context)

    fun init2(context: Context) {}
}
