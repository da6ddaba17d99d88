package com.sysalor.material.ui.fragment.material.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.sysalor.material.R
import com.sysalor.material.bean.db.MaterialPackageBean
import com.sysalor.material.ui.fragment.material.base.BaseMaterialCenterDetailFragment

/**
 * Detail page of a tutorial-video package: shows the cover of its first material.
 */
class TutorialDetailFragment : BaseMaterialCenterDetailFragment() {
    private lateinit var materialPackageBean: MaterialPackageBean

    override fun getMaterialPackage(): MaterialPackageBean {
        return materialPackageBean
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The "materialPackageBean" argument must be present.
        materialPackageBean = arguments?.getSerializable("materialPackageBean") as MaterialPackageBean
    }

    override fun createContentView(): View {
        val view = LayoutInflater.from(context).inflate(R.layout.material_font_detail, null)
        val ivIcon = view.findViewById<AppCompatImageView>(R.id.iv_icon)
        // The cover is the first material's icon, else the package main picture.
        val cover = materialPackageBean.materialBeans?.firstOrNull()?.iconPath
            ?: materialPackageBean.themePackageMainPic
        Glide.with(this).load(cover).into(ivIcon)
        return view
    }
}
