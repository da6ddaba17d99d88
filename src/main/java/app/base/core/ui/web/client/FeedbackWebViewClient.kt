package app.base.core.ui.web.client

import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.prirara.retouch.ui.activity.settings.FeedbackWebActivity

/**
 * Keeps the feedback page inside the web view, and shows the activity's offline panel when the
 * page itself fails to load (failed sub-resources are ignored).
 */
class FeedbackWebViewClient(private val activity: FeedbackWebActivity) : WebViewClient() {

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        if (request?.isForMainFrame == true) {
            activity.clNoNet?.visibility = View.VISIBLE
        }
    }
}
