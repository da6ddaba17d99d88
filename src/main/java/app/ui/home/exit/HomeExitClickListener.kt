/*
 * On click, unregisters ads and runs the activity's super back-press. It then posts a shared
 * runnable that ends the process 500 ms later on the main thread.
 */
package app.ui.home.exit

import android.os.Handler
import android.os.Looper
import android.view.View
import com.sysalor.ad.AdLoad
import com.prirara.retouch.ui.activity.home.HomeActivity
import kotlin.system.exitProcess

/**
 * Click listener used for exiting the app
 */
class HomeExitClickListener(
    private val activity: HomeActivity
) : View.OnClickListener {

    class ExitRunnable : Runnable {

        override fun run() {
            exitProcess(0)
        }

        companion object {

            @JvmField
            val instance: ExitRunnable = ExitRunnable()
        }
    }

    override fun onClick(v: View?) {
        AdLoad.unregister()
        HomeActivity.callSuperOnBackPressed(activity)
        // exitProcess(0) runs half a second after the back press, on the main looper.
        Handler(Looper.getMainLooper()).postDelayed(ExitRunnable.instance, 500L)
    }
}
