/*
 * Opens the tutorial dialog over SettingsActivity through the service wrapper, once by a tool's
 * key and once with a ready-made list. It then checks the rows the dialog shows. For the keyed
 * case the tutorials come from the server, and a tapped row must download its video, save it
 * through AppDownloadResourceRepository and play it. For the given list, the "got it" button must
 * close the dialog. `rows` and `waitFor` poll the activity until the asynchronous work has
 * settled.
 */
package app.service.tutorial

import android.os.Looper
import com.prirara.retouch.HostRule
import com.prirara.retouch.waitFor
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.prirara.retouch.App
import com.prirara.retouch.R
import com.prirara.retouch.adapter.video.TutorialsVideoAdapterNew
import com.prirara.retouch.repositorys.AppDownloadResourceRepository
import com.prirara.retouch.ui.activity.settings.SettingsActivity
import com.prirara.retouch.ui.dialog.tutorial.LookingForInspirationDialog
import com.prirara.retouch.ui.dialog.tutorial.TutorialsDialog
import com.sysalor.common.view.texturevideoview.widget.TextureVideoView
import com.sysalor.component.service.tutorial.wrap.TutorialServiceWrap
import com.sysalor.editor.repository.tutorial.CUTOUT_LASSO_TUTORIAL
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TutorialServiceTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()

    /**
     * Yields null until the dialog exists, its adapter holds `count` tutorials and at least one
     * row is laid out; that null means the list is not ready yet.
     */
    private fun rows(scenario: ActivityScenario<SettingsActivity>, count: Int): RecyclerView = waitFor("$count tutorials") {
        var list: RecyclerView? = null
        scenario.onActivity {
            val dialog = it.supportFragmentManager.fragments.filterIsInstance<TutorialsDialog>().firstOrNull()
            list = dialog?.view?.findViewById<RecyclerView>(R.id.rv_tutorials)?.takeIf { l -> l.adapter?.itemCount == count && l.childCount > 0 }
        }
        list
    }

    @Test
    fun aToolsTutorialsComeFromTheServerAndTheTappedOnePlays() {
        val scenario = ActivityScenario.launch(SettingsActivity::class.java)
        // The key "TutorialsPS" asks the server for that tool's tutorials, two of them here.
        scenario.onActivity { TutorialServiceWrap.showTutorial(it.supportFragmentManager, "TutorialsPS") }
        val list = rows(scenario, 2)
        scenario.onActivity {
            // The inspiration dialog is expected to be attached alongside the tutorials dialog.
            assertTrue(it.supportFragmentManager.fragments.any { f -> f is LookingForInspirationDialog })
            assertEquals(listOf("TutorialsPS", "TutorialsPS 2"), (list.adapter as TutorialsVideoAdapterNew).data.map { t -> t.videoTitle })
            list.getChildAt(0).findViewById<View>(R.id.top_view).performClick()
        }
        // The tapped tutorial's video is fetched from the server and shown in place of its first frame.
        waitFor("video shown") {
            var row: View? = null
            // A video view at full alpha is taken as the sign that playback replaced the first
            // frame.
            scenario.onActivity { row = list.getChildAt(0)?.takeIf { r -> r.findViewById<TextureVideoView>(R.id.texture_video).alpha == 1f } }
            row
        }.let { assertFalse(it.findViewById<View>(R.id.iv_video_first_frame).isVisible) }
        val saved = AppDownloadResourceRepository.instance.getResourcePath("TutorialsPS_video.mp4", AppDownloadResourceRepository.ResourceType.VIDEO)
        // The saved file must match the server's data file byte for byte.
        assertArrayEquals(File("stubs/server/data/tutorial/video.mp4").readBytes(), File(saved).readBytes())
    }

    @Test
    fun givenTutorialsShowAsTheyAreAndGotItCloses() {
        val scenario = ActivityScenario.launch(SettingsActivity::class.java)
        // A given tutorial list is shown as passed, with no server call expected.
        scenario.onActivity { TutorialServiceWrap.showTutorial(it.supportFragmentManager, CUTOUT_LASSO_TUTORIAL) }
        val list = rows(scenario, 1)
        scenario.onActivity {
            val row = list.getChildAt(0)
            assertEquals(CUTOUT_LASSO_TUTORIAL[0].videoTitle, row.findViewById<TextView>(R.id.tv_video_name).text.toString())
            row.findViewById<View>(R.id.btn_got_it).performClick()
        }
        // `takeIf` turns false into null, so the wait goes on until no TutorialsDialog remains.
        waitFor("dialog closed") { var gone: Boolean? = null; scenario.onActivity { gone = it.supportFragmentManager.fragments.none { f -> f is TutorialsDialog }.takeIf { g -> g } }; gone }
    }
}
