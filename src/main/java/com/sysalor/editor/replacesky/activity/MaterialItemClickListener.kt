/*
 * Handles taps on the sky material list and acts on the tapped item's type. Type 3 puts the
 * preview back to the original photo. Type 2 either reopens the config for the item that is
 * already selected, applies a downloaded material, or starts its download. Applying a material
 * locks the skyView while the config loads on the IO scheduler, and unlocks it on both success and
 * error. Each Rx chain is added to the activity's compositeDisposable. If that field is null, the
 * safe call skips its argument, so no load or download starts.
 */
package com.sysalor.editor.replacesky.activity

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.sysalor.common.analytics.AnalyticsMap
import com.sysalor.common.analytics.addMaterialAnal
import com.sysalor.common.analytics.analysis
import com.sysalor.common.analytics.analysisMaterial
import com.sysalor.common.analytics.clearMaterialAnalRecord
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R
import com.sysalor.material.util.MaterialCategory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MaterialItemClickListener(private val activity: ReplaceSkyActivity) :
    OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The item comes from the activity's materialAdapter, not from the adapter parameter. A
        // null item does nothing, but any non-null item updates selectPosition, even a type that
        // is then ignored.
        activity.materialAdapter?.getItem(position)?.let { skyMaterialBean ->
            activity.selectPosition = position
            when (skyMaterialBean.type) {
                3 -> {
                    activity.hideAllControls()
                    activity.skyView?.setJustDrawOriginal(true)
                    activity.skyView?.setToneColor(Color.TRANSPARENT)
                    // Clears the material bitmap and tone color, so only the original photo is
                    // drawn.
                    activity.skyView?.setMtBitmap(null, null, null, 1.0f, PorterDuff.Mode.SCREEN)
                    activity.materialAdapter?.select(position)

                    MaterialCategory.SKY_IMAGE.getName()
                        .clearMaterialAnalRecord()
                }

                2 -> {
                    // The lock is held while a config load runs, so taps during that load are
                    // dropped instead of starting a second load.
                    if (activity.skyView?.isLock == true) {
                        return
                    }
                    // Tapping the item that is already selected opens its config panel rather than
                    // loading it again.
                    if (skyMaterialBean.select) {
                        activity.showConfig()
                        return
                    }
                    if (skyMaterialBean.isExists) {
                        activity.showTransformControls()
                        activity.skyView?.setJustDrawOriginal(false)
                        activity.skyView?.setLock(true)
                        activity.materialAdapter?.select(position)
                        // The MaterialConfigConsumer sits upstream of observeOn, so it runs before
                        // the switch to the main thread. The subscribe callbacks then run on the
                        // main thread.
                        activity.compositeDisposable?.add(
                            activity.viewModel.getSkyConfig(skyMaterialBean)
                                .doOnNext(
                                    MaterialConfigConsumer(
                                        activity
                                    )
                                )
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    skyMaterialBean.themeId.analysisMaterial(4)

                                    MaterialCategory.SKY_IMAGE.getName()
                                        .addMaterialAnal(
                                            skyMaterialBean.categoryId,
                                            skyMaterialBean.themeId,
                                            true
                                        )

                                    // On success the UI enters state 3, with the transform bar
                                    // reset to 0 and the translate icon shown.
                                    activity.isHorizontal = true
                                    activity.changeStatus(3)
                                    activity.findViewById<GreatSeekBar>(R.id.seek_bar_transform)?.setProgress(0f)
                                    activity.findViewById<AppCompatImageView>(R.id.iv_direction)
                                        ?.setImageResource(R.drawable.e_ic_sky_translate)
                                    activity.skyView?.setLock(false)
                                }, {
                                    // Unlocking on error too keeps a failed load from blocking all
                                    // later type-2 taps.
                                    activity.skyView?.setLock(false)
                                })
                        )
                    } else {
                        // Stops a second tap from starting a duplicate download of the same item.
                        if (skyMaterialBean.isDownloading) {
                            return
                        }
                        activity.compositeDisposable?.add(
                            activity.viewModel.download(skyMaterialBean)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnSubscribe {
                                    // doOnSubscribe runs on the subscribing thread, which is the
                                    // click's main thread, so the item shows as downloading before
                                    // any IO work starts.
                                    skyMaterialBean.isDownloading = true
                                    activity.materialAdapter?.notifyItemChanged(position)
                                    activity.analysis(
                                        AnalyticsMap.from(ReplaceSkyActivity.sourceType),
                                        activity.getString(R.string.anal_c3)
                                    )
                                }
                                .subscribe({
                                }, {
                                    // On failure both flags are reset, so the next tap retries the
                                    // download.
                                    skyMaterialBean.isDownloading = false
                                    skyMaterialBean.isExists = false
                                    activity.materialAdapter?.notifyItemChanged(
                                        position
                                    )
                                }, {
                                    // The download is treated as finished in onComplete; the
                                    // onNext callback does nothing. Once isExists is true, the
                                    // next tap takes the apply branch above.
                                    skyMaterialBean.isExists = true
                                    skyMaterialBean.isDownloading = false
                                    activity.materialAdapter?.notifyItemChanged(
                                        position
                                    )
                                    activity.analysis(
                                        AnalyticsMap.from(ReplaceSkyActivity.sourceType),
                                        activity.getString(R.string.anal_c4)
                                    )
                                })
                        )
                    }
                }
                // Any other type (the line items) does nothing on tap.
                else -> {}
            }
        }
    }
}
