package com.prirara.retouch

import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.MessageQueue
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.sysalor.common.exception.manager.ExceptionManager
import com.sysalor.common.util.ClickUtil
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.media.MediaStoreProvider
import stubs.server.StandInServer
import java.time.Duration

/** The host's part for the launcher and the tests: the manifest's content providers, and the stand-in server. */
object Host {
    fun start(app: Application) {
        letTheCrashHandlerLoopStart()
        System.setProperty("stub.server", StandInServer.start())
        wakeMainLooper
        // The double-tap guard keeps earlier tests' tap times, on a clock that starts again with each test.
        (ClickUtil::class.java.getDeclaredField("lastClickTimes").apply { isAccessible = true }.get(ClickUtil) as MutableMap<*, *>).clear()
        // The view-model factory and the file provider's roots keep the first test's application and its files folder.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        InstrumentationRegistry.getInstrumentation().runOnMainSync {
            app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA)
                .providers?.forEach {
                    Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
                }
            // The device's storage, mounted, and its media store over the sample pictures in stubs/media.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
            Robolectric.buildContentProvider(MediaStoreProvider::class.java).create("media")
        }
    }

    /** The device is online: the code asks for a network that reaches the internet before it calls a server. */
    fun online(app: Application) {
        val network = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(network).setNetworkCapabilities(network.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
    }
}

/** Each test's host: started before the test; after it, what the test handed to [closing] is closed and the stand-in server stopped. */
class HostRule : ExternalResource() {
    private val open = mutableListOf<AutoCloseable>()

    fun <T : AutoCloseable> closing(it: T): T = it.also { open += it }

    override fun before() = Host.start(ApplicationProvider.getApplicationContext())

    override fun after() {
        open.asReversed().forEach { it.close() }
        StandInServer.stop()
    }
}

/**
 * The app's crash handler (ExceptionManager.initCrashHandler) posts a message that runs the main loop inside itself for good.
 * Robolectric runs the messages queued ahead of a call on the main thread inside that call, so had the host's first such call come
 * first, it would never have returned (the suite hung at a test's start). The message goes to the front of the queue, asynchronous
 * so that no sync barrier left by an earlier test's views holds it back, and the main loop takes it up before the host goes on.
 */
private fun letTheCrashHandlerLoopStart() {
    val queue = Looper.getMainLooper().queue
    val next = Message::class.java.getDeclaredField("next").apply { isAccessible = true }
    val crashLoop = synchronized(queue) {
        generateSequence(MessageQueue::class.java.getDeclaredField("mMessages").apply { isAccessible = true }.get(queue) as Message?) { next.get(it) as Message? }
            .firstOrNull { it.callback?.javaClass?.name?.startsWith(ExceptionManager::class.java.name) == true }
            ?.let { message -> message.callback.also { message.target.removeCallbacks(it) } }
    } ?: return
    val async = Handler.createAsync(Looper.getMainLooper())
    async.postAtFrontOfQueue(crashLoop)
    while (async.hasCallbacks(crashLoop)) Thread.sleep(5)
}

/**
 * Wakes the main looper twice a second. The host resets the looper's queue between tests while the looper thread may be
 * waiting in it; a message posted then could go unnoticed, and the test waited for ever on the main thread.
 */
private val wakeMainLooper: Thread by lazy {
    val nativeWake = MessageQueue::class.java.getDeclaredMethod("nativeWake", Long::class.java).apply { isAccessible = true }
    val ptr = MessageQueue::class.java.getDeclaredField("mPtr").apply { isAccessible = true }
    Thread {
        while (true) {
            Thread.sleep(500)
            nativeWake.invoke(null, ptr.getLong(Looper.getMainLooper().queue))
        }
    }.apply { isDaemon = true; start() }
}

/** Runs the main looper until [get] gives a value: the app works off the main thread and on its own timers. */
fun <T> waitFor(what: String, get: () -> T?): T {
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        get()?.let { return it }
        Thread.sleep(30)
    }
    throw AssertionError("no $what")
}

/** Runs the main looper until [done]. */
fun waitUntil(what: String = "the awaited state", done: () -> Boolean) {
    waitFor(what) { true.takeIf { done() } }
}

/** Runs [block] on the main thread and gives back its result. */
fun <T> onMain(block: () -> T): T {
    var result: T? = null
    InstrumentationRegistry.getInstrumentation().runOnMainSync { result = block() }
    @Suppress("UNCHECKED_CAST")
    return result as T
}
