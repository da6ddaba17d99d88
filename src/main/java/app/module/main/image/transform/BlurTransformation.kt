package app.module.main.image.transform

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import jp.wasabeef.glide.transformations.internal.FastBlur
import java.security.MessageDigest

/**
 * Glide transformation that blurs the image with the given radius (in pixels, at least 1). The
 * context is taken to match the callers; the blur needs none.
 */
class BlurTransformation(context: Context, private val radius: Float) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val source = toTransform.copy(toTransform.config ?: Bitmap.Config.ARGB_8888, true)
        return FastBlur.blur(source, radius.toInt().coerceAtLeast(1), true)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update((ID + radius).toByteArray(CHARSET))
    }

    override fun equals(other: Any?): Boolean = other is BlurTransformation && other.radius == radius

    override fun hashCode(): Int = ID.hashCode() + (radius * 1000).toInt()

    private companion object {
        const val ID = "app.module.main.image.transform.BlurTransformation."
    }
}
