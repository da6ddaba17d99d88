/*
 * Labels each tab with the titleName of the title bean at its position. The same titleBeans list
 * sets MaterialChildPagerAdapter's page count, so tab i names page i.
 */
package material.viewpager.child

import com.sysalor.material.ui.fragment.material.list.materialviewpager.MaterialViewPagerMainContentFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * tabLayout栏设置
 */
class MaterialViewPagerTabConfigurator constructor(
    private val fragment: MaterialViewPagerMainContentFragment,
) : TabLayoutMediator.TabConfigurationStrategy {

    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        tab.text = fragment.titleBeans[position].titleName
    }
}
