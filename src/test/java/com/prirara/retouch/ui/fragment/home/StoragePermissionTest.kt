/*
 * Follows a tap on the first home card through the storage permission request. Robolectric records
 * the system's permission prompt as a started activity with ACTION_REQUEST_PERMISSIONS.
 * answerPrompt takes that intent and feeds the home activity a result carrying the grant or the
 * denial. nextStarted skips such prompts to find the next real screen. When granted, the card
 * opens the gallery and a picked picture starts the blur tool with its URI. When denied with a
 * rationale, the explanation's confirm asks again; when denied without one, a dialog leads to the
 * app's system settings.
 */
package com.prirara.retouch.ui.fragment.home

import android.Manifest
import com.prirara.retouch.HostRule
import com.prirara.retouch.waitFor
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.prirara.retouch.App
import com.prirara.retouch.R
import com.prirara.retouch.ui.activity.gallery.GalleryActivity
import com.prirara.retouch.ui.activity.home.HomeActivity
import com.prirara.retouch.ui.dialog.AppSettingsDialog
import com.prirara.retouch.ui.dialog.RequestPermissionDialog
import com.sysalor.editor.activity.BlurActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A home function card asks for the storage permission before the gallery opens. */
@RunWith(RobolectricTestRunner::class)
class StoragePermissionTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()
    private val storage = Manifest.permission.WRITE_EXTERNAL_STORAGE

    /**
     * This is set by tapFirstCard, so stop can close whichever home the test opened.
     */
    private var opened: ActivityScenario<HomeActivity>? = null

    /** Each test's home is closed after it, so that no earlier home still observes the app's singletons. */
    @After
    fun stop() {
        opened?.close()
    }

    /** The next screen started, past the system's permission prompts. */
    private fun nextStarted(): Intent = waitFor("activity started") {
        // waitFor polls the block until it returns non-null and hands back that value. Permission
        // prompts are taken off the started queue and dropped here.
        shadowOf(app).nextStartedActivity?.takeIf { it.action != PackageManager.ACTION_REQUEST_PERMISSIONS }
    }

    /** Home, with its first card (blur) tapped. */
    private fun tapFirstCard(): ActivityScenario<HomeActivity> {
        val home = ActivityScenario.launch(HomeActivity::class.java).also { opened = it }
        val card = waitFor("function card") {
            var card: android.view.View? = null
            // The list has no child until it lays out its first card, so the null result makes
            // waitFor retry.
            home.onActivity { card = it.findViewById<RecyclerView>(R.id.rv_fun_list).getChildAt(0) }
            card
        }
        home.onActivity { card.performClick() }
        return home
    }

    /** The system's permission screen, started for the prompt, answers [granted]. */
    private fun ActivityScenario<HomeActivity>.answerPrompt(granted: Boolean) {
        val prompt = waitFor("permission prompt") {
            shadowOf(app).nextStartedActivity?.takeIf { it.action == PackageManager.ACTION_REQUEST_PERMISSIONS }
        }
        // The prompt must ask for the storage permission alone.
        assertEquals(listOf(storage), prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!.toList())
        // A device refuses at once a permission that the manifest doesn't declare.
        assertTrue(storage in app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        // The shadow grant is made before the answer, so a later permission check agrees with the
        // result delivered.
        if (granted) shadowOf(app).grantPermissions(storage)
        val answer = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(storage))
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                intArrayOf(if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED))
        // The answer is delivered as the activity result for the prompt's intent, carrying the
        // names and grant results as extras.
        onActivity { shadowOf(it).receiveResult(prompt, Activity.RESULT_OK, answer) }
    }

    /**
     * Finds the fragment by tag and waits until its view exists, since the tests click views
     * inside it.
     */
    private inline fun <reified T : Fragment> ActivityScenario<HomeActivity>.dialog(tag: String): T = waitFor(tag) {
        var dialog: T? = null
        onActivity { dialog = it.supportFragmentManager.findFragmentByTag(tag) as? T }
        dialog?.takeIf { it.view != null }
    }

    @Test
    fun withThePermissionGrantedACardOpensTheGalleryAndThePickedPictureOpensItsTool() {
        shadowOf(app).grantPermissions(storage)
        val home = tapFirstCard()
        val gallery = nextStarted()
        // The gallery must be started with an explicit component naming GalleryActivity.
        assertEquals(GalleryActivity::class.java.name, gallery.component?.className)

        val picture = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")
        // The picture's URI comes back as the gallery's result data, and the first card's tool
        // must receive it.
        home.onActivity { shadowOf(it).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(picture)) }
        val tool = nextStarted()
        assertEquals(BlurActivity::class.java.name, tool.component?.className)
        assertEquals(picture, tool.data)
    }

    @Test
    fun aRefusalShowsTheExplanationWhoseConfirmAsksAgain() {
        shadowOf(app).denyPermissions(storage)
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(storage, true)
        val home = tapFirstCard()
        home.answerPrompt(granted = false)

        // The explanation dialog is looked up under the permission's name as its tag.
        val explanation = home.dialog<RequestPermissionDialog>(storage)
        home.onActivity { explanation.requireView().findViewById<android.view.View>(R.id.btn_confirm).performClick() }
        // Confirm must start a second prompt, which is granted this time.
        home.answerPrompt(granted = true)
        assertEquals(GalleryActivity::class.java.name, nextStarted().component?.className)
    }

    @Test
    fun aRefusalForGoodOffersTheSystemSettings() {
        shadowOf(app).denyPermissions(storage)
        val home = tapFirstCard()
        home.answerPrompt(granted = false)

        val settings = home.dialog<AppSettingsDialog>("")
        home.onActivity { settings.requireView().findViewById<android.view.View>(R.id.tv_sure).performClick() }
        val intent = nextStarted()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
        // The settings screen is opened for this app through a package: URI.
        assertEquals(Uri.fromParts("package", app.packageName, null), intent.data)
    }
}
