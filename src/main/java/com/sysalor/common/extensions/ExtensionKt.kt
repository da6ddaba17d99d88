/*
 * Small extensions and top-level helpers for view size, visibility and state, resource lookup,
 * WebView setup, background work, RecyclerView scroll and EditText callbacks, and Android 10 media
 * permission errors. runOnIoThread depends on ioExecutor. The adapter overload of
 * addHalfPositionListener wraps the plain one. The Throwable overload of
 * androidQRecoverableSecurity calls the IntentSender overload.
 */
package com.sysalor.common.extensions

import android.annotation.SuppressLint
import android.app.Activity
import android.app.RecoverableSecurityException
import android.content.Context
import android.content.IntentSender
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.webkit.WebView
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.Dimension
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.common.BaseContext
import java.io.File
import java.util.concurrent.Executors

/**
 * @param block 延迟执行的操作
 */
inline fun <T : View> T.postGoneDelayed(crossinline block: T.() -> Unit, delay: Long) {
    // The block runs later on the view's message queue, with the view as receiver, so it sees the
    // view's state at that moment.
    postDelayed({
        this.block()
    }, delay)
}

fun dimenToInt(@DimenRes dimen: Int, context: Context) =
    context.resources.getDimension(dimen).toInt()

/**
 * There is a single thread for the whole process, so tasks passed to runOnIoThread run one at a
 * time in the order they were submitted.
 */
val ioExecutor = Executors.newSingleThreadExecutor()

val Activity.TAG: String
    get() = this.javaClass.simpleName

/**
 * @return formatObject 不为空时返回 Context.getString(this, formatObject)，否则返回 Context.getString(this)
 */
fun @receiver:StringRes Int.resToString(
    context: Context = BaseContext.instance.context,
    formatObject: Any? = ""
): String = if (formatObject != null) {
    // The default formatObject is an empty string, not null, so a call that omits it still takes
    // this branch; the formatter ignores the extra argument when the string has no placeholders.
    // Only an explicit null selects the plain lookup.
    context.getString(this, formatObject)
} else {
    context.getString(this)
}

/**
 * Returns at once; f runs later on ioExecutor's thread, and nothing f throws reaches the caller.
 */
fun runOnIoThread(f: () -> Unit) =
    ioExecutor.execute {
        f()
    }

/**
 * 判断bitmap是否可用
 */
fun isUseful(bitmap: Bitmap?): Boolean {
    return bitmap != null && !bitmap.isRecycled && bitmap.width > 0 && bitmap.height > 0 && bitmap.config != null
}

/**
 * The result is the ARGB int in hex without leading zeros: opaque red gives "ffff0000", fully
 * transparent black gives "0".
 */
fun Context.toHexString(@ColorRes colorRes: Int): String =
    Integer.toHexString(ContextCompat.getColor(this, colorRes))

fun isEnabled(enable: Boolean, vararg views: View) {
    views.forEach { it.isEnabled = enable }
}

fun isSelect(select: Boolean, vararg views: View) {
    views.forEach { it.isSelected = select }
}

fun toFile(filePath: String) = File(filePath)

fun toUri(filePath: String): Uri = Uri.fromFile(File(filePath))

fun View.width(@Dimension width: Int) {
    this.layoutParams.width = width
}

fun View.height(@Dimension height: Int) {
    this.layoutParams.height = height
}

fun View.size(@Dimension size: Int) {
    this.layoutParams.width = size
    this.layoutParams.height = size
}

fun View.size(context: Context, @DimenRes widthRes: Int, @DimenRes heightRes: Int) {
    this.layoutParams.width = context.resources.getDimension(widthRes).toInt()
    this.layoutParams.height = context.resources.getDimension(heightRes).toInt()
}

/**
 * gone 为 true 时延迟隐藏 view，否则立即显示
 */
fun View.postGoneDelayed(gone: Boolean, delay: Long) {
    // Hiding waits delay milliseconds, but showing happens immediately.
    if (gone) {
        this.postDelayed({
            this.visibility = if (gone) View.GONE else View.VISIBLE
        }, delay)
    } else {
        this.visibility = if (gone) View.GONE else View.VISIBLE
    }
}


@SuppressLint("SetJavaScriptEnabled")
fun WebView.getDefaultSettings() {
    val settings = this.settings
    // 支持javascript
    settings.javaScriptEnabled = true// 支持JS
    settings.useWideViewPort = true// 调整web视图以适应ViewPort的显示
    settings.loadWithOverviewMode = true// 缩放至屏幕大小
    settings.setDisplayZoomControls(false)// 缩放按钮
    // 其他的一些设置
    settings.allowFileAccess = false// 禁止访问文件
    settings.javaScriptCanOpenWindowsAutomatically = true// 自动弹窗
    settings.loadsImagesAutomatically = true// 自动加载图片
    settings.defaultTextEncodingName = "utf-8"// 设置字体编码
    settings.domStorageEnabled = true// 开启DOM
    settings.setAppCacheEnabled(false)// 关闭 Application Caches 功能

}

/**
 * 通过 intentSender 请求授权
 */
@Throws(IntentSender.SendIntentException::class)
fun Fragment.androidQRecoverableSecurity(intentSender: IntentSender, requestCode: Int) {
    // The user's answer arrives in this fragment's onActivityResult with requestCode;
    // SendIntentException propagates to the caller.
    startIntentSenderForResult(intentSender, requestCode, null, 0, 0, 0, null)
}

fun RecyclerView.addHalfPositionListener(halfPositionListener: (Int) -> Unit) {
    val listener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            (recyclerView.layoutManager as LinearLayoutManager?)?.also { layoutManager ->
                val lastVisibleItem: Int = layoutManager.findLastVisibleItemPosition()
                val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                // This is the middle of the visible range, rounded down: first 3 and last 8 give 3
                // + 5/2 = 5. With nothing visible, both positions are -1, so half is -1 and is
                // clamped to 0 below.
                val half = firstVisibleItem + (lastVisibleItem - firstVisibleItem) / 2

                halfPositionListener(if (half < 0) 0 else half)
            }
        }
    }
    addOnScrollListener(listener)
}

fun RecyclerView.addHalfPositionListener(
    adapter: BaseQuickAdapter<*, *>?,
    halfPositionListener: (Int) -> Unit
) {
    addHalfPositionListener {
        // Only positions inside the adapter's data are forwarded. A null adapter or null data
        // counts as size 0, so the clamped 0 from an empty list is dropped.
        if (it < adapter?.data?.size ?: 0 && it >= 0) {
            halfPositionListener(it)
        }
    }
}

fun AppCompatEditText.addTextChangeListener(textChanged: (CharSequence?, Int, Int, Int) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            textChanged(s, start, before, count)
        }
    })
}

/**
 * 适配Android 10.0及以上更新图片权限
 *
 * @param exception 异常
 * @param requestCode 请求码
 */
fun Fragment.androidQRecoverableSecurity(exception: Throwable, requestCode: Int) {
    // Below Android 10 nothing happens. From Android 10, a RecoverableSecurityException's intent
    // sender is launched to ask the user for access; any other throwable, or one without a sender,
    // is shown as a long toast of its message.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        (exception as? RecoverableSecurityException)
            ?.userAction
            ?.actionIntent
            ?.intentSender
            ?.also {
                androidQRecoverableSecurity(it, requestCode)
            } ?: kotlin.run {
            Toast.makeText(context, exception.message, Toast.LENGTH_LONG).show()
            return
        }
    }
}
