package app.ui.span

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.sysalor.common.R
import com.prirara.retouch.ui.activity.FestivalWebActivity
import com.prirara.retouch.ui.dialog.PrivacyPolicyDialog

class PrivacyPolicySpan(
  private val dialog: PrivacyPolicyDialog,
  private val title: String,
  private val url: String
) : ClickableSpan() {

  override fun updateDrawState(ds: TextPaint) {
    super.updateDrawState(ds)
    // Same accent, no-underline style as LinkClickableSpan. requireContext throws if the dialog
    // has no context.
    with(dialog) {
      ds.color = ContextCompat.getColor(requireContext(), R.color.colorAccent)
      ds.isUnderlineText = false
    }
  }

  override fun onClick(widget: View) {
    // Opens the page at url in the web screen, titled title.
    with(dialog) {
      FestivalWebActivity.start(requireContext(), url, title)
    }
  }
}
