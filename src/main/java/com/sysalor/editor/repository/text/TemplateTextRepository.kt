/*
 * Turns a template-text package into editor layers by finding its first bean's folder and passing
 * it to Template.parseToLayer.
 */
package com.sysalor.editor.repository.text

import com.sysalor.editor.bean.material.MaterialPackageBean
import com.sysalor.editor.view.editor.layer.data.LayerData
import com.sysalor.editor.view.editor.template.Template
import java.io.File

class TemplateTextRepository {
    companion object {
        private val instanceLazy = lazy { TemplateTextRepository() }
        val instance by instanceLazy
    }

    /**
     * Returns null when picBgImage is absent or anything throws, including get(0) on an empty
     * list; picBgImage /a/b/abc parses path /a/b with themId abc.
     */
    suspend fun parseTemplateTextData(bean: MaterialPackageBean): ArrayList<LayerData>? {
        var list: ArrayList<LayerData>? = null
        try {
            val materialDbBean = bean.materialBeans?.get(0)
            val preGenProject = materialDbBean?.picBgImage ?: return list
            val path = File(preGenProject).parent
            val themId = File(preGenProject).name

            list = Template.parseToLayer(path,themId)

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }
}
