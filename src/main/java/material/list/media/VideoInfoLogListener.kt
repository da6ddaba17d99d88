/*
 * Logs each MediaPlayer info code and returns true, reporting the info as handled.
 */
package material.list.media

import android.media.MediaPlayer
import com.sysalor.material.util.log

object VideoInfoLogListener : MediaPlayer.OnInfoListener {
    override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        log("视频", what.toString())
        return true
    }
}
