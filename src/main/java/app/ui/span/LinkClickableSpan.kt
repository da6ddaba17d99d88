/*
 * Clickable text span that opens FestivalWebActivity with its url and title, and draws the text in
 * the accent color with no underline. Both need the fragment attached, because requireContext
 * throws otherwise.
 */
package app.ui.span

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.sysalor.common.R
import com.prirara.retouch.ui.activity.FestivalWebActivity

class LinkClickableSpan(
  private val dialog: Fragment,
  private val url: String,
  private val title: String
) : ClickableSpan() {

  override fun onClick(widget: View) {
    with(dialog) {
      FestivalWebActivity.start(requireContext(), url, title)
    }
  }

  override fun updateDrawState(ds: TextPaint) {
    super.updateDrawState(ds)
    with(dialog) {
      ds.color = ContextCompat.getColor(requireContext(), R.color.colorAccent)
      ds.isUnderlineText = false
    }
  }
}
