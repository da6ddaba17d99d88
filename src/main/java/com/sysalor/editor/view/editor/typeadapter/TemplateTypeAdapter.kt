/*
 * A Gson TypeAdapter for TemplateData: write emits nothing to the JsonWriter, and read returns
 * null without reading any tokens.
 */
package com.sysalor.editor.view.editor.typeadapter

import com.sysalor.editor.view.editor.template.text.TemplateData
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class TemplateTypeAdapter : TypeAdapter<TemplateData>() {
    override fun write(out: JsonWriter, value: TemplateData) {
    }

    override fun read(reader: JsonReader): TemplateData? {
        return null
    }

}
