/*
 * Creates one MaterialViewPagerChildListFragment for each title bean. Every page gets the same
 * options object, plus its own title bean, as arguments.
 */
package material.viewpager.child

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.sysalor.material.ui.fragment.material.list.materialviewpager.MaterialViewPagerChildListFragment
import com.sysalor.material.ui.fragment.material.list.materialviewpager.MaterialViewPagerMainContentFragment

/**
 * 显示viewPager数据
 */
class MaterialChildPagerAdapter constructor(
    private val fragment: MaterialViewPagerMainContentFragment,
    parentFragment: Fragment
) : FragmentStateAdapter(parentFragment) {

    override fun createFragment(position: Int): Fragment {
        val options = fragment.materialOptions
        val titleBean = fragment.titleBeans[position]

        // The data goes into arguments rather than the constructor, so the framework can restore
        // it when it recreates the child fragment.
        return MaterialViewPagerChildListFragment().apply {
            arguments = Bundle().apply {
                putSerializable("material_options", options)
                putSerializable("materialTitleBean", titleBean)
            }
        }
    }

    /**
     * The count follows titleBeans, so the tabs and the pages stay aligned.
     */
    override fun getItemCount(): Int {
        return fragment.titleBeans.size
    }
}
