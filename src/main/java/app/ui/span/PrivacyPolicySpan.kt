/*
 * Span that only restyles text, using the accent color and no underline from the dialog's context;
 * onClick does nothing. requireContext throws if the dialog is detached while drawing.
 */
package app.ui.span

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.sysalor.common.R
import com.prirara.retouch.ui.dialog.PrivacyPolicyDialog

class PrivacyPolicySpan(private val dialog: PrivacyPolicyDialog) : ClickableSpan() {

  override fun updateDrawState(ds: TextPaint) {
    super.updateDrawState(ds)
    with(dialog) {
      ds.color = ContextCompat.getColor(requireContext(), R.color.colorAccent)
      ds.isUnderlineText = false
    }
  }

  override fun onClick(widget: View) {
    // Only styles the text; clicks are ignored.
  }
}
