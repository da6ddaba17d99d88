/*
 * Restarts the material list from page 1. It resets the adapter to normalItem(), clears the view
 * model's frame map, then loads page 1 again.
 */
package com.sysalor.editor.fragment.atmosphere

class ResetMaterialsAction(val fragment: AtmosphereFragment) : Function0<Unit> {
	override fun invoke() {
		fragment.page = 1
		fragment.materialAdapter?.setNewInstance(fragment.viewModel.normalItem())
		fragment.viewModel.clearFrameMap()
		fragment.loadMaterials(fragment.page)
	}
}
