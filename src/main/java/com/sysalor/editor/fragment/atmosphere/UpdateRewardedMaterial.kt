/*
 * After a reward, updates the photo-frame data and the free date of the item in the adapter's
 * list, then applies the material. Both updates finish before clickUseAtmosphereMaterial is
 * called; the list passed in may be null.
 */
package com.sysalor.editor.fragment.atmosphere

import com.sysalor.editor.bean.MaterialDataItemBean

/**
 * 激励后继续使用
 */
suspend fun updateRewardedMaterial(fragment: AtmosphereFragment,position: Int,bean: MaterialDataItemBean){
    fragment.viewModel.updatePhotoFrameData(bean)
    fragment.viewModel.updateListMaterialDataFreeDate(fragment.materialAdapter?.data, bean)
    fragment.clickUseAtmosphereMaterial(true, position, bean)
}
