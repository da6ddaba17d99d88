/*
 * Graffiti material adapter that keeps the margins, item layouts and binding of
 * ServiceMaterialAdapter unchanged, since its convert override only delegates to the parent.
 */
package com.sysalor.editor.adapter.graffiti

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.editor.adapter.material.ServiceMaterialAdapter
import com.sysalor.editor.bean.MaterialDataItemBean

class GraffitiMaterialAdapter(list: MutableList<MaterialDataItemBean>, dimenRes: Int) : ServiceMaterialAdapter(list, dimenRes) {
    override fun convert(holder: BaseViewHolder, item: MaterialDataItemBean) {
        super.convert(holder, item)
    }
}
