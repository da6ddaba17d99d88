/*
 * Supplies one GalleryImageFragment page per GalleryFolder for a ViewPager2. Each page gets the
 * folder's relativePath under "folder_name" and the shared options under "gallery_options" as
 * arguments.
 */
package app.gallery.pager

import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.prirara.retouch.bean.gallery.GalleryFolder
import com.prirara.retouch.bean.gallery.GalleryOptions
import com.prirara.retouch.ui.fragment.gallery.GalleryImageFragment

class GalleryFolderPagerAdapter(
    fragmentActivity: FragmentActivity,
    private val fragmentsTitles: List<GalleryFolder>,
    private val galleryOptions: GalleryOptions
) : FragmentStateAdapter(fragmentActivity) {

    var uriCallback: ((Uri) -> Unit)? = null

    override fun createFragment(position: Int): Fragment {
        val fragment = GalleryImageFragment()
        val bundle = Bundle()
        bundle.putString("folder_name", fragmentsTitles[position].relativePath)
        bundle.putSerializable("gallery_options", galleryOptions)
        fragment.arguments = bundle
        // uriCallback is read only here, so set it before pages are created; pages built earlier
        // keep the old value.
        fragment.imageSelectListener = uriCallback
        return fragment
    }

    /**
     * The page count tracks the list passed in at construction.
     */
    override fun getItemCount() = fragmentsTitles.size
}
