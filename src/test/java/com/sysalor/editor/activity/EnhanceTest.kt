/*
 * Opens the enhance screen on a two-tone grey picture, passes its introduction and waits for the
 * enhanced bitmap. It then checks the before and after toggles, the export for a subscribed user,
 * and two blocked paths: the VIP page for a user without a subscription and a retry question when
 * the server is stopped. The tests read the tool's private result by reflection. The open count is
 * set to 0 before each test so the introduction appears every time.
 */
package com.sysalor.editor.activity

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.prirara.retouch.App
import com.prirara.retouch.Host
import com.prirara.retouch.HostRule
import com.prirara.retouch.ui.activity.vip.VipPromotionActivity
import com.prirara.retouch.ui.dialog.TipsDialog
import com.prirara.retouch.waitFor
import com.sysalor.common.util.SPUtil
import com.sysalor.component.service.editor.wrap.EditorServiceWrap
import com.sysalor.editor.R
import com.sysalor.editor.dialog.EnhanceDialog
import com.sysalor.editor.fragment.enhance.EnhanceFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.server.StandInServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EnhanceTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()
    private val main = InstrumentationRegistry.getInstrumentation()
    /**
     * Set by open(); the second test closes the first screen before open() replaces it.
     */
    private var screen: ActivityScenario<EnhanceActivity>? = null

    @Before
    fun host() {
        Host.online(app)
        SPUtil.setSP(EnhanceActivity.TOTAL_COUNT, 0) // the introduction shows on the first three opens
    }

    @After
    fun stop() {
        screen?.close()
        unsubscribe()
    }

    /** 40 x 30: dark grey left of x = 20, light grey right of it. */
    private fun picture(): Uri {
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        // The edge between the greys sits at x = 20, and the red, green and blue channels are
        // equal, so Color.red gives the grey level.
        for (y in 0 until 30) for (x in 0 until 40) bitmap.setPixel(x, y, if (x < 20) Color.rgb(60, 60, 60) else Color.rgb(200, 200, 200))
        return Uri.fromFile(File(app.cacheDir, "enhance.png").apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } })
    }

    /** Home's enhance card with the gallery's pick; the introduction's start button opens the tool. */
    private fun open(): EnhanceFragment {
        main.runOnMainSync { EditorServiceWrap.startEnhanceActivity(Robolectric.buildActivity(Activity::class.java).setup().get(), picture()) }
        lateinit var activity: EnhanceActivity
        screen = ActivityScenario.launch<EnhanceActivity>(shadowOf(app).nextStartedActivity).onActivity { activity = it }
        // The introduction dialog is found by its type, and its view must exist before its start
        // button can be clicked.
        val intro = waitFor("the introduction") { activity.supportFragmentManager.fragments.filterIsInstance<EnhanceDialog>().firstOrNull()?.view }
        main.runOnMainSync { intro.findViewById<View>(R.id.tv_start).performClick() }
        return waitFor("the tool") { activity.supportFragmentManager.findFragmentByTag("Enhance") as? EnhanceFragment }
    }

    private fun EnhanceFragment.tap(id: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        main.runOnMainSync { requireView().findViewById<View>(id).performClick() }
    }

    /**
     * Null until the enhanced bitmap arrives, and still null when the request fails.
     */
    private fun EnhanceFragment.result() = EnhanceFragment::class.java.getDeclaredField("resultBitmap").apply { isAccessible = true }.get(this) as Bitmap?

    @Test
    fun thePictureIsEnhancedComparedWithTheOriginalAndExported() {
        val fragment = open()
        waitFor("the enhanced picture") { fragment.result() }
        fragment.tap(R.id.tv_before)
        assertTrue(fragment.requireView().findViewById<View>(R.id.tv_before).isSelected)
        fragment.tap(R.id.tv_after)
        assertTrue(fragment.requireView().findViewById<View>(R.id.tv_after).isSelected)

        subscribe()
        // Writing the exported file needs the storage permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        fragment.tap(R.id.iv_export)
        val picture = saved(waitFor("the export screen") { shadowOf(app).nextStartedActivity })
        // Twice the size, and sharpened: the edge overshoots both greys.
        assertEquals(80 to 60, picture.width to picture.height)
        // Row 30 of the doubled picture crosses the edge, which now sits near x = 40.
        val row = (0 until 80).map { Color.red(picture.getPixel(it, 30)) }
        // Far from the edge both greys keep their levels; x = 5 and x = 75 come from source
        // columns near 2 and 37.
        assertEquals(60, row[5])
        assertEquals(200, row[75])
        // Sharpening pushes values past the greys on each side of the edge.
        assertTrue("$row", row.minOrNull()!! < 60 && row.maxOrNull()!! > 200)
    }

    @Test
    fun withoutASubscriptionExportAsksForOneAndWithoutTheServerTheUserIsAskedToRetry() {
        val fragment = open()
        waitFor("the enhanced picture") { fragment.result() }
        fragment.tap(R.id.iv_export)
        val vip = waitFor("the VIP page") { shadowOf(app).nextStartedActivity }
        assertEquals(VipPromotionActivity::class.java.name, vip.component?.className)
        assertEquals(101134, vip.getIntExtra("intent_click_position", 0))
        // Closed so that the second open() starts a fresh screen.
        screen!!.close()

        // Stopped before reopening, so the enhance request itself fails.
        StandInServer.stop()
        val offline = open()
        waitFor("the retry question") { offline.requireActivity().supportFragmentManager.fragments.filterIsInstance<TipsDialog>().firstOrNull() }
        assertNull(offline.result())
        // Export without a result asks the question again, adding a second dialog, and starts no
        // activity.
        offline.tap(R.id.iv_export)
        waitFor("the question again") { offline.requireActivity().supportFragmentManager.fragments.filterIsInstance<TipsDialog>().takeIf { it.size == 2 } }
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
