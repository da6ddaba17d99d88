/*
 * Resolves a ViewModelStore lazily: each invoke asks the producer for its current owner and
 * returns that owner's store.
 */
package com.sysalor.editor.fragment.frame

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.functions.Function0

class ViewModelStoreProducer(
    private val ownerProducer: Function0<ViewModelStoreOwner>
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return ownerProducer.invoke().viewModelStore
    }
}
