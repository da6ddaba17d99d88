/*
 * Checks the three router activities that receive a shared JPEG. Each must be a share target. Each
 * must pass the picture's URI to RemoveBrushActivity along with its own mode number. None may
 * start anything when the share carries no picture. share builds the send intent the system would
 * deliver, and each test reads the application's queue of started activities.
 */
package com.sysalor.editor.activity.router

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.prirara.retouch.App
import com.prirara.retouch.HostRule
import com.sysalor.editor.activity.RemoveBrushActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RouterTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()
    /**
     * Only compared for equality with what a router passes on.
     */
    private val picture = Uri.parse("content://other.app/pictures/7")
    /**
     * Order matters: the first test expects the router at index i to pass mode i + 1.
     */
    private val routers = listOf(RouterRemoveBrushActivity::class.java, RouterBlemishActivity::class.java, RouterCloneStampActivity::class.java)

    /** A picture shared from another app, as the system delivers it (the stream also as the clip). */
    private fun share(router: Class<out Activity>, uri: Uri?) = Intent(Intent.ACTION_SEND).setType("image/jpeg").setClass(app, router)
        .apply { uri?.let { putExtra(Intent.EXTRA_STREAM, it); clipData = ClipData.newRawUri(null, it) } }

    @Test
    fun eachShareTargetOpensTheScreenInItsMode() {
        // Class names of every activity that resolves an image/jpeg ACTION_SEND, so each router
        // must be declared with a matching filter.
        val targets = app.packageManager.queryIntentActivities(Intent(Intent.ACTION_SEND).setType("image/jpeg"), 0).map { it.activityInfo.name }
        routers.forEachIndexed { i, router ->
            assertTrue(router.name in targets)
            ActivityScenario.launch<Activity>(share(router, picture))
            val opened = shadowOf(app).nextStartedActivity
            assertEquals(RemoveBrushActivity::class.java.name, opened.component?.className)
            assertEquals(picture, opened.data)
            // For example RouterCloneStampActivity, third in routers, must pass 3; a missing extra
            // reads as 0 and fails.
            assertEquals(i + 1, opened.getIntExtra("intent_remove_fun_type", 0))
        }
    }

    @Test
    fun aPictureGivenAsDataIsTakenAndAShareWithoutOneOpensNothing() {
        // Neither stream nor clip here, only the intent's data, which the router still passes on.
        ActivityScenario.launch<Activity>(share(RouterBlemishActivity::class.java, null).setDataAndType(picture, "image/jpeg"))
        assertEquals(picture, shadowOf(app).nextStartedActivity.data)
        // Each router gets a share with neither data nor stream, and afterwards the
        // started-activity queue must be empty.
        routers.forEach { ActivityScenario.launch<Activity>(share(it, null)) }
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
