package com.prirara.retouch.ui.dialog

import android.content.ActivityNotFoundException
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.touchretouch.remove.photoretouch.retouch.R

/**
 * Buttons of the share sheet, by index: 0 Facebook, 1 Instagram, 2 any app, 3 cancel. The text
 * shown in the sheet is what gets shared. The sheet is closed in every case.
 */
class ShareClickListener(private val index: Int, private val dialog: ShareBottomDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        val targetPackage = when (index) {
            0 -> "com.facebook.katana"
            1 -> "com.instagram.android"
            2 -> null
            else -> {
                dialog.dismiss()
                return
            }
        }
        val context = dialog.context ?: return
        val text = dialog.view?.findViewById<TextView>(R.id.tv_share)?.text?.toString().orEmpty()
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            if (targetPackage != null) {
                // The chosen app may not be installed; the chooser below is used then.
                context.startActivity(Intent(send).setPackage(targetPackage))
            } else {
                context.startActivity(Intent.createChooser(send, "").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent.createChooser(send, "").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        dialog.dismiss()
    }
}
