package com.sysalor.editor.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.platform.app.InstrumentationRegistry
import app.bitmap.BitmapHolder
import com.prirara.retouch.App
import com.prirara.retouch.ui.activity.ExportActivity
import com.prirara.retouch.onMain
import com.prirara.retouch.waitFor
import com.sysalor.component.service.editor.wrap.EditorServiceWrap
import com.sysalor.editor.R
import com.sysalor.editor.fragment.EditorHomeFragment
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.step.StepItem
import com.sysalor.editor.view.editor.layer.BackgroundLayer
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * The editor as home's editor card opens it on [picture], a tool of its list opened by a tap and run to its result,
 * the step's undo and redo, and the export: what the filter, adjust and atmosphere tests share.
 */
class ToolFlow(private val app: App, picture: Bitmap) : AutoCloseable {
    private val main = InstrumentationRegistry.getInstrumentation()
    private val scenarios = mutableListOf<ActivityScenario<*>>()
    lateinit var editor: EditorActivity

    init {
        val file = File(app.cacheDir, "tool.png")
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        main.runOnMainSync { EditorServiceWrap.startEditor(Robolectric.buildActivity(Activity::class.java).setup().get(), Uri.fromFile(file)) }
        scenarios += ActivityScenario.launch<EditorActivity>(shadowOf(app).nextStartedActivity).onActivity { editor = it }
        waitFor("editor") { on { editor.editorView?.undoStackLiveData?.value?.takeIf { it.size == 1 } } }
    }

    fun <T> on(block: () -> T): T = onMain(block)

    fun base(): Bitmap = on { (editor.editorView!!.layers[0] as BackgroundLayer).bitmap }

    /** Taps item [index] of the editor's tool list and starts the screen it asks for. */
    fun <A : Activity> open(index: Int): Pair<Intent, A> {
        val list = on { (editor.supportFragmentManager.findFragmentById(R.id.frag_editor) as EditorHomeFragment).requireView().findViewById<RecyclerView>(R.id.recycler_view) }
        on { list.scrollToPosition(index) }
        waitFor("tool $index") { on { list.findViewHolderForAdapterPosition(index)?.itemView } }.let { on { it.performClick() } }
        val intent = waitFor("tool screen") { shadowOf(app).nextStartedActivity }
        return intent to launch(intent)
    }

    fun <A : Activity> launch(intent: Intent): A {
        var screen: A? = null
        scenarios += ActivityScenario.launch<A>(intent).onActivity { screen = it }
        return screen!!
    }

    /** Hands the finished [screen]'s result back to [caller] (the editor), as the system does. */
    fun back(intent: Intent, screen: Activity, caller: Activity = editor) {
        waitFor("screen finished") { screen.isFinishing.takeIf { it } }
        on { shadowOf(caller).receiveResult(intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    fun tap(v: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        on { v.performClick() }
    }

    /** See [dragAcross]. */
    fun drag(v: View, x0: Float, y: Float, x1: Float, y1: Float = y) = dragAcross(v, x0, y, x1, y1)

    /** The new step undoes to [before] and redoes; the export then saves the picture [check] accepts. */
    fun undoRedoExport(before: Bitmap, check: (Bitmap) -> Unit) {
        val after = base()
        assertEquals(2, on { editor.editorView!!.undoStackLiveData.value!!.size })
        stepsSaved(editor)
        tap(editor.findViewById(R.id.iv_undo))
        waitFor("undone") { base().takeIf { it.sameAs(before) } }
        tap(editor.findViewById(R.id.iv_redo))
        waitFor("redone") { base().takeIf { it.sameAs(after) } }
        tap(editor.findViewById(R.id.iv_export))
        // The watermark sends a non-VIP user's export through the VIP page; its Back goes on to the export.
        val vip = waitFor("VIP page") { shadowOf(app).nextStartedActivity }
        on { shadowOf(editor).receiveResult(vip, Activity.RESULT_OK, null) }
        assertEquals(ExportActivity::class.java.name, waitFor("export") { shadowOf(app).nextStartedActivity }.component?.className)
        check(BitmapHolder.placeholderBitmap!!)
    }

    /** Scrolls [list] to [position] and taps that item. */
    fun tapItem(list: RecyclerView, position: Int) {
        on { list.scrollToPosition(position) }
        tap(waitFor("item $position") { on { list.findViewHolderForAdapterPosition(position)?.itemView } })
    }

    /** Opens a tool of [type] that the tool list does not show, through the home fragment's own dispatch. */
    fun openByType(type: Int) = on {
        val home = editor.supportFragmentManager.findFragmentById(R.id.frag_editor) as EditorHomeFragment
        EditorHomeFragment::class.java.getDeclaredMethod("clickFunItemByItemType", Int::class.java).apply { isAccessible = true }.invoke(home, type)
    }

    override fun close() = scenarios.reversed().forEach { it.close() }
}

/** Waits for the editor's steps to have their pictures on disk: they are written in the background, and undo and redo are for a user who waits for them. */
fun stepsSaved(editor: EditorActivity) {
    val saved = EditorView::class.java.getDeclaredMethod("layersFilesExist", StepItem::class.java).apply { isAccessible = true }
    waitFor("steps saved") {
        var all = false
        InstrumentationRegistry.getInstrumentation().runOnMainSync { editor.editorView!!.let { v -> all = v.undoStackLiveData.value!!.all { saved.invoke(v, it) == true } } }
        all.takeIf { it }
    }
}

/** One finger down at [x0], [y] and moved in steps to [x1], [y1] (view coordinates). */
fun dragAcross(v: View, x0: Float, y: Float, x1: Float, y1: Float = y) = onMain {
    val t = SystemClock.uptimeMillis()
    fun send(action: Int, dt: Long, x: Float, yy: Float) = MotionEvent.obtain(t, t + dt, action, x, yy, 0).also { v.dispatchTouchEvent(it) }.recycle()
    send(MotionEvent.ACTION_DOWN, 0, x0, y)
    for (i in 1..6) send(MotionEvent.ACTION_MOVE, i * 30L, x0 + (x1 - x0) * i / 6, y + (y1 - y) * i / 6)
    send(MotionEvent.ACTION_UP, 220, x1, y1)
}
