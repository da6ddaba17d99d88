/*
 * Wraps a fragment as a () -> Fragment that returns the same instance on every call.
 */
package com.sysalor.editor.fragment.cutout

import androidx.fragment.app.Fragment

class CutoutFragmentOwnerProducer(
    private val fragment: Fragment
) : () -> Fragment {

    override operator fun invoke(): Fragment {
        return fragment
    }
}
