/*
 * Deletes the project-clipboard folder under the app's internal files directory through FileUtil,
 * using EditorLib's context.
 */
package com.sysalor.editor.fragment.clipboard

import com.sysalor.common.util.FileUtil
import com.sysalor.editor.EditorLib
import java.io.File

private fun ClipboardFragment.deleteProjectFolder() {
    FileUtil.deleteFile(
            EditorLib.getContext().filesDir.absolutePath + File.separator + "project-clipboard"
    )
}
