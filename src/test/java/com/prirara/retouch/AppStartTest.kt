/*
 * Checks what the application does at start and when the app returns from the background. It
 * checks that the App instance is registered, that the language service is set and that the
 * "Project" folder exists. It also checks that the version code stored on first start is kept on
 * later starts. The two background tests drive activity lifecycles on the main thread through
 * Robolectric. A splash activity may start only when a screen comes back after being stopped, and
 * never after every activity was destroyed and a new one opened.
 */
package com.prirara.retouch

import android.app.Activity
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.prirara.retouch.service.language.LanguageServiceImpl
import com.prirara.retouch.ui.activity.SplashActivity
import com.sysalor.common.util.AppUtil
import com.sysalor.common.util.SPUtil
import com.sysalor.component.service.language.wrap.LanguageServiceWrap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()
    private val main = InstrumentationRegistry.getInstrumentation()

    @Test
    fun startsAsTheManifestSaysAndKeepsTheFirstInstalledVersion() {
        assertSame(app, App.instance)
        assertTrue(LanguageServiceWrap.service is LanguageServiceImpl)
        assertTrue(File(app.filesDir, "Project").isDirectory)
        val installed = AppUtil.getAppVersionCode(app)
        // On a first start the stored "version_code" equals the installed version.
        assertEquals(installed, SPUtil.getSP("version_code", -1L))

        // Storing a value 5 above the installed one and rerunning `onCreate` shows that an
        // existing value is not overwritten.
        SPUtil.setSP("version_code", installed + 5)
        main.runOnMainSync { app.onCreate() }
        assertEquals(installed + 5, SPUtil.getSP("version_code", -1L))
    }

    @Test
    fun comingBackFromTheBackgroundShowsTheSplashOnlyThen() {
        main.runOnMainSync {
            val screen = Robolectric.buildActivity(Activity::class.java).setup()
            // Opening the first screen starts no splash.
            assertNull(shadowOf(app).nextStartedActivity)
            screen.pause().stop()
            // Stop then restart stands for leaving the app and coming back to it.
            screen.restart().start()
            val splash = shadowOf(screen.get()).nextStartedActivity
            assertEquals(SplashActivity::class.java.name, splash.component?.className)
            // The "only_show" extra is set to true on the splash started at the return.
            assertTrue(splash.getBooleanExtra("only_show", false))
        }
    }

    @Test
    fun aNewStartAfterEveryActivityClosedIsNoReturnFromTheBackground() {
        main.runOnMainSync {
            // Backing out of the last screen: it stops and is destroyed, the process lives on.
            Robolectric.buildActivity(Activity::class.java).setup().pause().stop().destroy()
            Robolectric.buildActivity(Activity::class.java).setup()
            assertNull(shadowOf(app).nextStartedActivity)
        }
    }
}
