/*
 * Declares the callbacks a face-effect implementation must provide. A filter or sticker is chosen
 * by name, and each other adjustment is passed as a single Float level or intensity. The hair call
 * takes two float arrays plus a strength, and setStyle receives a whole FaceParams at once. Only
 * signatures are shown, so implementers set the value ranges.
 */
package com.brarazo.gles.face

import com.brarazo.gles.params.FaceParams

interface FaceInterface {
    fun onFilterNameSelected(name: String)
    fun onFilterLevelSelected(level: Float)
    fun onRedLevelSelected(level: Float)
    fun onSharpenLevelSelected(level: Float)
    fun onToothWhitenSelected(level: Float)
    fun onBlurLevelSelected(level: Float)
    fun onColorLevelSelected(level: Float)

    fun onStickerSelected(name: String)

    fun onEyeEnlargeSelected(level: Float)
    fun onCheekThinningSelected(level: Float)
    fun onCheekNarrowSelected(level: Float)
    fun onCheekSmallSelected(level: Float)
    fun onCheekVSelected(level: Float)
    fun onEyeCircleSelected(level: Float)
    fun onEyeBrightSelected(level: Float)
    fun onIntensityForeheadSelected(level:Float)
    fun onIntensityNoseSelected(level:Float)
    fun onIntensityMouthSelected(level:Float)
    fun onIntensityChinSelected(level:Float)

    fun onHairStrengthSelectedLABS(data: FloatArray, avg: FloatArray, strength: Float)
    /**
     * Takes every setting in one FaceParams object instead of one call per adjustment.
     */
    fun setStyle(data: FaceParams)


    /**
     * setEyeRotateIntensity 眼睛旋转
     * setPhiltrumIntensity 人中
     * setRemoveNasolabialFoldsStrength 去鼻唇沟
     * setLowerJawIntensity 下颌骨
     * setCheekbonesIntensity 颧骨
     */
    fun setEyeRotateIntensity(eyeRotate:Float)
    fun setLongNoseIntensity(longNose:Float)
    fun setSmileIntensity(smile:Float)
    fun setEyeSpaceIntensity(eyeSpace:Float)
    fun setRemoveNasolabialFoldsStrength(nasolabialFolds:Float)
    fun setPhiltrumIntensity(philtrum:Float)
    fun setRemovePouchStrength(removePouch:Float)
    fun setLowerJawIntensity(lowerJaw:Float)
    fun setCheekbonesIntensity(cheekbones:Float)
}
