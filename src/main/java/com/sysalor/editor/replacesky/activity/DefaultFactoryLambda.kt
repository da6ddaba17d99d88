/*
 * Returns the given activity's default ViewModel factory each time it is invoked, so the factory
 * is only read when asked for.
 */
package com.sysalor.editor.replacesky.activity

import androidx.activity.ComponentActivity

import androidx.lifecycle.ViewModelProvider

class DefaultFactoryLambda(private val activity: ComponentActivity) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
