/*
 * Gives every material screen three shared behaviours: a context wrapped for the chosen language,
 * a coroutine scope tied to the activity's life, and page analytics. onCreate creates the Job and
 * reports app start, then applies the language change and calls initLayout before init, so
 * subclasses set the content view before they look up views. onDestroy disposes the Rx
 * subscriptions and cancels the Job. onResume and onPause report page start and page end only when
 * pageName returns a nonzero string resource.
 */
package com.sysalor.material.ui.activity

import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.sysalor.material.MaterialManager
import io.reactivex.disposables.CompositeDisposable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

abstract class BaseMaterialActivity : AppCompatActivity(), CoroutineScope {

    /**
     * Assigned only in onCreate, so launching in this scope before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var job: Job
    val disposables = CompositeDisposable()

    override fun attachBaseContext(newBase: Context?) {
        // Without a listener, or if the listener returns null, the unwrapped base context is used.
        newBase?.let { base ->
            val context = MaterialManager.instance.languageChangeListener?.attachBaseContext(base) ?: base
            super.attachBaseContext(context)
        } ?: super.attachBaseContext(newBase)
    }

    /**
     * Coroutines launched in this scope run on the main thread and are cancelled together when
     * onDestroy cancels the Job.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    abstract fun initLayout()

    abstract fun init()

    /**
     * A return of 0 means no page name, and then no page analytics are sent.
     */
    abstract fun pageName(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        job = Job()
        MaterialManager.instance.analytics?.onAppStart(this)
        MaterialManager.instance.languageChangeListener?.changeAppContext(this)
        initLayout()
        init()
    }

    override fun onDestroy() {
        disposables.dispose()
        job.cancel()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        if (pageName() != 0) {
            // Failures from getString or the analytics call are swallowed, so pausing never
            // crashes.
            try {
                Log.e("页面暂停", getString(pageName()))
                MaterialManager.instance.analytics?.onPageEnd(this, getString(pageName()))
            } catch (e: Exception) {
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (pageName() != 0) {
            try {
                Log.e("页面启动", getString(pageName()))
                MaterialManager.instance.analytics?.onPageStart(this, getString(pageName()))
            } catch (e: Exception) {
            }
        }
    }
}
