/*
 * Wraps a ComponentActivity as a zero-argument function that returns the activity's
 * ViewModelStore, so the store is read only when the function is invoked.
 */
package com.sysalor.editor.activity

import androidx.lifecycle.ViewModelStore
import androidx.activity.ComponentActivity

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class EditorActivityViewModelStoreLambda(private val activity: ComponentActivity) :
    Lambda<ViewModelStore>(0),
    Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
