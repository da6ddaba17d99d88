/*
 * Tints the redo button white while the observed list holds at least one entry, and clears the
 * tint when the list is empty.
 */
package com.sysalor.editor.fragment.add

import android.graphics.Color
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import com.sysalor.editor.R
import kotlin.coroutines.Continuation

internal class RedoStateObserver<T>(private val fragment: AddFragment,
    continuation: Continuation<*>
) : Observer<T> {
    override fun onChanged(t: T) {

        // T must be an ArrayList at runtime, or this cast throws.
        if (((t as ArrayList<*>).size) > 0) {
            fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_redo).setColorFilter(Color.WHITE)
        } else {
            fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_redo).clearColorFilter()
        }
    }
}
