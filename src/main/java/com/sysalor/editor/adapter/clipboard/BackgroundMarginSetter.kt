/*
 * Applies margins to RecyclerView layout params, reading both values from shared IntRef holders at
 * each call, so later changes to the refs take effect.
 */
package com.sysalor.editor.adapter.clipboard

import androidx.recyclerview.widget.RecyclerView

import kotlin.jvm.internal.Ref

internal class BackgroundMarginSetter(
    private val margin: Ref.IntRef,
    private val normalMargin: Ref.IntRef
) :
    Function1<RecyclerView.LayoutParams, Unit> {

    override fun invoke(param: RecyclerView.LayoutParams) {
        param.marginEnd = margin.element
        param.marginStart = normalMargin.element
    }
}
