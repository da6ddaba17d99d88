/*
 * Turns a template's data.json object into TemplateData holding concrete layer subclasses. For
 * each element of the layerData array it reads the integer layerType and parses the element with a
 * fresh Gson into the matching LayerData subclass. It then prefixes rootPath to the relative
 * resource paths written by Template.saveToFile. Unknown types become a plain LayerData, so the
 * result has one entry per array element, in order.
 */
package com.sysalor.editor.view.editor.typeadapter

import com.sysalor.editor.view.editor.layer.Layer
import com.sysalor.editor.view.editor.layer.data.BackgroundLayerData
import com.sysalor.editor.view.editor.layer.data.ImageLayerData
import com.sysalor.editor.view.editor.layer.data.LayerData
import com.sysalor.editor.view.editor.layer.data.NinePatchLayerData
import com.sysalor.editor.view.editor.layer.data.TextLayerData
import com.sysalor.editor.view.editor.template.text.TemplateData
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.io.File
import java.lang.reflect.Type
import java.util.ArrayList

class TemplateDeserializer(var rootPath: String) : JsonDeserializer<TemplateData> {
    companion object {
        /**
         * Must equal TemplateData's property name, which plain Gson uses as the JSON key when
         * Template.saveToFile writes the file.
         */
        const val FIELD_NAME_LAYER_DATA = "layerData"
        const val FIELD_NAME_LAYER_TYPE = "layerType"
    }

    override fun deserialize(
        element: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): TemplateData {
        val layerData = arrayListOf<LayerData>()
        val data = TemplateData(layerData)
        val jsonObject = element.asJsonObject
        // A missing layerData key makes get return null and the next line throw; Template's parse
        // methods catch that and return an empty list.
        val layerDataArray = jsonObject.get(FIELD_NAME_LAYER_DATA)
        val layerDataJsonArray = layerDataArray.asJsonArray
        layerDataJsonArray.forEach {
            val layerJsonObject = it.asJsonObject
            val layerType =
                layerJsonObject[FIELD_NAME_LAYER_TYPE].asInt
            val layer = when (layerType) {
                // 图片图层
                Layer.TYPE_IMAGE -> {
                    // A fresh Gson without this deserializer parses the single element, so this
                    // method is not re-entered for nested data.
                    val imageData = Gson().fromJson(layerJsonObject, ImageLayerData::class.java)
                    imageData.bitmap =
                        rootPath + File.separator + imageData.bitmap
                    imageData
                }
                // 文字图层
                Layer.TYPE_TEXT -> {
                    val layer =
                        Gson().fromJson(layerJsonObject, TextLayerData::class.java)
                    val maskBitmap = rootPath + File.separator + layer.maskBitmap
                    val typefacePath = rootPath + File.separator + layer.typefaceFData.resourcePath
                    layer.typefaceFData.resourcePath = typefacePath
                    // Forced to 1 because saveToFile copies fonts into the layer folder, so the
                    // resolved path points into the template folder even for fonts that came from
                    // assets.
                    layer.typefaceFData.resourceType = 1
                    layer.maskBitmap = maskBitmap
                    layer
                }
                // 背景图层
                Layer.TYPE_BACKGROUND -> {
                    // Background layers resolve both sourceBitmap and bitmap; image and nine-patch
                    // layers resolve only bitmap, and text layers only mask and typeface.
                    val layer = Gson().fromJson(layerJsonObject, BackgroundLayerData::class.java)

                    val sourceBitmap =
                        rootPath + File.separator + layer.sourceBitmap
                    val bitmap = rootPath + File.separator + layer.bitmap
                    layer.sourceBitmap = sourceBitmap
                    layer.bitmap = bitmap

                    layer
                }
                // 九宫格边框图层
                Layer.TYPE_NINEPATCH -> {
                    val ninePatchLayerData =
                        Gson().fromJson(layerJsonObject, NinePatchLayerData::class.java)
                    ninePatchLayerData.bitmap = rootPath + File.separator + ninePatchLayerData.bitmap
                    ninePatchLayerData
                }
                else -> {
                    // A placeholder for unknown types keeps list positions matching the JSON
                    // array.
                    LayerData()
                }
            }
            layerData.add(layer)
        }
        return data
    }
}
