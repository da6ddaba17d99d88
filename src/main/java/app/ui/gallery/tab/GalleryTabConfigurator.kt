package app.ui.gallery.tab

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/*
 * Strategy that sets each tab's text to the name of its folder.
 */
class GalleryTabConfigurator(private val loader: GalleryTabsLoader) :
  TabLayoutMediator.TabConfigurationStrategy {

  override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
    // The position indexes activity.folders, so the tab count must match that list's size.
    tab.text = loader.activity.folders[position].name
  }
}
