package com.prirara.retouch.ui.activity

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.prirara.retouch.App
import com.prirara.retouch.Host
import com.prirara.retouch.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class FestivalWebActivityTest {
    private val app: App = ApplicationProvider.getApplicationContext()

    @Before
    fun host() = Host.start(app)

    @After
    fun stop() = StandInServer.stop()

    @Test
    fun theWebPageShowsItsTitleAndAddressAndBackCloses() {
        val scenario = ActivityScenario.launch<FestivalWebActivity>(
            Intent(app, FestivalWebActivity::class.java).putExtra("URL", "https://terms.example/").putExtra("TITLE", "Terms"))
        scenario.onActivity {
            assertEquals("Terms", it.findViewById<TextView>(R.id.tv_title).text.toString())
            assertEquals("https://terms.example/", shadowOf(it.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
            it.findViewById<View>(R.id.iv_back).performClick()
            assertTrue(it.isFinishing)
        }
    }
}
