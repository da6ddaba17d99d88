/*
 * Exercises the rating dialog over the settings screen. Each of the five stars, once tapped, sets
 * the emoji drawable, the description, which stars are selected and the submit label. Submit
 * closes the dialog only once a star is chosen, and only five stars set the "five_stars"
 * preference. show launches the host screen, shows a fresh dialog and idles the looper so the
 * dialog's view exists; tap and text read that view, so they run after show.
 */
package com.prirara.retouch.ui.dialog

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.prirara.retouch.App
import com.prirara.retouch.HostRule
import com.prirara.retouch.R
import com.prirara.retouch.ui.activity.settings.SettingsActivity
import com.sysalor.common.util.SPUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RatingDialogTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    private fun show(): Pair<ActivityScenario<SettingsActivity>, RatingDialog> {
        val scenario = ActivityScenario.launch(SettingsActivity::class.java)
        val dialog = RatingDialog()
        scenario.onActivity { dialog.show(it.supportFragmentManager, "rating") }
        idle()
        return scenario to dialog
    }

    private fun RatingDialog.tap(id: Int) {
        requireView().findViewById<View>(id).performClick()
    }

    private fun RatingDialog.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun eachStarChoosesItsEmojiAndTexts() {
        val (scenario, dialog) = show()
        val stars = listOf(R.id.iv_rating_star_1, R.id.iv_rating_star_2, R.id.iv_rating_star_3, R.id.iv_rating_star_4, R.id.iv_rating_star_5)
        val desc = listOf(com.sysalor.common.R.string.rating_star_1_desc, com.sysalor.common.R.string.rating_star_2_desc,
            com.sysalor.common.R.string.rating_star_3_desc, com.sysalor.common.R.string.rating_star_4_desc, com.sysalor.common.R.string.rating_star_5_desc)
        scenario.onActivity {
            stars.forEachIndexed { i, star ->
                dialog.tap(star)
                val emoji = dialog.requireView().findViewById<ImageView>(R.id.iv_emoji).drawable
                // The expected drawable id rises by one per star from a fixed base, so the emojis
                // must follow the stars' order.
                assertEquals(2131231317 + i, shadowOf(emoji).createdFromResId)
                assertEquals(app.getString(desc[i]), dialog.text(R.id.tv_desc))
                // Every star up to and including the tapped one is selected. For i = 2 the
                // expected list is true, true, true, false, false.
                assertEquals(stars.mapIndexed { j, _ -> j <= i }, stars.map { s -> dialog.requireView().findViewById<View>(s).isSelected })
                // Only the fifth star swaps the button's label; stars one to four show the submit
                // text.
                val label = if (i == 4) com.sysalor.common.R.string.rating_rating_5_google else com.sysalor.common.R.string.rating_option_submit
                assertEquals(app.getString(label), dialog.text(R.id.tv_rating))
            }
        }
    }

    @Test
    fun submitNeedsAStarAndOnlyFiveStarsAreRemembered() {
        val (scenario, dialog) = show()
        // Submit with no star chosen keeps the dialog added.
        scenario.onActivity { dialog.tap(R.id.tv_rating) }
        idle()
        assertTrue(dialog.isAdded)
        scenario.onActivity { dialog.tap(R.id.iv_rating_star_4); dialog.tap(R.id.tv_rating) }
        idle()
        assertFalse(dialog.isAdded)
        // Four stars dismiss the dialog but leave "five_stars" at its default false.
        assertFalse(SPUtil.getSP("five_stars", false))

        // A new screen and dialog are needed, since the first dialog is already dismissed.
        val (scenario5, dialog5) = show()
        scenario5.onActivity { dialog5.tap(R.id.iv_rating_star_5); dialog5.tap(R.id.tv_rating) }
        idle()
        assertFalse(dialog5.isAdded)
        assertTrue(SPUtil.getSP("five_stars", false))
    }
}
