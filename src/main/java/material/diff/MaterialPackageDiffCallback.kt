/*
 * Diff rules for material rows: identity is the pic of the first material in a row's package.
 */
package material.diff

import com.sysalor.material.bean.MaterialCenterMutipleEntity
import androidx.recyclerview.widget.DiffUtil

class MaterialPackageDiffCallback : DiffUtil.ItemCallback<MaterialCenterMutipleEntity>() {

    override fun areItemsTheSame(oldItem: MaterialCenterMutipleEntity, newItem: MaterialCenterMutipleEntity): Boolean {
        val oldTag = oldItem.materialPackageBean?.materialBeans?.get(0)?.pic
        val newTag = newItem.materialPackageBean?.materialBeans?.get(0)?.pic
        // Kotlin's equals on nullable values makes two null pics match.
        return oldTag.equals(newTag)
    }

    override fun areContentsTheSame(oldItem: MaterialCenterMutipleEntity, newItem: MaterialCenterMutipleEntity): Boolean {
        // Always reporting changed contents makes every matched row rebind on each list update.
        return false
    }
}
