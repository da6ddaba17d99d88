/*
 * Sets up the subscription state and the export save that tool tests rely on. subscribe registers
 * a test subscription with billing, clears the stored VIP record and queries twice, so only the
 * app's own query can turn VIP on. unsubscribe takes the purchase away and turns the app's flag
 * off. saved launches the export screen from a tool's intent, taps PNG and then the save control,
 * and waits for the screen that follows. It then reads back the newest picture in the media store.
 */
package com.sysalor.editor.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.MediaStore
import android.view.View
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.prirara.retouch.App
import com.prirara.retouch.R
import com.prirara.retouch.pay.google.GooglePayManager
import com.prirara.retouch.ui.activity.ExportActivity
import com.prirara.retouch.waitFor
import com.sysalor.common.BaseContext
import com.sysalor.googlepay.db.repository.GooglePayDbRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** The user holds a subscription: a test's own purchase, which billing reports and the app's query makes VIP. */
internal fun subscribe() {
    BillingClient.setTestPurchases(BillingClient.SkuType.SUBS, listOf(Purchase(
        """{"orderId":"GPA.9","productId":"retouchleap.month.5.99_3","purchaseTime":1700000000000,"purchaseToken":"tools-9"}""", "")))
    runBlocking {
        // Clearing the stored VIP info first means the assertion below can pass only through the
        // purchase just registered.
        GooglePayDbRepository.getDatabase().clearVipInfo()
        GooglePayManager.getInstance().queryIsVip() // connects billing, as the launch does
        // runBlocking holds the test thread until both queries return, so the VIP check that
        // follows sees their outcome.
        GooglePayManager.getInstance().queryIsVip()
    }
    assertTrue(BaseContext.instance.isVip())
}

internal fun unsubscribe() {
    // A null list removes the test purchase, and activateVip(false) switches the app's flag off
    // directly instead of waiting for a new query.
    BillingClient.setTestPurchases(BillingClient.SkuType.SUBS, null)
    ApplicationProvider.getApplicationContext<App>().activateVip(false)
}

/** On the export screen the tool started, the user saves as PNG; the newest saved picture, decoded. */
internal fun saved(export: Intent): Bitmap {
    val app = ApplicationProvider.getApplicationContext<Context>()
    assertEquals(ExportActivity::class.java.name, export.component?.className)
    // use closes the export scenario once the screen after the save has started.
    ActivityScenario.launch<ExportActivity>(export).use { page ->
        page.onActivity {
            it.findViewById<View>(R.id.tv_png).performClick()
            it.findViewById<View>(R.id.tv_edit).performClick()
        }
        waitFor("the save") { shadowOf(app as android.app.Application).nextStartedActivity }
    }
    // Ordering by _ID DESC puts the most recently inserted row first, so moveToFirst lands on the
    // picture just saved; its DATA column is the file path that BitmapFactory decodes.
    return app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media.DATA),
        null, null, MediaStore.Images.Media._ID + " DESC")!!.use { it.moveToFirst(); BitmapFactory.decodeFile(it.getString(0)) }
}
