package app.ui.dialog.privacy.span

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.prirara.retouch.ui.activity.FestivalWebActivity
import com.prirara.retouch.ui.dialog.PrivacyAgreementDialog

/**
 * Link in the privacy agreement text: opens the page at url in the web screen, titled title.
 * The colour comes from the ForegroundColorSpan set on the same range; no underline is drawn.
 */
class LinkSpan(
    private val dialog: PrivacyAgreementDialog,
    private val title: String,
    private val url: String
) : ClickableSpan() {

    override fun onClick(widget: View) {
        // A detached dialog has no context, and the click does nothing.
        dialog.context?.let { FestivalWebActivity.start(it, url, title) }
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
    }
}
