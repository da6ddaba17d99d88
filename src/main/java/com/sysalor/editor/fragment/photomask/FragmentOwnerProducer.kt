/*
 * Returns the same captured fragment on every call, so it can serve as a ViewModelStoreOwner
 * producer.
 */
package com.sysalor.editor.fragment.photomask

import androidx.fragment.app.Fragment

class FragmentOwnerProducer(val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
