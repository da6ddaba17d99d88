/*
 * Resets the material list to page 1 using items from assets and clears the view model's frame
 * map. It then requests that page and selects the item at position 2 as the default.
 */
package com.sysalor.editor.fragment.graffiti

class GraffitiListInitializer(
    private val fragment: GraffitiFragment,
) : () -> Unit {
    override fun invoke() {
        fragment.pageIndex = 1
        fragment.graffitiAdapter?.setNewInstance(fragment.viewModel.getGraffitiFromAssets().toMutableList())
        fragment.viewModel.clearFrameMap()
        fragment.loadMaterials(fragment.pageIndex)
        fragment.graffitiAdapter?.getItem(2)?.let {
            fragment.clickMaterialAdapterItem(it, 2)
        }
    }
}
