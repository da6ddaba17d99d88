/*
 * Suspending callable that just returns WatermarkWrap's watermark config when invoked.
 */
package com.sysalor.editor.activity

import com.sysalor.component.service.watermark.wrap.WatermarkWrap

class EditorActivityWatermarkConfigLoader {
    suspend operator fun invoke() = WatermarkWrap.getWatermarkConfig()
}
