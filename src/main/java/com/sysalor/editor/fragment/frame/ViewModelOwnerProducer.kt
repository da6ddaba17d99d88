/*
 * Supplies the wrapped fragment as a no-argument function, returning the same instance on every
 * call.
 */
package com.sysalor.editor.fragment.frame

import androidx.fragment.app.Fragment
import kotlin.jvm.functions.Function0

class ViewModelOwnerProducer(private val fragment: Fragment) : Function0<Fragment> {
    override fun invoke(): Fragment {
        return fragment
    }
}
