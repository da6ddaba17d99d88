/*
 * Starts the fragment's export on every click, with no touch or double-click guard.
 */
package com.sysalor.editor.fragment.clipboard

import android.view.View

class ExportClickListener(private val fragment: ClipboardFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.export()
    }
}
