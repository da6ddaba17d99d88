package app.export

/**
 * One row of the export quality list: its label, whether it needs pro, and whether it is chosen.
 */
data class ExportQuality(
    var qualityText: String = "",
    var pro: Boolean = false,
    var isSelect: Boolean = false
)
