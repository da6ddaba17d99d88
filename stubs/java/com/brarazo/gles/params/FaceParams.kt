// Stand-in for the GL image library (com.brarazo.gles, not served): FaceParams, on the CPU, for the project's callers.
package com.brarazo.gles.params

import java.io.Serializable

/**
 * The face beauty settings of an edit: the filter and sticker names and one level per face control
 * of FaceInterface (0 = off). FaceInterface.setStyle applies a whole instance at once.
 */
class FaceParams : Serializable {
    var filterName: String = ""
    var stickerName: String = ParamsConstants.DEFAULT_PATH_STICKER
    /** filter strength */
    var filterLevel = 0f
    /** ruddiness */
    var redLevel = 0f
    /** sharpening */
    var sharpenLevel = 0f
    /** tooth whitening */
    var toothWhiten = 0f
    /** skin smoothing */
    var blurLevel = 0f
    /** skin whitening */
    var colorLevel = 0f
    /** eye enlarging */
    var eyeEnlarge = 0f
    /** cheek thinning */
    var cheekThinning = 0f
    /** cheek narrowing */
    var cheekNarrow = 0f
    /** small face */
    var cheekSmall = 0f
    /** V face */
    var cheekV = 0f
    /** dark circles removal */
    var eyeCircle = 0f
    /** eye brightening */
    var eyeBright = 0f
    /** forehead */
    var intensityForehead = 0f
    /** nose */
    var intensityNose = 0f
    /** mouth */
    var intensityMouth = 0f
    /** chin */
    var intensityChin = 0f
    /** eye rotation */
    var eyeRotate = 0f
    /** nose length */
    var longNose = 0f
    /** smile */
    var smile = 0f
    /** eye spacing */
    var eyeSpace = 0f
    /** nasolabial folds removal */
    var removeNasolabialFolds = 0f
    /** philtrum */
    var philtrum = 0f
    /** eye bag removal */
    var removePouch = 0f
    /** lower jaw */
    var lowerJaw = 0f
    /** cheekbones */
    var cheekbones = 0f

    override fun equals(other: Any?): Boolean {
        if (FaceParams::class.java != other?.javaClass) return false
        other as FaceParams
        if (filterName != other.filterName) return false
        if (stickerName != other.stickerName) return false
        if (filterLevel != other.filterLevel) return false
        if (redLevel != other.redLevel) return false
        if (sharpenLevel != other.sharpenLevel) return false
        if (toothWhiten != other.toothWhiten) return false
        if (blurLevel != other.blurLevel) return false
        if (colorLevel != other.colorLevel) return false
        if (eyeEnlarge != other.eyeEnlarge) return false
        if (cheekThinning != other.cheekThinning) return false
        if (cheekNarrow != other.cheekNarrow) return false
        if (cheekSmall != other.cheekSmall) return false
        if (cheekV != other.cheekV) return false
        if (eyeCircle != other.eyeCircle) return false
        if (eyeBright != other.eyeBright) return false
        if (intensityForehead != other.intensityForehead) return false
        if (intensityNose != other.intensityNose) return false
        if (intensityMouth != other.intensityMouth) return false
        if (intensityChin != other.intensityChin) return false
        if (eyeRotate != other.eyeRotate) return false
        if (longNose != other.longNose) return false
        if (smile != other.smile) return false
        if (eyeSpace != other.eyeSpace) return false
        if (removeNasolabialFolds != other.removeNasolabialFolds) return false
        if (philtrum != other.philtrum) return false
        if (removePouch != other.removePouch) return false
        if (lowerJaw != other.lowerJaw) return false
        if (cheekbones != other.cheekbones) return false
        return true
    }

    override fun hashCode(): Int {
        var result = filterName.hashCode()
        result = 31 * result + stickerName.hashCode()
        result = 31 * result + filterLevel.hashCode()
        result = 31 * result + redLevel.hashCode()
        result = 31 * result + sharpenLevel.hashCode()
        result = 31 * result + toothWhiten.hashCode()
        result = 31 * result + blurLevel.hashCode()
        result = 31 * result + colorLevel.hashCode()
        result = 31 * result + eyeEnlarge.hashCode()
        result = 31 * result + cheekThinning.hashCode()
        result = 31 * result + cheekNarrow.hashCode()
        result = 31 * result + cheekSmall.hashCode()
        result = 31 * result + cheekV.hashCode()
        result = 31 * result + eyeCircle.hashCode()
        result = 31 * result + eyeBright.hashCode()
        result = 31 * result + intensityForehead.hashCode()
        result = 31 * result + intensityNose.hashCode()
        result = 31 * result + intensityMouth.hashCode()
        result = 31 * result + intensityChin.hashCode()
        result = 31 * result + eyeRotate.hashCode()
        result = 31 * result + longNose.hashCode()
        result = 31 * result + smile.hashCode()
        result = 31 * result + eyeSpace.hashCode()
        result = 31 * result + removeNasolabialFolds.hashCode()
        result = 31 * result + philtrum.hashCode()
        result = 31 * result + removePouch.hashCode()
        result = 31 * result + lowerJaw.hashCode()
        result = 31 * result + cheekbones.hashCode()
        return result
    }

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
