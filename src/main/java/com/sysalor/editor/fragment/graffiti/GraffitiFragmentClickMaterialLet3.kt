/*
 * Deferred action that requests a rewarded ad through the fragment's launcher and applies the
 * chosen material depending on the outcome.
 */
package com.sysalor.editor.fragment.graffiti

import com.sysalor.component.service.ad.wrap.AdServiceWrap
import com.sysalor.editor.bean.MaterialDataItemBean

internal class GraffitiFragmentClickMaterialLet3(
    private val fragment: GraffitiFragment,
    private val position: Int,
    private val bean: MaterialDataItemBean,
) : () -> Unit {
    override fun invoke() {
        // If rewardedAdLauncher is null, nothing happens and the callback never runs.
        fragment.rewardedAdLauncher?.launch(AdServiceWrap.getMaterialRewardedAdInfoBean(10118)) { result ->
            if (result.isVip) {
                fragment.applyMaterialSelection(
                    positiveAnimator = true,
                    position = position,
                    materialDataItemBean = bean
                )
            }
            // This is checked separately from isVip. The coroutine first updates the saved data
            // for the bean and marks it free in the adapter's list, then applies the selection, so
            // the list shows the new state.
            if (result.hasRewarded) {
                fragment.launch {
                    fragment.viewModel.updatePhotoFrameData(bean)
                    fragment.viewModel.updateListMaterialDataFreeDate(fragment.graffitiAdapter?.data, bean)
                    fragment.applyMaterialSelection(
                        positiveAnimator = true,
                        position = position,
                        materialDataItemBean = bean
                    )
                }
            }
        }
    }
}
