/*
 * Click handler that selects sub-mode 2 and its icon, then closes the option popup. Unlike the
 * other option handlers, it leaves the seek bar as it is.
 */
package com.sysalor.editor.fragment.blur

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.sysalor.editor.R

class OffsetOptionListener(private val fragment: BlurFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.subMode = 2

        fragment.view?.findViewById<AppCompatImageView>(R.id.iv_op_icon)?.setImageResource(R.drawable.e_ic_pop_offset)

        fragment.optWindow?.dismiss()
    }
}
