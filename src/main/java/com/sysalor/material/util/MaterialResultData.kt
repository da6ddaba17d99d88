/*
 * Returns the picked material package to the calling activity. The activity extension reads the
 * shared ResultData selection, the middle function flattens a package into MaterialRequestData,
 * and the last sets RESULT_OK with that data and finishes.
 */
package com.sysalor.material.util

import android.app.Activity
import android.content.Intent
import com.sysalor.material.bean.MaterialRequestData
import com.sysalor.material.bean.db.MaterialPackageBean

fun Activity.resultData(needBack: Boolean = false) {
    // 发现有两个不同分类的素材包，设置选中的应该是最末尾那个
    if (ResultData.needChangeStatusToUpdate()) {
        ResultData.updateMaterialChangeStatusToUpdate()
    }

    // With nothing selected, the activity finishes without setting any result.
    if (ResultData.data.isEmpty()) {
        resultData(this, null)
    } else {
        resultData(this, ResultData.data.last(), needBack)
    }
}


fun resultData(activity: Activity, materialPackageBean: MaterialPackageBean?, needBack: Boolean = false) {
    materialPackageBean?.apply {
        val categoryId = categoryId ?: 0
        val themeId = themeId
        val themePackageId = themePackageId
        // The material id and picture come from the package's first material. A null material list
        // gives empty strings instead.
        val materialId = materialBeans?.get(0)?.id ?: ""
        val path = materialBeans?.get(0)?.pic ?: ""
        activity.resultData(activity, MaterialRequestData(categoryId, themeId, themePackageId, materialId, path, needBack))
    } ?: run {
        activity.finish()
    }
}

fun Activity.resultData(activity: Activity, materialRequestData: MaterialRequestData) {
    val resultIntent = Intent()
    resultIntent.putExtra("material_result_data", materialRequestData)
    run {
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }
}
