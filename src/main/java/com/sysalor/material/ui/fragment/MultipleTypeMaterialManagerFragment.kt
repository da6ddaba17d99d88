/*
 * Shows manageable materials as tabs over a horizontal pager, optionally narrowed to requested
 * categories. initViews reads category ids from the fragment arguments, then loads options from
 * the view model in a coroutine and keeps the matching ones. materialOptions is assigned before
 * the pager adapter and tab mediator, which both receive this fragment, are created.
 */
package com.sysalor.material.ui.fragment

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.viewpager2.widget.ViewPager2
import com.sysalor.material.MaterialOptions
import com.sysalor.material.R
import com.sysalor.material.ui.fragment.material.base.BaseMaterialFragment
import com.sysalor.material.viewmodels.MultipleTypeMaterialCenterViewModel
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.coroutines.launch
import material.tabs.MaterialPagerAdapter
import material.tabs.MaterialTabConfigurator

class MultipleTypeMaterialManagerFragment :
    BaseMaterialFragment(R.layout.material_activity_multiple_type_material_center) {
    val viewModel by viewModels<MultipleTypeMaterialCenterViewModel>()

    var materialOptions: List<MaterialOptions> = ArrayList()

    /**
     * Stays empty when no ids were passed, which turns filtering off.
     */
    var categoryIds = arrayListOf<Int>()

    override fun initViews() {
        // A missing argument leaves categoryIds unchanged rather than null.
        arguments?.getIntegerArrayList("support_manage_material_categories")?.apply {
            this@MultipleTypeMaterialManagerFragment.categoryIds = this
        }

        requireView().findViewById<AppCompatImageView>(R.id.iv_manager).isVisible = false
        launch {
            // No requested categories means every manageable material is shown
            materialOptions = viewModel.getAllManageMaterialOptions().filter {
                // An option is kept if it shares any id with the request, e.g. requested [3] keeps
                // an option with [1, 3] and drops one with [2].
                categoryIds.isEmpty() || it.categoryIds.any { categoryId ->
                    categoryIds.contains(categoryId)
                }
            }.toList()

            requireView().findViewById<ViewPager2>(R.id.viewpager).apply {
                orientation = ViewPager2.ORIENTATION_HORIZONTAL
                isUserInputEnabled = true
                adapter = MaterialPagerAdapter(
                    this@MultipleTypeMaterialManagerFragment,
                    this@MultipleTypeMaterialManagerFragment
                )
            }

            // Built after the adapter is set, because attach needs the pager to already have an
            // adapter.
            TabLayoutMediator(
                requireView().findViewById(R.id.tab_layout),
                requireView().findViewById(R.id.viewpager),
                MaterialTabConfigurator(this@MultipleTypeMaterialManagerFragment)
            ).attach()
        }

        requireView().findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            activity?.onBackPressed()
        }
    }
}
