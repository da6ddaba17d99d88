/*
 * Resolves a ViewModelStore on demand. Each invoke calls the owner producer and returns that
 * owner's store, so the owner is looked up at call time.
 */
package com.sysalor.editor.fragment.clipboard

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProducer(
    private val ownerProducer: () -> ViewModelStoreOwner
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return ownerProducer().viewModelStore
    }
}
