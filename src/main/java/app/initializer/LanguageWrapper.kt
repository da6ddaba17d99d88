/*
 * Adapts AppContextHandler to LanguageServiceWrap, passing both the base-context wrap and
 * app-context changes straight through.
 */
package app.initializer

import android.content.Context
import com.sysalor.component.service.language.wrap.LanguageServiceWrap
import material.context.AppContextHandler

class LanguageWrapper : AppContextHandler {
    override fun attachBaseContext(context: Context): Context {
        return LanguageServiceWrap.attachBaseContext(context)
    }

    override fun changeAppContext(context: Context) {
        LanguageServiceWrap.changeAppContext(context)
    }
}
