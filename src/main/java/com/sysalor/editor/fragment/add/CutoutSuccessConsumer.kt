/*
 * Receives the cutout bitmap on the main thread and passes it to auto on the layer at index 1. It
 * then resets iv_auto to the e_de_auto_matic drawable and hides the loading view.
 */
package com.sysalor.editor.fragment.add

import android.graphics.Bitmap
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.sysalor.editor.R
import io.reactivex.functions.Consumer

internal class CutoutSuccessConsumer(private val fragment: AddFragment) : Consumer<Bitmap?> {
    override fun accept(bitmap: Bitmap?) {
        fragment.editorView?.layers?.get(1)?.auto(bitmap!!)
        fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_auto).setImageResource(
            R.drawable.e_de_auto_matic
        )
        val viewLoading = fragment.requireView().findViewById<View>(R.id.view_loading)
        viewLoading?.visibility = View.GONE
    }
}
