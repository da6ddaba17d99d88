/*
 * Reapplies the app's language setting to the application instance when released.
 */
package app.language

import app.ad.listener.Releasable
import com.sysalor.common.util.LanguageUtil
import com.prirara.retouch.App

class LanguageUpdater : Releasable {
    override fun release() {
        LanguageUtil.updateApplicationLanguage(App.getInstance())
    }
}
