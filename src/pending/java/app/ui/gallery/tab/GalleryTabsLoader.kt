package app.ui.gallery.tab

import androidx.viewpager2.widget.ViewPager2
import app.gallery.pager.GalleryFolderPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.prirara.retouch.R
import com.prirara.retouch.ui.activity.gallery.GalleryActivity
import io.reactivex.functions.Consumer

class GalleryTabsLoader<T>(val activity: GalleryActivity) : Consumer<Any> {

  override fun accept(folderList: Any) {
    // The list is stored on the activity first, because the pager adapter and the tab labels both
    // read activity.folders.
    @Suppress("UNCHECKED_CAST")
    activity.folders = folderList as List<Nothing>
    // Init view pager
    val pager = activity.findViewById<ViewPager2>(R.id.view_pager2)
    val gfpa = GalleryFolderPagerAdapter(
        activity,
        activity.folders,
        activity.options
    )
    gfpa.setUriCallback(GalleryTabUriCallback(this))
    pager.adapter = gfpa
    // Init tab layout
    val tl = activity.findViewById<TabLayout>(R.id.tab_layout)
    val tlm = TabLayoutMediator(
        tl,
        activity.findViewById(R.id.view_pager2),
        GalleryTabConfigurator(this)
    )
    // attach() throws if the pager has no adapter, so it must come after the adapter is set.
    tlm.attach()
  }
}
