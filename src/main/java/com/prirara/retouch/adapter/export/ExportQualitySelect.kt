/*
 * Marks an item as selected; redrawing the row is left to the caller.
 */
package com.prirara.retouch.adapter.export

import app.export.ExportQuality

internal val ExportQualitySelect: (ExportQuality) -> Unit = { it ->
    it.isSelect = true
}
