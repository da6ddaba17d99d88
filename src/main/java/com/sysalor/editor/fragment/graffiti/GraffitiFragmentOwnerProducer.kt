/*
 * A no-argument function that returns the fragment it was built with on every call.
 */
package com.sysalor.editor.fragment.graffiti

import androidx.fragment.app.Fragment

internal class GraffitiFragmentOwnerProducer(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
