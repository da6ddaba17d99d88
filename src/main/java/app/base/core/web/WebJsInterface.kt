package app.base.core.web

import android.app.Activity

/**
 * Object the feedback page reaches as "android". It keeps the hosting activity; no page calls into
 * it are known.
 */
class WebJsInterface(val activity: Activity)
