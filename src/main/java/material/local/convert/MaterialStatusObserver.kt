/*
 * Filters material change events against watched category and type ids, passing each match's type
 * to onMatch and, when isRefreshLocal is set, asking the local data to post a normal change.
 */
package material.local.convert

import androidx.lifecycle.Observer
import com.sysalor.material.data.local.MaterialLocalData
import com.sysalor.material.util.MaterialChangeStatus

class MaterialStatusObserver(
    private val materialLocalData: MaterialLocalData,
    private val categoryIds: Array<Int>,
    private val typeIds: Array<Int>,
    private val onMatch: (Int) -> Unit,
    private val isRefreshLocal: Boolean
) : Observer<MaterialChangeStatus> {

    override fun onChanged(change: MaterialChangeStatus?) {
        if (change != null) {
            // react only to changes whose category and type are both watched
            if (categoryIds.contains(change.categoryId)
                && typeIds.contains(change.type)
            ) {
                // For example, categoryIds [3] and typeIds [1, 2] let a change of category 3 and
                // type 2 through, calling onMatch(2).
                onMatch.invoke(change.type)
                if (isRefreshLocal) {
                    materialLocalData.postNormalChange()
                }
            }
        }
    }
}
