/*
 * When a page is selected, looks up that page's fragment in the child fragment manager by its tag
 * and, if it is a list fragment, removes its VIP card items.
 */
package material.viewpager.child

import androidx.viewpager2.widget.ViewPager2
import com.sysalor.material.R
import com.sysalor.material.ui.fragment.material.base.BaseMaterialCenterListFragment
import com.sysalor.material.ui.fragment.material.list.materialviewpager.MaterialViewPagerMainContentFragment

/**
 * 素材页面切换
 */
class MaterialPageChangeListener constructor(private val fragment: MaterialViewPagerMainContentFragment) :
    ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        val fragmentManager = fragment.childFragmentManager
        // FragmentStateAdapter tags its pages "f" + item position
        val baseFragment = fragmentManager.findFragmentByTag("f" + fragment.requireView().findViewById<ViewPager2>(R.id.viewpager).currentItem) as? BaseMaterialCenterListFragment
        baseFragment?.removeVipCardItems()
    }
}
