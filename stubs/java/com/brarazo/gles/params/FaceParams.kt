// Stand-in for the GL image library (com.brarazo.gles, not served): FaceParams, on the CPU, for the project's callers.
package com.brarazo.gles.params

import java.io.Serializable

/**
 * The face beauty settings of an edit: the filter and sticker names and one level per face control
 * of FaceInterface (0 = off). FaceInterface.setStyle applies a whole instance at once.
 */
data class FaceParams(
    var filterName: String = "",
    var stickerName: String = ParamsConstants.DEFAULT_PATH_STICKER,
    /** filter strength */
    var filterLevel: Float = 0f,
    /** ruddiness */
    var redLevel: Float = 0f,
    /** sharpening */
    var sharpenLevel: Float = 0f,
    /** tooth whitening */
    var toothWhiten: Float = 0f,
    /** skin smoothing */
    var blurLevel: Float = 0f,
    /** skin whitening */
    var colorLevel: Float = 0f,
    /** eye enlarging */
    var eyeEnlarge: Float = 0f,
    /** cheek thinning */
    var cheekThinning: Float = 0f,
    /** cheek narrowing */
    var cheekNarrow: Float = 0f,
    /** small face */
    var cheekSmall: Float = 0f,
    /** V face */
    var cheekV: Float = 0f,
    /** dark circles removal */
    var eyeCircle: Float = 0f,
    /** eye brightening */
    var eyeBright: Float = 0f,
    /** forehead */
    var intensityForehead: Float = 0f,
    /** nose */
    var intensityNose: Float = 0f,
    /** mouth */
    var intensityMouth: Float = 0f,
    /** chin */
    var intensityChin: Float = 0f,
    /** eye rotation */
    var eyeRotate: Float = 0f,
    /** nose length */
    var longNose: Float = 0f,
    /** smile */
    var smile: Float = 0f,
    /** eye spacing */
    var eyeSpace: Float = 0f,
    /** nasolabial folds removal */
    var removeNasolabialFolds: Float = 0f,
    /** philtrum */
    var philtrum: Float = 0f,
    /** eye bag removal */
    var removePouch: Float = 0f,
    /** lower jaw */
    var lowerJaw: Float = 0f,
    /** cheekbones */
    var cheekbones: Float = 0f
) : Serializable {
    /** Copies every field into this instance. */
    fun set(faceParams: FaceParams) {
        filterName = faceParams.filterName
        stickerName = faceParams.stickerName
        filterLevel = faceParams.filterLevel
        redLevel = faceParams.redLevel
        sharpenLevel = faceParams.sharpenLevel
        toothWhiten = faceParams.toothWhiten
        blurLevel = faceParams.blurLevel
        colorLevel = faceParams.colorLevel
        eyeEnlarge = faceParams.eyeEnlarge
        cheekThinning = faceParams.cheekThinning
        cheekNarrow = faceParams.cheekNarrow
        cheekSmall = faceParams.cheekSmall
        cheekV = faceParams.cheekV
        eyeCircle = faceParams.eyeCircle
        eyeBright = faceParams.eyeBright
        intensityForehead = faceParams.intensityForehead
        intensityNose = faceParams.intensityNose
        intensityMouth = faceParams.intensityMouth
        intensityChin = faceParams.intensityChin
        eyeRotate = faceParams.eyeRotate
        longNose = faceParams.longNose
        smile = faceParams.smile
        eyeSpace = faceParams.eyeSpace
        removeNasolabialFolds = faceParams.removeNasolabialFolds
        philtrum = faceParams.philtrum
        removePouch = faceParams.removePouch
        lowerJaw = faceParams.lowerJaw
        cheekbones = faceParams.cheekbones
    }
}
