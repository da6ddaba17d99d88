package com.prirara.retouch;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import java.io.IOException;
import java.io.InputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host answers MediaStore.Images.Media.getBitmap with a blank 100 x 100 bitmap; a device decodes the picture
 * the uri points at, which is what the app's callers expect.
 */
@Implements(MediaStore.Images.Media.class)
public class DeviceMediaBitmap {
    @Implementation
    protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
        try (InputStream in = cr.openInputStream(url)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
