/*
 * Hands the context to the editor module as one app start step.
 */
package app.init

import android.content.Context
import com.sysalor.editor.EditorLib

/** The editor module's context. */
class EditorInit : SdkInit {
    override fun init(context: Context) {
        EditorLib.init(context)
    }
}
