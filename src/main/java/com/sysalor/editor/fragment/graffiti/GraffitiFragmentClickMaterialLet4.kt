/*
 * Deferred action that hands the stored position and material to the fragment's toVip, for callers
 * that need a no-argument function.
 */
package com.sysalor.editor.fragment.graffiti

import com.sysalor.editor.bean.MaterialDataItemBean

internal class GraffitiFragmentClickMaterialLet4(
    private val fragment: GraffitiFragment,
    private val position: Int,
    private val bean: MaterialDataItemBean,
) : () -> Unit {
    override fun invoke() {
        fragment.toVip(position, bean)
    }
}
