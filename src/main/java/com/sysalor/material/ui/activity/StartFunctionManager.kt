package com.sysalor.material.ui.activity

import android.app.Activity
import android.content.Intent

object StartFunctionManager {
    /**
     * Opens the material manager for [categoryIds]; an empty list shows every manageable group.
     */
    @JvmStatic
    fun startMaterialManagerActivity(activity: Activity, categoryIds: ArrayList<Int>) {
        val intent = Intent(activity, MaterialManagerActivity::class.java)
        intent.putIntegerArrayListExtra("support_manage_material_categories", categoryIds)
        activity.startActivity(intent)
        activity.overridePendingTransition(com.sysalor.material.R.anim.material_slide_in, com.sysalor.material.R.anim.material_slide_default)
    }
}
