package app.bitmap

import android.graphics.Bitmap

/**
 * Hands bitmaps from one screen to the next without putting them in an intent.
 */
object BitmapHolder {
    /**
     * The image the export screen shows and saves; set before the export screen starts.
     */
    @JvmStatic
    var placeholderBitmap: Bitmap? = null

    /**
     * The image decoded from the gallery pick that is about to be edited.
     */
    @JvmStatic
    var cachedBitmap: Bitmap? = null
}
