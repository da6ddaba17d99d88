package com.sysalor.editor.fragment.graffiti

import android.view.View

internal class GraffitiFragmentInitTopView1(private val fragment: GraffitiFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // The top-bar back button delegates to the fragment's own onBackPressed handling.
        fragment.onBackPressed()
    }
}
