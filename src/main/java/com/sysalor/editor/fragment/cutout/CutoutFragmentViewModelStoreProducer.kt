/*
 * Lazily returns the ViewModelStore of whatever owner the producer gives back on each invocation.
 */
package com.sysalor.editor.fragment.cutout

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class CutoutFragmentViewModelStoreProducer(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStore {

    override operator fun invoke(): ViewModelStore {
        return ownerProducer().viewModelStore
    }
}
