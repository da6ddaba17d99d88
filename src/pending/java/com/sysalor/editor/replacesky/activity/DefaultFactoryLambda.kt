package com.sysalor.editor.replacesky.activity

import androidx.samantha.activity.ComponentActivity

import n.q.g0

/**
 * Reads the activity's default view model factory anew on every invocation.
 */
class DefaultFactoryLambda(private val activity: ComponentActivity) : Function0<g0> {
    override fun invoke(): g0 {
        return activity.defaultViewModelProviderFactory
    }
}
