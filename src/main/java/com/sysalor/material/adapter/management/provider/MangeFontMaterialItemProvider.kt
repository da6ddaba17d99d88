/*
 * Binds a font row: it shows the name text in place of the icon and, for font-category items,
 * reads the font file on an IO thread to get the font's own name and typeface. The name falls back
 * to the package description, then to the first material's description, then to an empty string.
 * The caller suspends until that file work finishes, and the views are then updated on the
 * caller's context, so call it from a coroutine that may touch views.
 */
package com.sysalor.material.adapter.management.provider

import android.graphics.Typeface
import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.material.R
import com.sysalor.material.bean.MaterialCenterMutipleEntity
import com.sysalor.material.util.MaterialCategory
import com.sysalor.material.util.TTFParser
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

suspend fun showFontTypeface(
    helper: BaseViewHolder,
    item: MaterialCenterMutipleEntity
) {
    helper.setVisible(R.id.tv_name, true)
        .setVisible(R.id.iv_icon, false)
    val fontName = item.materialPackageBean
    val byDef =
        fontName?.themePackageDescription
            ?: fontName?.materialBeans?.firstOrNull()?.themeDescription ?: ""
    var tf: Typeface? = null
    val tvName = coroutineScope {
        async(Dispatchers.IO) {
            val resultName = when {
                fontName?.categoryId != null
                        &&
                        fontName.categoryId == MaterialCategory.Font.categoryid -> {
                    // For font items, pic is used as a local file path; an empty path or a file
                    // that does not exist yields byDef.
                    val path = fontName.materialBeans?.firstOrNull()?.pic
                    if (path.isNullOrEmpty()) {
                        byDef
                    } else {
                        // 解析
                        val file = File(path)
                        if (file.exists()) {
                            val ttfParser = TTFParser()
                            ttfParser.parse(path)
                            try {
                                // If the file cannot be loaded as a typeface, the exception is
                                // dropped and tf stays null, so the view keeps its current
                                // typeface.
                                tf = Typeface.createFromFile(path)
                            } catch (e: Exception) {
                            }
                            // When the parser found no name, byDef is used instead.
                            ttfParser.fontName ?: byDef

                        } else {
                            byDef
                        }
                    }
                }
                else -> {
                    byDef
                }
            }
            resultName
        }
    }.await()
    helper.setText(R.id.tv_name, tvName)
    // tf is written on the IO thread, and reading it here after await sees that write.
    tf?.let {
        helper.getView<AppCompatTextView>(R.id.tv_name).typeface = it
    }

}
