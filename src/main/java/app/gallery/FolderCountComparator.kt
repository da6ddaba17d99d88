/*
 * Supplies the ordering FolderLoader uses for its folder list, through one shared instance.
 */
package app.gallery

import com.prirara.retouch.bean.gallery.GalleryFolder
import java.util.Comparator

/**
 * Sorts folders by image count, largest first.
 */
class FolderCountComparator : Comparator<GalleryFolder> {
    companion object {
        val instance = FolderCountComparator()
    }

    override fun compare(first: GalleryFolder?, second: GalleryFolder?): Int {
        // Subtracting the first count from the second puts larger counts first; both arguments
        // must be non-null or this throws.
        return second!!.count - first!!.count
    }
}
