/*
 * Link span that opens the given url and title in FestivalWebActivity and draws its text in white.
 */
package app.ui.splash

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.prirara.retouch.ui.activity.FestivalWebActivity
import com.prirara.retouch.ui.fragment.splash.GuideFragment

class WebLinkSpan(
    private val host: GuideFragment,
    private val titleName: String,
    private val url: String
) : ClickableSpan() {
    override fun onClick(widget: View) {
        // Nothing opens while the fragment is detached, since its context is then null.
        host.context?.let { FestivalWebActivity.start(it, url, titleName) }
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // -0x1 is the ARGB value 0xFFFFFFFF, opaque white; setting it after super overrides the
        // default link colour.
        ds.color = -0x1
    }
}
