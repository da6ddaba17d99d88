/*
 * Wraps a ComponentActivity as a zero-argument function. It returns the activity's default
 * ViewModelProvider.Factory each time it is invoked, so the factory is fetched only when needed.
 */
package com.sysalor.editor.activity

import androidx.lifecycle.ViewModelProvider
import androidx.activity.ComponentActivity

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class EditorActivityViewModelFactoryLambda(private val activity: ComponentActivity) :
    Lambda<ViewModelProvider.Factory>(0),
    Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
