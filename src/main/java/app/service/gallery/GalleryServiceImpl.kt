/*
 * Launches the gallery picker for a result and caches how many material images are saved, which
 * sets how many free materials remain. updateMaterialsCount writes that count to shared
 * preferences under semi_finished_count, and freeMaterialsCount reads it back. Before the first
 * update completes, the read sees the default 0.
 */
package app.service.gallery

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import app.gallery.GalleryDataSource
import com.sysalor.common.util.SPUtil
import com.sysalor.component.service.gallery.GalleryService
import com.google.auto.service.AutoService
import com.prirara.retouch.App
import com.prirara.retouch.bean.gallery.GalleryOptions
import com.prirara.retouch.ui.activity.gallery.GalleryActivity
import io.reactivex.disposables.Disposable
import app.rx.normalSingleSchedulers
import timber.log.Timber

@AutoService(GalleryService::class)
class GalleryServiceImpl : GalleryService {

    override fun startGallery(
        context: Activity,
        clickPosition: Int,
        canMultiSelect: Boolean,
        alreadySelectList: ArrayList<Int>?,
        requestCode: Int?
    ) {
        val intent = Intent(context, GalleryActivity::class.java)
        val config = GalleryOptions(false)
        intent.putExtra("extra_gallery_options", config)
        intent.putExtra("intent_click_position", clickPosition)
        // With no request code the result returns under 9000, as in the Fragment overload.
        context.startActivityForResult(intent, requestCode ?: 9000)
    }

    override fun startGallery(
        fragment: Fragment,
        clickPosition: Int,
        canMultiSelect: Boolean,
        alreadySelectList: ArrayList<Int>?,
        requestCode: Int?
    ) {
        val intent = Intent(fragment.context, GalleryActivity::class.java)
        val config = GalleryOptions(false)
        intent.putExtra("extra_gallery_options", config)
        intent.putExtra("intent_click_position", clickPosition)
        fragment.startActivityForResult(intent, requestCode ?: 9000)
    }

    override fun startMaterialImageSingleSelectActivity(
        activity: Activity,
        clickPosition: Int,
        enableCutout: Boolean,
        requestCode: Int
    ) {
        startGallery(activity, clickPosition, false, null, requestCode)
    }

    override fun updateMaterialsCount(): Disposable {
        // Takes one page of images from the materials folder (arguments 0 and 200) and maps it to
        // its size. singleOrError needs exactly one emission, and the returned Disposable lets the
        // caller cancel before the count is stored.
        return GalleryDataSource.getInstance()
            .queryImages(arrayOf("DCIM/RetouchLeap/Materials/"), 0, 200, *GalleryDataSource.mimeTypes)
            .map {
                it.size
            }
            .singleOrError()
            .compose(normalSingleSchedulers())
            .subscribe({
                SPUtil.setSP("semi_finished_count", it)
                Timber.tag("Gallery").e("素材已保存的数量:%s", it)
            }, {
            })
    }

    override fun freeMaterialsCount(): Int {
        if (App.instance.isVip) {
            return Int.MAX_VALUE
        }
        // Non-VIP users get 7 minus the stored count, clamped at zero: a count of 3 leaves 4, and
        // a count of 9 gives -2 and returns 0.
        val temp = 7 -
                SPUtil.getSP("semi_finished_count", 0)
        return if (temp < 0) {
            0
        } else {
            temp
        }
    }
}
