/*
 * Handles a failed cutout from CutoutAction's stream by resetting iv_auto to the e_de_auto_matic
 * drawable and hiding the loading view that was shown when the cutout started.
 */
package com.sysalor.editor.fragment.add

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.sysalor.editor.R
import io.reactivex.functions.Consumer

internal class CutoutErrorConsumer(private val fragment: AddFragment) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_auto).setImageResource(
            R.drawable.e_de_auto_matic
        )
        val viewLoading = fragment.requireView().findViewById<View>(R.id.view_loading)
        viewLoading?.visibility = View.GONE
    }
}
