/*
 * Feeds a ViewPager2 from a supplied list of fragments. Either constructor stores the list, and
 * the item count is its size. setFragmentList only swaps the reference and does not notify the
 * adapter.
 */
package com.sysalor.editor.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class FragmentViewPager2Adapter<F : Fragment> : FragmentStateAdapter {

    constructor(fragmentActivity: FragmentActivity, fragments: List<F>) : super(fragmentActivity) {
        this.fragments = fragments
    }

    constructor(fragment: Fragment, fragments: List<F>) : super(fragment) {
        this.fragments = fragments
    }

    private lateinit var fragments: List<F>

    override fun createFragment(position: Int): Fragment {
        // Returns the stored instance itself rather than creating one; position must lie in 0
        // until size.
        return fragments[position]
    }

    override fun getItemCount(): Int {
        return fragments.size
    }

    fun getFragmentList(): List<F> {
        return fragments
    }

    fun setFragmentList(fragments: List<F>) {
        this.fragments = fragments
    }
}
