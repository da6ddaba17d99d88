package com.sysalor.editor.replacesky.activity

import androidx.samantha.activity.ComponentActivity

import n.q.k0

/**
 * Reads the activity's view model store anew on every invocation.
 */
class ViewModelStoreLambda(private val activity: ComponentActivity) : Function0<k0> {
    override fun invoke(): k0 {
        return activity.viewModelStore
    }
}
