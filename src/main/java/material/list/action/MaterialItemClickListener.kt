/*
 * Routes clicks on material list rows by the entity's itemType. Type 1 opens the VIP flow with an
 * event code chosen from the list's category. Types 2, 6 and 15 either download or use the item,
 * or open its detail page, depending on clickListItemDownload. Type 13 only downloads, type 14
 * opens a font picker for a result, and any other type goes to onViewCreatedHook.
 */
package material.list.action

import android.view.View
import com.sysalor.common.analytics.analysis
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.sysalor.material.R
import com.sysalor.material.bean.MaterialCenterMutipleEntity
import com.sysalor.material.service.AutoServiceUtil
import com.sysalor.material.service.MaterialSubscriptionVipService
import com.sysalor.material.ui.fragment.material.base.BaseMaterialCenterListFragment
import com.sysalor.material.util.MClickUtil
import com.sysalor.material.util.MaterialCategory
import com.sysalor.material.util.MaterialIntentUtil

class MaterialItemClickListener constructor(private val fragment: BaseMaterialCenterListFragment) :
    OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Drops a click that MClickUtil reports as a fast repeat for this view id, with 400 as the
        // interval, so one tap cannot start two actions.
        if (MClickUtil.isFastDoubleClick(view.id, 400)) {
            return
        }

        // The cast assumes every adapter item is a MaterialCenterMutipleEntity.
        val mutipleEntity = adapter.getItem(position) as MaterialCenterMutipleEntity
        when (mutipleEntity.itemType) {
            // Vip
            1 -> {
                // If no service is loaded, a VIP click does nothing.
                val service = AutoServiceUtil.load(MaterialSubscriptionVipService::class.java)
                if (service != null) {
                    val options = fragment.options
                    // Only the first category id counts; it is 0 when options or categoryIds are
                    // null.
                    val categoryId = options?.categoryIds?.get(0) ?: 0

                    // Stays 0 for categories not listed below. For example, Font gives 9801, and
                    // any of the three background categories gives 9803.
                    var defaultEvent = 0
                    // Sticker
                    when (categoryId) {
                        MaterialCategory.Sticker.categoryid -> defaultEvent = 9800
                        // Font
                        MaterialCategory.Font.categoryid -> defaultEvent = 9801
                        // Filter
                        MaterialCategory.Filter.categoryid -> defaultEvent = 9802
                        // Background
                        MaterialCategory.BIG_BACKGROUND.categoryid,
                        MaterialCategory.Background.categoryid,
                        MaterialCategory.SMALL_BACKGROUND.categoryid -> defaultEvent = 9803
                        // Frame
                        MaterialCategory.Frame.categoryid -> defaultEvent = 9804
                        // Atmosphere
                        MaterialCategory.ATMOSPHERE.categoryid,
                        MaterialCategory.SMART_ATMOSPHERE.categoryid -> defaultEvent = 9805
                        // Photo Mask
                        MaterialCategory.PHOTO_MASK.categoryid -> defaultEvent = 9806
                    }
                    // The chosen code goes to the VIP flow together with the fragment's VIP
                    // request code.
                    service.startToVip(fragment, defaultEvent, fragment.requestCodeVip)
                }
            }
            // Download the material, or open its detail page
            2, 6, 15 -> {
                val options = fragment.options

                // Null options fall through to the detail branch, which opens nothing when the
                // entity has no package bean.
                if (options != null && options.clickListItemDownload) {
                    fragment.onItemDownloadOrUse(
                        mutipleEntity,
                        position
                    )
                } else {
                    val materialPackageBean = mutipleEntity.materialPackageBean
                    if (materialPackageBean != null) {
                        fragment.openMaterialDetail(materialPackageBean, true)
                    }
                }
            }
            // Download only when the options allow it
            13 -> {
                val options = fragment.options
                // Unlike the branch above, a click here does nothing when downloads on click are
                // off.
                if (options != null && options.clickListItemDownload) {
                    fragment.onItemDownloadOrUse(
                        mutipleEntity,
                        position
                    )
                }
            }
            // add font
            14 -> {
                fragment.context?.analysis(
                    "综合编辑_文本_导入_点击"
                )
                // Starts the font picker for a result under requestCodeImportFont, with an
                // analytics event logged before and after.
                fragment.startActivityForResult(
                    MaterialIntentUtil.getOpenSelectFontIntent(),
                    fragment.requestCodeImportFont
                )
                fragment.context?.analysis(R.string.material_anal_show_export_page)
            }
            //其他
            else -> {
                // Other item types hand the clicked row view to the fragment's hook.
                fragment.onViewCreatedHook(view)
            }
        }
    }
}
