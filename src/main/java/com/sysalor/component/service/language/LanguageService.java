package com.sysalor.component.service.language;

import android.content.Context;

/** The app's language: wraps contexts in the chosen locale and tells the chosen language code. */
public interface LanguageService {
    Context attachBaseContext(Context context);

    void changeAppContext(Context context);

    String getSetLanguageCode();
}
