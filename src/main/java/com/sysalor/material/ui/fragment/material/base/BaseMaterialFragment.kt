/*
 * Base fragment that acts as a coroutine scope on the main dispatcher. Its job is replaced each
 * time a view is created and cancelled when that view is destroyed. Subclasses build their UI in
 * initViews, which runs only after the fresh job exists. Rx subscriptions collect in a shared
 * CompositeDisposable that lives until the fragment is destroyed.
 */
package com.sysalor.material.ui.fragment.material.base

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import io.reactivex.disposables.CompositeDisposable

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

abstract class BaseMaterialFragment: Fragment, CoroutineScope {
    constructor() : super()

    constructor(layoutId: Int) : super(layoutId)

    /**
     * 任务
     */
    private var job: Job = Job()
    /**
     * The getter is evaluated on every access, so coroutines launched after a job swap attach to
     * the new job.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    /**
     * rx request
     */
    protected var disposables = CompositeDisposable()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new job is needed because the one cancelled by an earlier onDestroyView would cancel
        // every new launch at once.
        job = Job()
        initViews()
    }

    abstract fun initViews()

    override fun onDestroyView() {
        super.onDestroyView()
        job.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Rx work is cancelled only in onDestroy, so it outlives a destroyed view; the current job
        // is also cancelled here.
        disposables.dispose()
        try {
            job.cancel()
        } catch (e: Exception) {
        }
    }
}
