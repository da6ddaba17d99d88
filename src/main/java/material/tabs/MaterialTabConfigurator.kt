/*
 * Sets each tab's text to the toolBarTitle of the materialOptions entry at the same position,
 * which is the same list that sizes MaterialPagerAdapter.
 */
package material.tabs

import com.sysalor.material.ui.fragment.MultipleTypeMaterialManagerFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * tabLayout栏设置
 */
class MaterialTabConfigurator constructor(
    private val fragment: MultipleTypeMaterialManagerFragment,
) :
    TabLayoutMediator.TabConfigurationStrategy {

    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        tab.text = fragment.materialOptions[position].toolBarTitle
    }
}
