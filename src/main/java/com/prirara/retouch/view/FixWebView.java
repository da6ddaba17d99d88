package com.prirara.retouch.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that, below API 23, is built with a default-configuration context instead of the
 * caller's.
 */
public class FixWebView extends WebView {

    public FixWebView(Context context, AttributeSet attrs) {

        // Below API 23 the WebView gets a context with a default configuration
        super(Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? context.createConfigurationContext(new Configuration()) : context, attrs);

    }

}
