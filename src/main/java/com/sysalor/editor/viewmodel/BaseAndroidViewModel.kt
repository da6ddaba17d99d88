/*
 * A base view model that is also a lifecycle observer, so once registered its ON_DESTROY event
 * disposes every subscription in compositeDisposable. It does not override onCleared, so disposal
 * needs that registration or a direct onDestroy call.
 */
package com.sysalor.editor.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import io.reactivex.disposables.CompositeDisposable

abstract class BaseAndroidViewModel(application: Application) :
    AndroidViewModel(application),
    LifecycleObserver {

    var compositeDisposable: CompositeDisposable? = CompositeDisposable()

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        compositeDisposable?.dispose()
    }
}
