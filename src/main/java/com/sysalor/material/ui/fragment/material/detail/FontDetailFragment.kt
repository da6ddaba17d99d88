/*
 * Detail fragment for a font package. It reads the package from its arguments in onCreate and
 * exposes it to the base class through getMaterialPackage. Its content view shows the icon of the
 * package's first material.
 */
package com.sysalor.material.ui.fragment.material.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide
import com.sysalor.material.R
import com.sysalor.material.bean.db.MaterialPackageBean
import com.sysalor.material.ui.fragment.material.base.BaseMaterialCenterDetailFragment

class FontDetailFragment : BaseMaterialCenterDetailFragment() {
    private lateinit var materialPackageBean: MaterialPackageBean

    override fun getMaterialPackage(): MaterialPackageBean {
        return materialPackageBean
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The cast is to a non-null type, so a missing "materialPackageBean" argument throws here
        // rather than leaving the property uninitialised.
        materialPackageBean = arguments?.getSerializable("materialPackageBean") as MaterialPackageBean
    }

    override fun createContentView(): View {
        val view = LayoutInflater.from(context).inflate(R.layout.material_font_detail, null)

        val ivIcon = view.findViewById<AppCompatImageView>(R.id.iv_icon)

        // Only the first material's showIcon is loaded; when the material list is null the icon
        // view is left empty.
        materialPackageBean.materialBeans?.get(0)?.let { it ->
            Glide.with(this).load(it.showIcon).into(ivIcon)
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
