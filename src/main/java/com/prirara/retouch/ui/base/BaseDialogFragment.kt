/*
 * Base for dialogs built from a subclass layout. The layout is inflated into a window with no
 * title and a transparent background. The window is sized in onStart according to isFullScreen,
 * and setupViews runs once the view exists. show removes and then re-adds the fragment under its
 * class-name tag, while show and dismiss both log exceptions instead of throwing. Subscriptions in
 * disposables are disposed when the view is destroyed.
 */
package com.prirara.retouch.ui.base

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope
import io.reactivex.disposables.CompositeDisposable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class BaseDialogFragment : DialogFragment() {
    /**
     * The tag defaults to the class's full name, so each subclass is shown under its own tag.
     */
    val fragmentTag = javaClass.name

    /**
     * onDestroyView sets this to null, so subclass calls made through ?. after that are skipped.
     */
    protected var disposables: CompositeDisposable? = CompositeDisposable() //RxJava 订阅Disposable回收

    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The title feature is requested here, before the dialog's content is set, because
        // requestFeature fails once content exists.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        dialog?.window?.apply {
            // A transparent background leaves only the layout's own drawing visible, without the
            // default dialog frame.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onDestroyView() {
        disposables?.dispose()
        disposables = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupViews(view)
    }

    fun show(manager: FragmentManager) {
        show(manager, fragmentTag)
    }

    /**
     * Two separate commits are used: the first removes any existing instance of this fragment, and
     * the second adds it with container id 0, so it is placed in no view and appears only as a
     * dialog. If commit throws, for example after state is saved, the exception is printed and the
     * dialog is not shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val removeTransaction: FragmentTransaction = manager.beginTransaction()
            removeTransaction.remove(this)
            removeTransaction.commit()
            val addTransaction: FragmentTransaction = manager.beginTransaction()
            addTransaction.add(0, this, tag)
            addTransaction.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStart() {
        super.onStart()
        // Subclasses return true from isFullScreen to fill the screen; otherwise the window wraps
        // its content. The size is applied on every start.
        if (isFullScreen()) {
            dialog?.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        } else {
            dialog?.window?.setLayout(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    open fun isFullScreen() = false

    @LayoutRes
    protected abstract fun getLayoutId(): Int

    protected abstract fun setupViews(view: View)

    fun launchInLifecycle(
        context: CoroutineContext = EmptyCoroutineContext,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit
    ): Job {
        return lifecycleScope.launch(context, start, block)
    }
}
