/*
 * Converts a saved template folder into layer data and back. Both parse methods read
 * folderName/data.json under a root and let TemplateDeserializer prefix that root onto each stored
 * relative resource path. Either method returns an empty list when deserialization fails.
 * saveToFile goes the other way: it creates rootPath/folderName with one subfolder per layer and
 * copies each text layer's font or each other layer's bitmap into it. It records paths relative to
 * rootPath, such as folderName/layerName/current.png, and writes all layer data to data.json, so a
 * later parse with the same rootPath resolves them to full paths.
 */
package com.sysalor.editor.view.editor.template

import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.FileUtil
import com.sysalor.editor.EditorLib
import com.sysalor.editor.view.editor.layer.BackgroundLayer
import com.sysalor.editor.view.editor.layer.ImageLayer
import com.sysalor.editor.view.editor.layer.Layer
import com.sysalor.editor.view.editor.layer.NinePatchLayer
import com.sysalor.editor.view.editor.layer.TextLayer
import com.sysalor.editor.view.editor.layer.data.LayerData
import com.sysalor.editor.view.editor.layer.data.TextLayerData
import com.sysalor.editor.view.editor.layer.data.TypefaceFData
import com.sysalor.editor.view.editor.template.text.TemplateData
import com.sysalor.editor.view.editor.typeadapter.TemplateDeserializer
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.File
import java.util.ArrayList

object Template {
    /**
     * 解析模板文件到图层中
     */
    fun parseAssetsTemplateToLayer(assetsRootPath: String, folderName: String): ArrayList<LayerData> {
        // The deserializer gets the same root used to locate data.json, so a stored
        // "t1/logo/current.png" comes back as assetsRootPath/t1/logo/current.png.
        val data = FileUtil.readAssetsFile(assetsRootPath + File.separator + folderName+ File.separator +"data.json").toString()
        val templateData = try {
            GsonBuilder().apply {
                registerTypeAdapter(TemplateData::class.java, TemplateDeserializer(assetsRootPath))
            }.create().fromJson(data, TemplateData::class.java)
        } catch (e: Throwable) {
            // Any Throwable during parsing, such as malformed JSON or a missing layerData array,
            // yields an empty TemplateData, so callers get an empty list instead of an exception.
            TemplateData()
        }

        return templateData.layerData
    }

    /**
     * Same flow as parseAssetsTemplateToLayer, but data.json is read through FileUtil.readJsonFile
     * under rootPath; deserialization failures also give an empty list.
     */
    fun parseToLayer(rootPath: String, folderName: String): ArrayList<LayerData> {
        val data = FileUtil.readJsonFile(rootPath + File.separator + folderName+ File.separator +"data.json")
        val templateData = try {
            GsonBuilder().apply {
                registerTypeAdapter(TemplateData::class.java, TemplateDeserializer(rootPath))
            }.create().fromJson(data, TemplateData::class.java)
        } catch (e: Throwable) {
            TemplateData()
        }

        return templateData.layerData
    }

    /**
     *
     * 保存到文件：文件夹是rootPath/folderName，
     * 每个图层文件夹以图层名命名
     * 包括：图层当前bmp,文字图层的字体资源,以及data.json
     *
     * @param rootPath 原来的根目录，比如：xxx/template
     */
    fun saveToFile(layers: ArrayList<Layer>, rootPath: String, folderName: String) {
        // Collects each layer's transformed data in the order of layers; it is serialized once
        // after the loop.
        val models = TemplateData()
        val folderPath = StringBuilder(rootPath).append(File.separator).append(folderName).toString()
        // 创建文件夹
        val folderFile = File(folderPath)
        if (!folderFile.exists()) {
            folderFile.mkdirs()
        }
        // Each layer gets a subfolder named by layerName; layers sharing a name share one folder,
        // so a later layer's files replace an earlier one's.
        layers.forEach { layer ->
            val layerPath = StringBuilder(folderPath).append(File.separator).append(layer.layerName).toString()
            val layerFile = File(layerPath)
            if (!layerFile.exists()) {
                layerFile.mkdirs()
            }
            val bitmapPath = StringBuilder(layerPath).append(File.separator).append("current.png").toString()
            val layerData = layer.transform()
            // Stored relative to rootPath, e.g. "t1/title/current.png", and TemplateDeserializer
            // prepends the root again on load.
            layerData.bitmap = StringBuilder(folderName).append(File.separator).append(layer.layerName).append(File.separator).append("current.png").toString()
            // 蒙版采用相对路径存储
            layerData.maskBitmap = folderName + File.separator + layer.layerName + File.separator + "mask.png"
            layerData.sourceBitmap = folderName + File.separator + layer.layerName + File.separator + "source.png"
            if (layer is TextLayer) {
                val relativeTypefacePath = StringBuilder(folderName).append(File.separator).append(layer.layerName).toString()
                val typefaceId = layer.typefaceData.typefaceId
                val typefacePath = layer.typefaceData.resourcePath
                // Relies on a TextLayer transforming into TextLayerData; any other result throws
                // ClassCastException here.
                val textLayerData = layerData as TextLayerData
                val typeface = if (typefacePath.isNotEmpty()) {
                    // Type 1 is a font file on disk and type 0 a path inside assets; any other
                    // type, a missing source file or an empty path stores a default TypefaceFData.
                    when (layer.typefaceData.resourceType) {
                        1 -> {
                            val srcFile = File(typefacePath)
                            if (srcFile.exists() && srcFile.isFile) {
                                FileUtil.copyFile(typefacePath, StringBuilder(layerPath).append(File.separator).append(srcFile.name).toString())
                                // Recorded as resourceType 1 because the font now sits as a file
                                // in the layer folder; the deserializer also forces type 1 on
                                // load.
                                TypefaceFData(StringBuilder(relativeTypefacePath).append(File.separator).append(srcFile.name).toString(), 1, false, typefaceId)
                            } else {
                                TypefaceFData()
                            }
                        }
                        0 -> {
                            // Takes the second path segment as the file name, e.g. "fonts/a.ttf"
                            // gives "a.ttf"; a path without "/" makes names[1] throw and aborts
                            // the whole save.
                            val names = typefacePath.split("/")
                            val name = names[1]
                            FileUtil.copyAssetsFile(EditorLib.getContext(), typefacePath, layerPath, name)

                            TypefaceFData(StringBuilder(relativeTypefacePath).append(File.separator).append(name).toString(), 1, false, typefaceId)
                        }
                        else -> {
                            TypefaceFData()
                        }
                    }
                } else {
                    TypefaceFData()
                }


                textLayerData.typefaceFData = typeface
            } else if (layer is ImageLayer) {
                // Only image, background and nine-patch layers write their bitmap to current.png
                // in this method.
                BitmapUtil.saveBitmap(layer.bitmap, bitmapPath)
            } else if (layer is BackgroundLayer) {
                BitmapUtil.saveBitmap(layer.bitmap, bitmapPath)
            } else if (layer is NinePatchLayer) {
                BitmapUtil.saveBitmap(layer.bitmap, bitmapPath)
            }
            models.layerData.add(layerData)
        }
        // A plain Gson without TemplateDeserializer writes the collected list, and this data.json
        // is what both parse methods read back.
        val gson = Gson()
        val json = gson.toJson(models)
        FileUtil.writeJsonFile(StringBuilder(folderPath).append(File.separator).append("data.json").toString(), json)

    }
}
