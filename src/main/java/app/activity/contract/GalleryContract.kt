/*
 * Opens GalleryActivity with the given GalleryOptions under the extra key "extra_gallery_options"
 * and returns the Uri that the gallery sends back.
 */
package app.activity.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract
import com.prirara.retouch.bean.gallery.GalleryOptions
import com.prirara.retouch.ui.activity.gallery.GalleryActivity

class GalleryContract : ActivityResultContract<GalleryOptions, Uri?>() {
    override fun createIntent(
        context: Context,
        input: GalleryOptions
    ): Intent {
        return Intent(context, GalleryActivity::class.java).apply {
            putExtra("extra_gallery_options", input)
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
        // The result is null unless the result code is RESULT_OK and the returned intent has data,
        // so a cancelled pick yields null.
        return intent?.data.takeIf {
            resultCode == Activity.RESULT_OK && it != null
        }
    }
}
