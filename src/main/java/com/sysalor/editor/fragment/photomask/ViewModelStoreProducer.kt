/*
 * Resolves the view model store lazily: each call asks the owner producer again and returns that
 * owner's store.
 */
package com.sysalor.editor.fragment.photomask

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProducer(
    val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return ownerProducer().viewModelStore
    }
}
