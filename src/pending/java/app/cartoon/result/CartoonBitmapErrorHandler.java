/*
 * Its apply casts the argument to Throwable, passes it with the stored bitmap to
 * ServiceCartoonRepository.checkBitmapOnError, then returns the bitmap; a non-Throwable argument
 * throws ClassCastException.
 */
package app.cartoon.result;

import android.graphics.Bitmap;

import com.sysalor.aiservice.repository.cartoon.ServiceCartoonRepository;

import q.a.b0.h;

@SuppressWarnings("Convert2Lambda")
public final class CartoonBitmapErrorHandler implements h {

	public final Bitmap bitmap;

	public CartoonBitmapErrorHandler(Bitmap bitmap) { this.bitmap = bitmap; }

	@Override
	public final Object apply(Object t) throws Exception {
		ServiceCartoonRepository.checkBitmapOnError(bitmap, (Throwable) t);
		return bitmap;
	}
}
