/*
 * Calls the owner producer on each invoke, so the store comes from whichever owner it returns at
 * that moment.
 */
package com.sysalor.editor.fragment.blur

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class BlurFragmentViewModelStoreProducer(private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
