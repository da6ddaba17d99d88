package com.sysalor.editor.view.doodle.data

/**
 * Brush settings of the cut-out screen per tool, stored as JSON between sessions. Sizes and
 * offsets are in screen pixels (seek bar units); restoreAlpha is 0..255.
 */
class DoodleSize {
    var brushSize = 40f
    var brushOffset = 0f
    var magicRefineSize = 40f
    var magicRefineOffset = 0f
    var eraserSize = 40f
    var eraserFeather = 0f
    var eraserOffset = 0f
    var restoreSize = 40f
    var restoreOffset = 0f
    var restoreAlpha = 255f
    var smartEraserSize = 70f
    var smartEraserOffset = 0f
    var smartEraserTolerance = 70f
    var smartEraserBrushSize = 100f
}
