/*
 * Resolves a ViewModelStore lazily: each call invokes the owner producer again and returns that
 * owner's store.
 */
package com.sysalor.editor.fragment.graffiti

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class GraffitiFragmentViewModelStoreProducer(private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return ownerProducer().viewModelStore
    }
}
