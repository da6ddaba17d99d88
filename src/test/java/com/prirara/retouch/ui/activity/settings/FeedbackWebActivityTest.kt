/*
 * Checks the feedback web screen under Robolectric. The first test reads the WebView's shadow to
 * check the launch URL and that the "android" JavaScript interface holds this activity. It then
 * shows the no-network panel, loads a blank page and taps retry, checking that the feedback URL is
 * loaded again and the panel hidden. The second test sends a file chooser request through the
 * screen's chrome client. It answers the started chooser with a picture and checks that the page's
 * callback receives exactly that Uri.
 */
package com.prirara.retouch.ui.activity.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.base.core.web.WebJsInterface
import com.prirara.retouch.App
import com.prirara.retouch.HostRule
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FeedbackWebActivityTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()

    private var opened: ActivityScenario<FeedbackWebActivity>? = null

    /** The page is closed after each test, so that none of its web view's work runs into the next test. */
    @After
    fun stop() {
        // Closing destroys the activity, so its web view's queued work does not reach the next
        // test.
        opened?.close()
    }

    @Test
    fun theFeedbackPageLoadsWithItsJavaScriptInterfaceAndRetriesWhenOffline() {
        // Kept in opened so that stop() closes it after the test.
        val scenario = ActivityScenario.launch(FeedbackWebActivity::class.java).also { opened = it }
        scenario.onActivity {
            // Robolectric's WebView shadow records the last URL passed to loadUrl.
            val web = shadowOf(it.web)
            assertTrue(web.lastLoadedUrl, web.lastLoadedUrl.startsWith("https://manage.chatapp.example/appChatApi/mobileIm?user="))
            assertEquals(it, (web.getJavascriptInterface("android") as WebJsInterface).activity)
            // The panel is made visible and a blank page loaded first, so that the two assertions
            // after the click can only pass because retry reloaded the page and hid the panel.
            it.clNoNet.visibility = View.VISIBLE
            it.web.loadUrl("about:blank")
            it.btnNet.performClick()
            assertEquals(it.feedbackUrl, web.lastLoadedUrl)
            assertEquals(View.GONE, it.clNoNet.visibility)
        }
    }

    @Test
    fun aPictureChosenForThePageIsHandedBackToIt() {
        val scenario = ActivityScenario.launch(FeedbackWebActivity::class.java).also { opened = it }
        var chosen: Array<Uri>? = null
        val picture = Uri.parse("content://media/external/images/media/1")
        scenario.onActivity {
            // FileChooserParams is abstract, so a minimal one is built: open a single file, images
            // only, no capture, no title or hint.
            val params = object : WebChromeClient.FileChooserParams() {
                override fun getMode() = MODE_OPEN
                override fun getAcceptTypes() = arrayOf("image/*")
                override fun isCaptureEnabled() = false
                override fun getTitle(): CharSequence? = null
                override fun getFilenameHint(): String? = null
                override fun createIntent() = Intent()
            }
            // The callback stores what the page is handed back in chosen, for the check after the
            // looper runs.
            it.chromeClient.onShowFileChooser(it.web, ValueCallback { uris -> chosen = uris }, params)
            // Robolectric records the intent of startActivityForResult together with its request
            // code.
            val chooser = shadowOf(it).nextStartedActivityForResult
            // The started intent is a chooser; the picking intent it wraps under EXTRA_INTENT must
            // ask for images.
            assertEquals("image/*", chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
            // Delivers RESULT_OK with the picture to the activity under the recorded request code,
            // as if the chooser had returned.
            shadowOf(it).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(picture))
        }
        // Runs work posted to the main looper so that the result reaches the callback before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // The callback gets an array holding just the chosen picture.
        assertArrayEquals(arrayOf(picture), chosen)
    }
}
