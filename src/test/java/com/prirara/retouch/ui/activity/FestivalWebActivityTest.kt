/*
 * Starts FestivalWebActivity with URL and TITLE extras. In one main-thread pass it checks that the
 * title text and the web view's last loaded address match them, and that tapping back finishes the
 * activity.
 */
package com.prirara.retouch.ui.activity

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.prirara.retouch.App
import com.prirara.retouch.HostRule
import com.prirara.retouch.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FestivalWebActivityTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()

    @Test
    fun theWebPageShowsItsTitleAndAddressAndBackCloses() {
        val scenario = ActivityScenario.launch<FestivalWebActivity>(
            Intent(app, FestivalWebActivity::class.java).putExtra("URL", "https://terms.example/").putExtra("TITLE", "Terms"))
        scenario.onActivity {
            assertEquals("Terms", it.findViewById<TextView>(R.id.tv_title).text.toString())
            // The address is loaded exactly as given in the extra.
            assertEquals("https://terms.example/", shadowOf(it.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
            it.findViewById<View>(R.id.iv_back).performClick()
            // Read inside the same onActivity, so the finish comes from the click itself, not from
            // later work.
            assertTrue(it.isFinishing)
        }
    }
}
