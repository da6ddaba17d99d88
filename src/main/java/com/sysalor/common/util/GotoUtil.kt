package com.sysalor.common.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.annotation.StringRes

/** Opens pages and the store in other apps. */
object GotoUtil {

    private const val PLAY_STORE_PACKAGE = "com.android.vending"

    /**
     * Shows [url] in a browser. Throws ActivityNotFoundException when no app can show it, so the
     * caller can fall back to its own page.
     */
    fun openBrowser(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        context.startActivity(intent.forContext(context))
    }

    /** Shows [url] in whatever app handles it; nothing happens when no app can. */
    fun openWebPage(context: Context, url: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).forContext(context))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the store page of [packageName] in the Play Store app, else on the Play web site in a
     * browser. When neither can be opened, [errorMsg] is shown as a toast.
     */
    fun gotoGooglePlay(context: Context, packageName: String, @StringRes errorMsg: Int) {
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        market.setPackage(PLAY_STORE_PACKAGE)
        try {
            context.startActivity(market.forContext(context))
            return
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
        try {
            context.startActivity(web.forContext(context))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show()
        }
    }

    /** Outside an activity a new task is needed to start one. */
    private fun Intent.forContext(context: Context): Intent = apply {
        if (context !is Activity) {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }
}
