/*
 * Shows a web page under a title bar. start() packs the URL and title into Intent extras, and
 * onCreate reads them back, configures the WebView and loads the page.
 */
package com.prirara.retouch.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.touchretouch.remove.photoretouch.retouch.R
import kotlinx.android.synthetic.main.activity_festival_web.*

class FestivalWebActivity : AppCompatActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context, url: String, title: String) {
            val intent = Intent(context, FestivalWebActivity::class.java)
            // These keys must match the ones onCreate reads.
            intent.putExtra("URL", url)
            intent.putExtra("TITLE", title)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_festival_web)
        tv_title.text = intent.getStringExtra("TITLE")
        webView.settings.also {
            it.javaScriptEnabled = true
            // Together with loadWithOverviewMode, this fits wide pages to the screen width.
            it.useWideViewPort = true
            it.loadWithOverviewMode = true
            it.displayZoomControls = false
            it.allowFileAccess = false
            it.javaScriptCanOpenWindowsAutomatically = true
            it.loadsImagesAutomatically = true
            it.defaultTextEncodingName = "utf-8"
            it.domStorageEnabled = true
            it.setAppCacheEnabled(false)
        }
        // A missing URL extra loads an empty string rather than passing null.
        webView.loadUrl(intent.getStringExtra("URL") ?: "")
        // The back icon only closes this activity.
        iv_back.setOnClickListener { finish() }
    }

}
