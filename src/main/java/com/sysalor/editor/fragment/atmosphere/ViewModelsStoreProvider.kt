/*
 * Producer that calls ownerProducer each time it is invoked and returns that owner's
 * ViewModelStore, so the owner is looked up only when needed.
 */
package com.sysalor.editor.fragment.atmosphere

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelsStoreProvider(val ownerProducer: Function0<ViewModelStoreOwner>) : Function0<ViewModelStore> {
	override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
