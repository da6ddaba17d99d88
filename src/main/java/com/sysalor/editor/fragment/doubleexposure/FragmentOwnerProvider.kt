/*
 * Supplies the same fragment, captured at construction, on every call.
 */
package com.sysalor.editor.fragment.doubleexposure

import androidx.fragment.app.Fragment

class FragmentOwnerProvider(val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
