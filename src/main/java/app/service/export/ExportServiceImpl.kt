/*
 * Opens the export screen for an image given either as a bitmap or as a URI. The image does not go
 * in the intent. It is parked in the shared BitmapHolder.placeholderBitmap, and only the click
 * position travels as an extra. ExportActivity must therefore read the holder, and a later call
 * made before it does so overwrites the image.
 */
package app.service.export

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import app.bitmap.BitmapHolder
import com.sysalor.common.util.BitmapUtil
import com.sysalor.component.service.export.ExportService
import com.google.auto.service.AutoService
import com.prirara.retouch.ui.activity.ExportActivity

@AutoService(ExportService::class)
class ExportServiceImpl : ExportService {
    override fun exportImage(
        context: FragmentActivity?,
        clickPosition: Int,
        bitmap: Bitmap?
    ) {
        // A null context returns before the holder is touched.
        context ?: return
        BitmapHolder.placeholderBitmap = bitmap
        val intent = Intent(context, ExportActivity::class.java)
        intent.putExtra("intent_click_position", clickPosition)
        context.startActivity(intent)
    }

    override fun exportImage(
        context: FragmentActivity?,
        clickPosition: Int,
        imageUri: Uri?,
        flag: Boolean
    ) {
        context ?: return
        BitmapHolder.placeholderBitmap =
            BitmapUtil.decodeUriAndCorrectDirection(context, imageUri)
        val intent = Intent(context, ExportActivity::class.java)
        intent.putExtra("intent_click_position", clickPosition)
        context.startActivity(intent)
    }
}
