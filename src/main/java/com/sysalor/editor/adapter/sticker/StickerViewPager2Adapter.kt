/*
 * Supplies one child sticker page per tab to a ViewPager2 and chooses the fragment class from the
 * tab's stickerType. Every new fragment receives the bitmap callback that is current when it is
 * created. Item ids come from each tab bean's hashCode and are cached at construction, so
 * containsItem checks against the list as it was then.
 */
package com.sysalor.editor.adapter.sticker

import android.graphics.Bitmap
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.sysalor.editor.bean.sticker.StickerTabBean
import timber.log.Timber
import com.sysalor.editor.fragment.sticker.BaseChildStickerFragment
import com.sysalor.editor.fragment.sticker.child.EmojiStickerFragment
import com.sysalor.editor.fragment.sticker.child.GalleryStickerFragment
import com.sysalor.editor.fragment.sticker.child.MaterialStickerFragment

class StickerViewPager2Adapter(fragment: Fragment, var stickerTabList: List<StickerTabBean>) : FragmentStateAdapter(fragment) {

    /**
     * The default no-op callback means fragments created before addStickerListener is called
     * simply ignore bitmaps.
     */
    private var stickerListener: (Bitmap) -> Unit = {}

    /**
     * The ids are computed only once, so assigning a new stickerTabList later leaves this list
     * unchanged.
     */
    private val itemIds: List<Long>? = stickerTabList?.map { it.hashCode().toLong() }

    fun addStickerListener(sticker: (Bitmap) -> Unit) {
        this.stickerListener = sticker
    }

    override fun containsItem(itemId: Long): Boolean {
        return itemIds!!.contains(itemId)
    }

    override fun createFragment(position: Int): Fragment {
        Timber.tag("贴纸素材").d("createFragment:$stickerTabList")
        // Type 1 gives a gallery page and type 2 an emoji page. Type 3 and any other value give a
        // material page built from the tab bean.
        val fragment: BaseChildStickerFragment = when (stickerTabList[position].stickerType) {
            1 -> {
                GalleryStickerFragment.newInstance()
            }
            2 -> {
                EmojiStickerFragment.newInstance()
            }
            3 -> {
                MaterialStickerFragment.newInstance(stickerTabList[position])
            }
            else -> MaterialStickerFragment.newInstance(stickerTabList[position])
        }
        fragment.addStickerListener(stickerListener)
        return fragment
    }

    override fun getItemCount() = stickerTabList.size

    /**
     * This id must match the cached itemIds for containsItem to succeed. Beans with equal
     * hashCodes share an id.
     */
    override fun getItemId(position: Int) = stickerTabList[position].hashCode().toLong()
}
