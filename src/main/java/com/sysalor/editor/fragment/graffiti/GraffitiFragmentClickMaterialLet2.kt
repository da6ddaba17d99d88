/*
 * Deferred action that applies the stored material at the stored list position with the positive
 * animation, for callers that expect a no-argument function.
 */
package com.sysalor.editor.fragment.graffiti

import com.sysalor.editor.bean.MaterialDataItemBean

internal class GraffitiFragmentClickMaterialLet2(
    private val fragment: GraffitiFragment,
    private val position: Int,
    private val bean: MaterialDataItemBean,
) : () -> Unit {
    override fun invoke() {
        fragment.applyMaterialSelection(
            positiveAnimator = true,
            position = position,
            materialDataItemBean = bean
        )
    }
}
