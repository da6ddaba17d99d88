package com.sysalor.material.util

import android.content.Context
import android.widget.Toast

/**
 * Shows [text] as a short toast.
 */
fun toast(context: Context, text: String) {
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}
