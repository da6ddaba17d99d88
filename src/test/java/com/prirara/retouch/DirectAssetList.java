package com.prirara.retouch;

import android.content.res.AssetManager;
import java.util.Arrays;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * The host's asset listing names every file further down a folder too ("01/cd.webp" beside "01");
 * a device lists a folder's own entries only, which is what the app's lists expect.
 */
@Implements(value = AssetManager.class, isInAndroidSdk = false)
public class DirectAssetList extends ShadowArscAssetManager14 {
    @Implementation(minSdk = 28)
    protected static String[] nativeList(long ptr, String path) throws java.io.IOException {
        String[] all = ShadowArscAssetManager14.nativeList(ptr, path);
        return all == null ? null : Arrays.stream(all).filter(s -> !s.contains("/")).toArray(String[]::new);
    }
}
