package app.init

import android.content.Context
import com.brarazo.gles.GLLib

/** The GL image library: loads its native part and keeps the context. */
class GlInit : SdkInit {
    override fun init(context: Context) {
        GLLib.init(context)
    }
}
