/*
 * Process-wide singleton holding one nullable adjustment parameter set that any caller can share.
 */
package com.sysalor.editor.cache

import com.sysalor.editor.view.editor.params.AdjustParams

object ParamsCache {

    var adjustParams: AdjustParams? = null
}
