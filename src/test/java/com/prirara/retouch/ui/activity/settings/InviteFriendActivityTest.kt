/*
 * Checks the invite screen's share. It stores a user id, launches the screen, taps invite and
 * takes the send intent wrapped in the started chooser. The shared text must be the a251 string
 * followed by a link whose query carries the stored id and "Gmail" as parameter c. The screen must
 * also be finishing after the share.
 */
package com.prirara.retouch.ui.activity.settings

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.prirara.retouch.App
import com.prirara.retouch.HostRule
import com.prirara.retouch.R
import com.sysalor.common.util.SPUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class InviteFriendActivityTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()

    @Test
    fun theInviteLinkIsBuiltAndShared() {
        // The stored id is expected back in the link's af_referrer_customer_id parameter.
        SPUtil.setSP("SP_USER_ID", "u42")
        val scenario = ActivityScenario.launch(InviteFriendActivity::class.java)
        // Lets the launch's posted work run before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        scenario.onActivity { it.findViewById<View>(R.id.btn_invite).performClick() }
        // The started intent is a chooser; the actual send intent is wrapped under EXTRA_INTENT.
        val share = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        val text = share.getStringExtra(Intent.EXTRA_TEXT)!!
        val prefix = app.getString(com.sysalor.common.R.string.a251)
        assertTrue(text, text.startsWith(prefix))
        // What follows the prefix is parsed as a Uri so its query parameters can be read one by
        // one.
        val link = Uri.parse(text.removePrefix(prefix))
        assertEquals("u42", link.getQueryParameter("af_referrer_customer_id"))
        assertEquals("Gmail", link.getQueryParameter("c"))
        scenario.onActivity { assertTrue(it.isFinishing) }
    }
}
