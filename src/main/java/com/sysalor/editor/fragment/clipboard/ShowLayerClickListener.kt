/*
 * On click, shows the layer only when currentFun is 3, then resets the function state in every
 * case.
 */
package com.sysalor.editor.fragment.clipboard

import android.view.View

class ShowLayerClickListener(private val fragment: ClipboardFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (fragment.currentFun == 3) {
            fragment.showLayer()
        }

        fragment.resetFunState()
    }
}
