/*
 * Detail fragment for a sticker package, showing a banner, the package description, a material
 * count and a zoomable preview. The preview first shows a placeholder. When Glide finishes
 * downloading the first material's image as a file, FileImageTarget swaps it in through a shared
 * reference to the view. Every widget is filled only when the package has a first material.
 */
package com.sysalor.material.ui.fragment.material.detail

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import app.config.AppConfig

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.sysalor.material.R
import com.sysalor.material.bean.db.MaterialPackageBean
import com.sysalor.material.bean.db.getMaterialNameByCategoryId
import com.sysalor.material.ui.fragment.material.base.BaseMaterialCenterDetailFragment

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

import kotlin.jvm.internal.Ref

open class StickerMaterialCenterDetailFragment : BaseMaterialCenterDetailFragment() {
    private lateinit var materialPackageBean: MaterialPackageBean

    override fun getMaterialPackage(): MaterialPackageBean {
        return materialPackageBean
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Unlike the font fragment, a missing argument is skipped, which leaves the lateinit
        // property unset so a later access throws UninitializedPropertyAccessException.
        arguments?.getSerializable("materialPackageBean")?.let {
            materialPackageBean = it as MaterialPackageBean
        }
    }

    override fun createContentView(): View {
        val rootView = LayoutInflater.from(context)
                .inflate(R.layout.material_layout_material_center_detail_sticker, null)

        var materialDbBean = materialPackageBean.materialBeans?.get(0)

        // The reference lets FileImageTarget reach this view after createContentView has returned.
        val ref = Ref.ObjectRef<SubsamplingScaleImageView>()
        ref.element = rootView.findViewById(R.id.scale_image_view)
        ref.element.setImage(ImageSource.resource(AppConfig.placeholderSize.resIdPlaceholder))

        materialDbBean?.let {
            // An empty or null banner only hides the view; the placeholder and the Glide load
            // below still run on the hidden view.
            if (TextUtils.isEmpty(it.banner)) {
                rootView.findViewById<AppCompatImageView>(R.id.iv_banner).visibility = View.GONE
            }

            rootView.findViewById<AppCompatImageView>(R.id.iv_banner).setBackgroundResource(AppConfig.placeholderSize.resIdPlaceholder)

            // The banner is center-cropped first and then given rounded corners with a radius of
            // the x20 dimension and zero margin, fading in over 300 ms.
            Glide.with(this)
                    .load(it.banner)
                    .transition(DrawableTransitionOptions.withCrossFade(300))
                    .transform(
                            CenterCrop(),
                            RoundedCornersTransformation(
                                    resources.getDimension(R.dimen.x20).toInt(),
                                    0
                            )
                    )
                    .into(rootView.findViewById<ImageView>(R.id.iv_banner))

            rootView.findViewById<AppCompatTextView>(R.id.tv_material_name).text = materialPackageBean.themePackageDescription

            // The count reads as, for example, "3 " followed by the category name. It is always at
            // least 1 here, because this block only runs when a first material exists.
            rootView.findViewById<AppCompatTextView>(R.id.tv_material_count).text = StringBuilder()
                    .append(materialPackageBean.materialBeans?.size)
                    .append(' ')
                    .append(materialPackageBean.getMaterialNameByCategoryId())
                    .toString()

            // showIcon is preferred, and iconPath is used when showIcon is null or empty.
            val path = if (it.showIcon.isNullOrEmpty()) {
                it.iconPath
            } else {
                it.showIcon
            }

            // asFile makes Glide deliver the downloaded File rather than a drawable, which is what
            // the subsampling view needs.
            Glide.with(this)
                    .asFile()
                    .load(path)
                    .into(FileImageTarget(ref))
        }

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
