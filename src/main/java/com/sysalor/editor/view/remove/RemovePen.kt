package com.sysalor.editor.view.remove

/**
 * The tool a RemoveView draws with; each pen has its own bound touch detector.
 */
enum class RemovePen {
    /** Marks the area to remove. */
    BRUSH,

    /** Clone stamp: copies from a source spot. */
    COPY,

    /** Takes back brush marks. */
    ERASER,

    /** Erases the result back to the original image. */
    ERASE,

    /** Taps single blemishes away. */
    BLEMISH_BRUSH,

    /** Paints over the image. */
    PAINT,

    /** Automatic (detected) selection. */
    SMART,

    /** No pen: touches only move and zoom. */
    NO
}
