/*
 * Returns the same fragment instance every time it is invoked.
 */
package com.sysalor.editor.fragment.blur

import androidx.fragment.app.Fragment

internal class BlurFragmentFragmentProducer(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
