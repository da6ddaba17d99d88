/*
 * Function object that passes each selected ReplaceBgData straight to the activity's replaceBg.
 */
package com.sysalor.editor.activity

import com.sysalor.editor.bean.ReplaceBgData

class OnlineBgReplaceListener(
    private val activity: ReplaceBgActivity
) : (ReplaceBgData) -> Unit {
    override fun invoke(replaceBgData: ReplaceBgData) {
        activity.replaceBg(replaceBgData)
    }
}
