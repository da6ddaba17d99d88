/*
 * Returns the ViewModelStore of whatever owner the wrapped producer yields, calling that producer
 * again on each invoke.
 */
package com.sysalor.editor.fragment.add

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreProducer(private val ownerProducer: () -> ViewModelStoreOwner) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
