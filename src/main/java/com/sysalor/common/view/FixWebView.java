/*
 * Creates a WebView whose context first passes through createCompatContext. Below API 23 that
 * context is replaced by one built from an empty Configuration, and from API 23 on it is used
 * unchanged; every constructor applies the same conversion.
 */
package com.sysalor.common.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class FixWebView extends WebView {

    public FixWebView(Context context) {
        super(createCompatContext(context));
    }

    public static Context createCompatContext(Context context) {
        // createConfigurationContext returns a new context whose resources reflect the given
        // Configuration, leaving the passed context unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return context.createConfigurationContext(new Configuration());
        } else {
            return context;
        }
    }

    public FixWebView(Context context, AttributeSet attrs) {
        super(createCompatContext(context), attrs);
    }

    public FixWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(createCompatContext(context), attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FixWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(createCompatContext(context), attrs, defStyleAttr, defStyleRes);
    }
}
