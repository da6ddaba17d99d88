package app.init

import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging
import com.sysalor.common.util.SPUtil

/** Push: fetches the messaging token and keeps it where BaseActivity uploads it from. */
class FirebaseInit : SdkInit {
    override fun init(context: Context) {
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
            SPUtil.setSP("sp_firebase_message_token", token)
        }
    }
}
