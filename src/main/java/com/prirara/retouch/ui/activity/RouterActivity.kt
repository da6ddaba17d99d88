/*
 * Routes an incoming intent by its custom_action extra and finishes itself on every path. For the
 * 打开应用 action, it just closes if is_running_foreground is true. Otherwise it launches
 * SplashActivity with only_show set to false.
 */
package com.prirara.retouch.ui.activity

import android.content.Intent
import android.os.Bundle
import com.prirara.retouch.ui.base.BaseActivity

class RouterActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent == null) {
            finish()
            return
        }

        val customAction = intent.getStringExtra("custom_action")
        // This defaults to false, so a missing flag leads to launching the splash screen.
        val isRunningForeground = intent.getBooleanExtra("is_running_foreground", false)
        when (customAction) {
            "打开应用" -> {
                if (isRunningForeground) {
                    finish()
                } else {
                    val homeIntent = Intent(this, SplashActivity::class.java)
                    homeIntent.putExtra("only_show", false)
                    startActivity(homeIntent)
                    finish()
                }
            }
            else -> finish()
        }
    }
}
