/*
 * Tints the undo button white only when the observed list has more than one entry. With zero or
 * one entry, it clears the tint.
 */
package com.sysalor.editor.fragment.add

import android.graphics.Color
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import com.sysalor.editor.R
import kotlin.coroutines.Continuation

internal class UndoStateObserver<T>(private val fragment: AddFragment,
    continuation: Continuation<*>
) : Observer<T> {
    override fun onChanged(t: T) {

        // The threshold here is 1, not 0 as for redo, so a list of size 1 leaves undo untinted
        // while redo would be tinted.
        if (((t as ArrayList<*>).size) > 1) {
            fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_undo).setColorFilter(Color.WHITE)
        } else {
            fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_undo).clearColorFilter()
        }
    }
}
