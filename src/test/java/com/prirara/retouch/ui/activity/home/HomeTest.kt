package com.prirara.retouch.ui.activity.home

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.prirara.retouch.App
import com.prirara.retouch.Host
import com.prirara.retouch.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StandInServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app: App = ApplicationProvider.getApplicationContext()

    @Before
    fun host() = Host.start(app)

    @After
    fun stop() = StandInServer.stop()

    @Test
    fun homeListsTheFunctions() {
        val scenario = ActivityScenario.launch(HomeActivity::class.java)
        var count = 0
        for (i in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            scenario.onActivity { count = it.findViewById<RecyclerView>(R.id.rv_fun_list).adapter?.itemCount ?: 0 }
            if (count > 0) break
            Thread.sleep(20)
        }
        // HomeFuncRepository's functions: blur, enhance and the rest, each a card.
        assertEquals(7, count)
    }
}
