/*
 * Builds one MaterialCenterManagerFragment page for each entry in the fragment's materialOptions,
 * passing that entry's categoryIds with fixed flags true and false. The page count is read from
 * the same list on each call.
 */
package material.tabs

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.sysalor.material.ui.fragment.MaterialCenterManagerFragment
import com.sysalor.material.ui.fragment.MultipleTypeMaterialManagerFragment

/**
 * 素材适配器
 */
class MaterialPagerAdapter constructor(
    private val fragment: MultipleTypeMaterialManagerFragment,
    parentFragment: Fragment
) : FragmentStateAdapter(parentFragment) {

    override fun createFragment(position: Int): Fragment {
        return MaterialCenterManagerFragment.newInstance(
            fragment.materialOptions[position].categoryIds,
            true,
            false
        )
    }

    override fun getItemCount(): Int {
        return fragment.materialOptions.size
    }

}
