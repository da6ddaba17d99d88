/*
 * Selects offset as the mask option and swaps the option icon; unlike size, feather and alpha, it
 * leaves the seek bar unchanged before closing the popup.
 */
package com.sysalor.editor.fragment.add

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.sysalor.editor.R

class OffsetOptionClickListener(private val hostFragment: AddFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        hostFragment.maskOption = 2

        hostFragment.view?.findViewById<AppCompatImageView>(R.id.iv_op_icon)
            ?.setImageResource(R.drawable.e_ic_pop_offset)

        hostFragment.optWindow?.dismiss()
    }
}
