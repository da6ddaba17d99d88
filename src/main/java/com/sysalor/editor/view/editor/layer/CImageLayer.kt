package com.sysalor.editor.view.editor.layer

/**
 * The collage (clipboard screen) image layer is the ImageLayer: same constructor, init(index),
 * bgColor, bgBitmap, cornerRadius and margin.
 */
typealias CImageLayer = ImageLayer
