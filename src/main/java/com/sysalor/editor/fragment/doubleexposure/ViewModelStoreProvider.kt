/*
 * Resolves a ViewModelStore lazily: the owner producer runs on each call, and that owner's current
 * store is returned.
 */
package com.sysalor.editor.fragment.doubleexposure

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(
    val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        val owner = ownerProducer()
        return owner.viewModelStore
    }
}
