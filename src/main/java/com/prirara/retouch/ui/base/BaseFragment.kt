/*
 * Base for fragments that keep one inflated root view across view destruction and re-creation.
 * Each time the view is created, initView runs, and loadData runs 200 ms later. disposables is
 * recreated in onCreateView and disposed in onDestroyView, so it lasts for one view cycle. Two
 * helpers ask for a runtime permission through RxPermissions and open the app's system settings
 * page.
 */
package com.prirara.retouch.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.sysalor.material.util.log
import io.reactivex.disposables.CompositeDisposable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class BaseFragment : Fragment() {
    protected var disposables: CompositeDisposable? = CompositeDisposable() //RxJava 订阅Disposable回收
    private var rootView : View ?= null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        log(msg = "test----name:${this.javaClass.simpleName}")
        // onDestroyView nulls this, so a fragment returning from the back stack gets a fresh
        // container for its new view cycle.
        if (disposables == null) disposables = CompositeDisposable()
        // A layout id of 0 or less falls back to Fragment's own onCreateView.
        return if (getLayoutId() > 0){
            // The layout is inflated only once, and later view cycles reuse the same view tree.
            if (rootView == null) {
                rootView = inflater.inflate(getLayoutId(), container,false)
            }
            // The reused view is detached from its old parent, because a View can have only one
            // parent and adding it again would throw.
            val parent = rootView?.parent as? ViewGroup
            parent?.removeView(rootView)
            rootView
        } else {
            super.onCreateView(inflater, container, savedInstanceState)
        }
    }

    override fun onDestroyView() {
        disposables?.dispose()
        disposables = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView(view)
        // initView also runs when the root view is reused, so it must tolerate being called again
        // on views it has already set up. loadData is deferred 200 ms through the view's message
        // queue.
        view.postDelayed({ loadData() }, 200)
    }

    @LayoutRes
    protected abstract fun getLayoutId(): Int

    protected abstract fun initView(view : View)

    protected abstract fun loadData()

    fun launchInLifecycle(
        context: CoroutineContext = EmptyCoroutineContext,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit
    ): Job {
        return lifecycleScope.launch(context, start, block)
    }

    /** Asks for [permission]: [granted], [refuse] (may ask again) or [refuseForever] (never ask again). */
    fun requestPermissions(
        activity: FragmentActivity,
        permission: String,
        granted: () -> Unit,
        refuse: () -> Unit,
        refuseForever: () -> Unit
    ): Disposable? = Observable.just(RxPermissions.TRIGGER)
        .compose(RxPermissions(activity).ensureEach<Any>(permission))
        .subscribe {
            // Granted is checked first. A denial where the rationale should be shown can be asked
            // again, and any other denial means the user chose never to be asked again. The
            // subscription is returned, not added to disposables, so the caller decides how long
            // it lives.
            when {
                it.granted -> granted()
                it.shouldShowRequestPermissionRationale -> refuse()
                else -> refuseForever()
            }
        }

    /** Opens this app's page in the system settings. */
    fun openAppSettings(activity: Activity, requestCode: Int) {
        // The "package:" URI opens this app's details page. Because the activity starts it, the
        // result with requestCode is delivered to the activity's onActivityResult.
        activity.startActivityForResult(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)),
            requestCode
        )
    }
}
