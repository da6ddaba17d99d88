/*
 * Builds a new ReplaceBgColorFragment on each call and wires it to the activity. A picked color
 * becomes a background bitmap sized to the source image, which is applied through replaceBg. A
 * panel click with a true flag hides the soft keyboard and clears focus in the online background
 * fragment.
 */
package com.sysalor.editor.activity

import com.sysalor.common.util.BitmapUtil
import com.sysalor.editor.R
import com.sysalor.editor.bean.ReplaceBgData
import com.sysalor.editor.fragment.bg.OnlineBgFragment
import com.sysalor.editor.fragment.bg.ReplaceBgColorFragment

internal class ReplaceBgActivityColorFragmentFactory(
    val activity: ReplaceBgActivity
) : () -> ReplaceBgColorFragment {
    override fun invoke(): ReplaceBgColorFragment {
        val activity = activity
        return ReplaceBgColorFragment().apply {
            setOnColorChangedListener {
                // If sourceImageSize is null, each side falls back to 1000, so the bitmap is 1000
                // by 1000.
                val sourceWidth = activity.sourceImageSize?.get(0) ?: 1000
                val sourceHeight = activity.sourceImageSize?.get(1) ?: 1000
                val bitmap = BitmapUtil.createdBitmap(
                    sourceWidth,
                    sourceHeight,
                    it
                )
                activity.replaceBg(
                    ReplaceBgData(
                        bitmap,
                        null,
                        false,
                        false
                    )
                )
            }
            onPannelClickListener = {
                if (it) {
                    activity.keyboardUtil.hideSoftKeyboard(activity)
                    // The !! throws if this fragment has no fragment manager, so this callback
                    // must run only while the fragment is attached.
                    val onlineBgFragment =
                        fragmentManager!!.findFragmentById(R.id.frag_online) as OnlineBgFragment?
                    onlineBgFragment?.clearFocus()
                }
            }
        }
    }
}
