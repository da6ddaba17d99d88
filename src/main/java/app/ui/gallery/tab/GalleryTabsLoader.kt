/*
 * Receives the loaded folder list and stores it on the activity. It then gives the ViewPager2 a
 * folder pager adapter and attaches a TabLayoutMediator whose tab titles are read back from
 * activity.folders.
 */
package app.ui.gallery.tab

import androidx.viewpager2.widget.ViewPager2
import app.gallery.pager.GalleryFolderPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.prirara.retouch.R
import com.prirara.retouch.bean.gallery.GalleryFolder
import com.prirara.retouch.ui.activity.gallery.GalleryActivity
import com.prirara.retouch.ui.activity.gallery.GalleryImageSelectListener
import io.reactivex.functions.Consumer

class GalleryTabsLoader(val activity: GalleryActivity) : Consumer<List<GalleryFolder>> {

  override fun accept(folderList: List<GalleryFolder>) {
    // This must be set first, because both the adapter below and GalleryTabConfigurator read
    // activity.folders.
    activity.folders = folderList.toMutableList()
    // Init view pager
    val pager = activity.findViewById<ViewPager2>(R.id.view_pager2)
    val pagerAdapter = GalleryFolderPagerAdapter(
        activity,
        activity.folders,
        activity.options
    )
    pagerAdapter.uriCallback = GalleryImageSelectListener(this)
    pager.adapter = pagerAdapter
    // Init tab layout
    val tabLayout = activity.findViewById<TabLayout>(R.id.tab_layout)
    val tabLayoutMediator = TabLayoutMediator(
        tabLayout,
        activity.findViewById(R.id.view_pager2),
        GalleryTabConfigurator(this)
    )
    // attach() must follow the assignment of pager.adapter, because TabLayoutMediator throws if
    // the ViewPager2 has no adapter.
    tabLayoutMediator.attach()
  }
}
