package com.prirara.retouch.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleObserver
import io.reactivex.disposables.CompositeDisposable

/**
 * A view model that a screen may add to its lifecycle as an observer, so subclasses can react to
 * lifecycle events with @OnLifecycleEvent.
 */
open class LifecycleAndroidViewModel(application: Application) : AndroidViewModel(application),
    LifecycleObserver {

    /** RxJava subscriptions of the view model, disposed when it is cleared. */
    val disposables = CompositeDisposable()

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }
}
