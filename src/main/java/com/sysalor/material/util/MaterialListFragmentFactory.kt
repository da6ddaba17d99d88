/*
 * Chooses which screen the material center shows. The list screen is picked from the caller's
 * options and the detail screen from a package's category. Each fragment gets its input as one
 * serializable Bundle argument, under "material_options" for lists and "materialPackageBean" for
 * details, so those fragments must read the same keys.
 */
package com.sysalor.material.util

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.sysalor.material.MaterialOptions
import com.sysalor.material.bean.db.MaterialPackageBean
import com.sysalor.material.ui.fragment.material.detail.FontDetailFragment
import com.sysalor.material.ui.fragment.material.detail.StickerMaterialCenterDetailFragment
import com.sysalor.material.ui.fragment.material.detail.TutorialDetailFragment
import com.sysalor.material.ui.fragment.material.list.materialviewpager.MaterialViewPagerMainContentFragment
import com.sysalor.material.ui.fragment.material.list.normal.NormalMaterialListFragment

class MaterialListFragmentFactory {
    /*
    * 构建素材中心主页fragment
    * */
    fun getMaterialListFragment(materialOptions: MaterialOptions): Fragment {
        // Only the first category id decides the screen. A Font first id gets the view-pager
        // screen; no ids, or any other first id, get the normal list. For example, ids [Font, X]
        // use the pager even though X is present.
        return if (materialOptions.categoryIds.isNullOrEmpty()) {
            NormalMaterialListFragment().apply {
                arguments = Bundle()
                    .apply {
                        putSerializable("material_options", materialOptions)
                    }
            }
        } else if (materialOptions.categoryIds?.get(0) == MaterialCategory.Font.categoryid) {
            MaterialViewPagerMainContentFragment().apply {
                arguments = Bundle()
                    .apply {
                        putSerializable("material_options", materialOptions)
                    }
            }
        } else {
            NormalMaterialListFragment().apply {
                arguments = Bundle()
                    .apply {
                        putSerializable("material_options", materialOptions)
                    }
            }
        }
    }

    /*
    * 根据分类设置详情页样式
    * */
    fun getMaterialDetailFragment(materialPackageBean: MaterialPackageBean): Fragment {
        val fragment: Fragment
        // Font and Tutorial_Video packages have their own detail screens. Every other category,
        // including a null one, falls back to the sticker detail screen.
        when (materialPackageBean.categoryId) {
            MaterialCategory.Font.categoryid -> {
                fragment = FontDetailFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable("materialPackageBean", materialPackageBean)
                    }
                }
            }
            MaterialCategory.Tutorial_Video.categoryid -> {
                fragment = TutorialDetailFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable("materialPackageBean", materialPackageBean)
                    }
                }
            }
            else -> {
                fragment = StickerMaterialCenterDetailFragment()
                fragment.arguments = Bundle().apply {
                    putSerializable("materialPackageBean", materialPackageBean)
                }
            }
        }
        return fragment
    }
}
