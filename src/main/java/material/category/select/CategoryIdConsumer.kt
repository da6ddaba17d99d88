/*
 * Takes an emitted category id and narrows the options to that one category. For the two
 * text-template categories it turns off singleMaterialOpenDetail. It then appends the options to
 * the activity's list and asks the activity to set up its view pager.
 */
package material.category.select

import com.sysalor.material.MaterialOptions
import com.sysalor.material.ui.activity.MultipleTypeMaterialCenterActivity
import com.sysalor.material.util.MaterialCategory
import io.reactivex.functions.Consumer

class CategoryIdConsumer<T> constructor(
    private val activity: MultipleTypeMaterialCenterActivity,
    private val options: MaterialOptions?
) :
    Consumer<T> {

    override fun accept(t: T) {
        val categoryId = t as Int?
        options?.categoryIds = arrayListOf(categoryId!!)
        if (categoryId != null) {
            when (categoryId) {
                MaterialCategory.INDIVIDUALITY_TEXT_TEMPLATE.categoryid,
                MaterialCategory.LABEL_TEXT_TEMPLATE.categoryid -> {
                    options?.singleMaterialOpenDetail = false
                }
            }
        }
        // With null options nothing is appended, but setupViewPager still runs.
        options?.let { activity.materialOptionsList.add(it) }
        activity.setupViewPager()
    }
}
