package com.prirara.retouch

import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import androidx.test.platform.app.InstrumentationRegistry
import org.robolectric.Robolectric
import stubs.server.StandInServer

/** The host's part for the launcher and the tests: the manifest's content providers, and the stand-in server. */
object Host {
    fun start(app: Application) {
        System.setProperty("stub.server", StandInServer.start())
        InstrumentationRegistry.getInstrumentation().runOnMainSync {
            app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA)
                .providers?.forEach {
                    Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
                }
        }
    }
}
