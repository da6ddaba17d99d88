/*
 * Returns the given activity's ViewModel store each time it is invoked, reading it only when asked
 * for.
 */
package com.sysalor.editor.replacesky.activity

import androidx.activity.ComponentActivity

import androidx.lifecycle.ViewModelStore

class ViewModelStoreLambda(private val activity: ComponentActivity) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
