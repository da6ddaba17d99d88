/*
 * Tests the language screen and how a stored language is reapplied, under Robolectric. The first
 * test opens the language list, checks that the device language is the one ticked row, and taps a
 * row. It then checks three results: home is started in a new, cleared task, the code is stored,
 * and the application's configuration switches to that locale. The second test stores a code
 * before launch and checks that a screen and the repository both pick it up. It then compares the
 * format placeholders of every string resource in every listed language against the root locale's.
 */
package com.prirara.retouch.ui.activity

import android.content.Intent
import android.content.res.Configuration
import com.prirara.retouch.HostRule
import com.prirara.retouch.waitFor
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.prirara.retouch.App
import com.prirara.retouch.R
import com.prirara.retouch.repositorys.language.LanguageRepository
import com.prirara.retouch.ui.activity.home.HomeActivity
import com.prirara.retouch.ui.activity.settings.SettingsActivity
import com.sysalor.common.util.LanguageSPUtil
import com.sysalor.common.util.LanguageUtil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SettingsLanguageTest {
    @get:Rule
    val host = HostRule()
    /**
     * The generic getApplicationContext casts the application to App, so the test fails at
     * construction if the test application is another class.
     */
    private val app: App = ApplicationProvider.getApplicationContext()

    @Test
    fun choosingALanguageStoresItAppliesItAndGoesHome() {
        val scenario = ActivityScenario.launch(SettingsLanguageActivity::class.java)
        var list: RecyclerView? = null
        waitFor("language list") {
            scenario.onActivity { list = it.findViewById(R.id.recycler_view) }
            // The block returns null until the list has exactly three children, so a list that
            // settles at any other size never satisfies the wait.
            list?.takeIf { it.childCount == 3 }
        }
        // Nothing stored: the device's language (en_US) is ticked, and it alone.
        scenario.onActivity { assertEquals(listOf("en"), it.languageAdapter!!.data.filter { it.select }.map { it.code }) }
        // The second entry of assets/language/languageConfig.json: Português (Brasil).
        scenario.onActivity { list!!.getChildAt(1).performClick() }

        // Robolectric's nextStartedActivity removes and returns the oldest recorded start, or null
        // before any, so the wait ends on the first activity started after the tap.
        val home: Intent = waitFor("home") { shadowOf(app).nextStartedActivity }
        assertEquals(HomeActivity::class.java.name, home.component?.className)
        // Equality over the whole flag set, so any extra flag the screen adds also fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, home.flags)
        // The code is stored in its hyphenated form; the "" default is what the assertion would
        // see if nothing was stored.
        assertEquals("pt-BR", LanguageSPUtil.getLanguageCode(app, ""))
        // The locale change can land after home is started, so it is polled; Locale equality needs
        // both "pt" and "BR", and a bare "pt" would not match.
        waitFor("app in pt-BR") { app.resources.configuration.locales[0].takeIf { it == Locale("pt", "BR") } }
    }

    @Test
    fun theStoredLanguageIsReappliedToEachScreenAndMarkedInTheList() {
        // Stored before the launch so that the activity's context is built in that language, not
        // changed afterwards.
        LanguageSPUtil.setLanguageCode(app, "zh-CN")
        val scenario = ActivityScenario.launch(SettingsActivity::class.java)
        waitFor("screen in zh-CN") {
            var locale: Locale? = null
            scenario.onActivity { locale = it.resources.configuration.locales[0] }
            // Locale.SIMPLIFIED_CHINESE is language zh with country CN, the locale the stored
            // "zh-CN" must map to.
            locale?.takeIf { it == Locale.SIMPLIFIED_CHINESE }
        }
        // getLanguages is a suspend call, so runBlocking waits for it; the !! fails the test on a
        // null list.
        val languages = runBlocking { LanguageRepository().getLanguages()!! }
        assertEquals(listOf("zh-CN"), languages.filter { it.select }.map { it.code })

        // Each listed language's strings take the default's format arguments (a text formatted without one lacks what its caller looks for).
        fun arguments(locale: Locale) = app.createConfigurationContext(Configuration(app.resources.configuration).apply { setLocale(locale) }).resources.let { res ->
            R.string::class.java.fields.associate { it.name to Regex("%(\\d+\\$)?[\\d.]*[a-zA-Z]").findAll(res.getString(it.getInt(null))).map { m -> m.value }.sorted().toList() }
        }
        // The pattern matches specifiers such as "%s", "%.2f" and "%1$d", and sorting drops their
        // order, so "%2$d of %1$s" and "%1$s: %2$d" both give [%1$s, %2$d]. Locale.ROOT resolves
        // to the default, unqualified strings.
        val default = arguments(Locale.ROOT)
        // Each language keeps only the strings whose placeholder list differs from the default. An
        // empty map passes, and a failure message names the language code and shows the differing
        // strings; getLocaleByLanguage returning null for a listed code fails through !!.
        for (language in languages) assertEquals(language.code, emptyMap<String, List<String>>(), arguments(LanguageUtil.getLocaleByLanguage(language.code)!!).filter { it.value != default[it.key] })
    }
}
