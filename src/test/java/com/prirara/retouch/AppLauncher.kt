package com.prirara.retouch

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import stubs.server.StandInServer
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The app's start under Robolectric, its host here (README: "Start"). Not part of the test run.
 * The main looper runs on its own thread (robolectric.properties), as on a device. Sends the launcher intent, or the one given by -Dlaunch.action / launch.data / launch.component /
 * launch.extras (k=v,k=v), runs the main looper for -Dlaunch.seconds (default 12) so the app moves on by
 * its own timers (its HTTP calls reach the local stand-in server, stubs/java/stubs/server), prints each activity that comes to the front and saves its window under target/launch/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test
    fun launch() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        println("launch: application ${app.javaClass.name} created")
        Host.start(app)
        println("launch: stand-in server at ${System.getProperty("stub.server")}")
        val main = InstrumentationRegistry.getInstrumentation()
        var intent: Intent? = startIntent(app)
        val out = File("target/launch").apply { mkdirs() }
        var shown = 0
        var front: Activity? = null
        val end = System.currentTimeMillis() + 1000L * (System.getProperty("launch.seconds") ?: "12").toLong()
        while (intent != null || System.currentTimeMillis() < end) {
            if (intent != null) {
                val next = intent
                shown++
                main.runOnMainSync {
                    val activity = Robolectric.buildActivity(
                        Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
                    println("launch: front activity ${activity.javaClass.name}")
                    save(activity, File(out, "%02d-%s.png".format(shown, activity.javaClass.simpleName)))
                    front = activity
                }
            }
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
            intent = shadowOf(app).nextStartedActivity
            if (intent == null) Thread.sleep(20)
        }
        // The front activity once more, as its own work has left it.
        front?.let { main.runOnMainSync { save(it, File(out, "%02d-%s-end.png".format(shown, it.javaClass.simpleName))) } }
        println("launch: done, $shown activities")
        StandInServer.stop()
    }

    private fun startIntent(app: android.app.Application): Intent? {
        val action = System.getProperty("launch.action")
        val component = System.getProperty("launch.component")
        val intent = if (action == null && component == null) {
            app.packageManager.getLaunchIntentForPackage(app.packageName)
                ?: return null.also { println("launch: no launcher activity in the manifest yet") }
        } else Intent(action)
        System.getProperty("launch.data")?.let { intent.data = Uri.parse(it) }
        component?.let { intent.component = ComponentName(app.packageName, it) }
        if (intent.component == null) intent.component = app.packageManager.resolveActivity(intent, 0)?.activityInfo
            ?.let { ComponentName(it.packageName, it.name) } ?: return null.also { println("launch: nothing handles $intent") }
        System.getProperty("launch.extras")?.split(',')?.filter { '=' in it }?.forEach {
            val (k, v) = it.split('=', limit = 2)
            when (v) { "true", "false" -> intent.putExtra(k, v.toBoolean()); else -> intent.putExtra(k, v) }
        }
        return intent
    }

    private fun save(activity: Activity, file: File) {
        val view = activity.window.decorView
        if (view.width <= 0 || view.height <= 0) {
            val dm = activity.resources.displayMetrics
            view.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY))
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        }
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("launch: saved $file")
    }
}
