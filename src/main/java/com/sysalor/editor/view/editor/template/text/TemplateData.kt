/*
 * Holds the ordered layer list that a template's data.json stores under the layerData key.
 */
package com.sysalor.editor.view.editor.template.text

import com.sysalor.editor.view.editor.layer.data.LayerData
import java.io.Serializable
import java.util.ArrayList

class TemplateData(
    var layerData: ArrayList<LayerData> = arrayListOf()
) : Serializable
