/*
 * Shows the background images of one theme package in a horizontal list and lets the user apply or
 * download them. initView builds the data view model through a repository-backed factory, reads
 * the package id and title from the arguments and installs the item click handler, while getData
 * feeds that id into the base fragment's loading. Tapping a stored item decodes its bitmap and
 * hands it to replaceBgListener; tapping a missing one streams download progress into the adapter,
 * then rechecks the file and refreshes the activity's local list. Every download subscription goes
 * into one CompositeDisposable that onDestroyView clears, and onResume recomputes the stored state
 * of all loaded items.
 */
package com.sysalor.editor.fragment.bg

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysalor.common.analytics.analysisMaterial
import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.common.util.ClickUtil
import com.sysalor.editor.R
import com.sysalor.editor.activity.ReplaceBgActivity
import com.sysalor.editor.bean.ReplaceBgData
import com.sysalor.editor.bean.bg.BgBean
import com.sysalor.editor.bean.material.materialIsFree
import com.sysalor.editor.repository.bg.ReplaceBgServiceImageRepository
import com.sysalor.editor.viewmodel.bg.ReplaceBgDataViewModel
import com.sysalor.editor.viewmodel.bg.ReplaceBgDbServiceViewModel
import com.sysalor.editor.viewmodel.bg.ReplaceBgViewModelFactory
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.delay

class ServiceBgFragment : BaseBgFragment() {

    companion object {
        const val THEME_PACKAGE_ID = "themePackageId"
        const val TITLE = "theme_package_description"

        /**
         * Arguments are kept under THEME_PACKAGE_ID and TITLE so that initView can read them,
         * including after the fragment is recreated.
         */
        fun newInstance(themePackageId: String, title: String): ServiceBgFragment {
            val fragment = ServiceBgFragment()
            val bundle = Bundle()
            bundle.putString(THEME_PACKAGE_ID, themePackageId)
            bundle.putString(TITLE, title)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Replaced in initView by the argument value, which may be null; getData then turns null into
     * an empty string.
     */
    private var themePackageId: String? = ""
    private val dbViewModel by viewModels<ReplaceBgDbServiceViewModel>()
    private var viewModel: ReplaceBgDataViewModel? = null
    /**
     * Collects each download started by a click so that all of them can be cancelled together when
     * the view is destroyed.
     */
    private val downloadDisposables = CompositeDisposable()

    override fun initView(rootView: View) {
        super.initView(rootView)

        // A factory is needed because ReplaceBgDataViewModel takes a repository; the provider is
        // scoped to this fragment, so it returns the same instance while the fragment lives.
        val factory = ReplaceBgViewModelFactory(ReplaceBgServiceImageRepository.getInstance())
        viewModel = ViewModelProvider(this, factory).get(ReplaceBgDataViewModel::class.java)

        themePackageId = arguments?.getString(THEME_PACKAGE_ID)

        val titleString = arguments?.getString(TITLE, "")
        if (titleString.isNullOrEmpty()) {
            // INVISIBLE rather than GONE, so the title area keeps its space in the layout.
            requireView().findViewById<Group>(R.id.title_group).visibility = View.INVISIBLE
        } else {
            val titleTV = requireView().findViewById<AppCompatTextView>(R.id.tv_title)
            titleTV.text = titleString
        }

        mAdapter?.setOnItemClickListener { _, _, position ->
            if (ClickUtil.isFastDoubleClick(ITEM_CLICK_ID)) {
                return@setOnItemClickListener
            }
            val itemBean = mAdapter?.getItem(position)
            // item type 3: downloadable service background
            if (itemBean?.itemType == 3) {
                // An item already on disk is applied at once; analysisMaterial receives its theme
                // id, or an empty string, with the code 4.
                if (itemBean.isExists) {
                    val materialPackageBean = itemBean.materialPackageBean
                    val themeId = materialPackageBean?.themeId ?: ""
                    analysisMaterial(themeId, 4)
                    setBitmap(itemBean)
                } else {
                    itemBean?.let { bgBean ->
                        bgBean.materialPackageBean?.let { materialItemData ->
                            dbViewModel.startDownload(materialItemData)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnSubscribe {
                                    // Runs when the subscription starts, before any progress
                                    // arrives, so the row redraws in its downloading state.
                                    bgBean.isDownloading = true
                                    mAdapter?.notifyItemChanged(position)
                                }
                                .subscribe({ progress ->
                                    mAdapter?.updateProgress(
                                        progress,
                                        position,
                                        requireView().findViewById(R.id.recycler_view)
                                    )
                                }, {
                                    // On error only the downloading flag is reset; isExists stays
                                    // false, so a later tap starts the download again.
                                    bgBean.isDownloading = false
                                    mAdapter?.notifyItemChanged(position)
                                }, {
                                    launch {
                                        delay(200)
                                        val fileExists =
                                            dbViewModel.materialIsExists(
                                                materialItemData.themeId,
                                                (bgBean.materialLoadSealed as? MaterialLoadSealed.FileMaterial)?.filePath
                                                    ?: ""
                                            )
                                        bgBean.isDownloading = false
                                        // If the lookup returns a material, the item becomes
                                        // present and takes the returned package bean; on null it
                                        // stays downloadable.
                                        fileExists?.let {
                                            bgBean.isExists = true
                                            bgBean.materialPackageBean = it
                                        }
                                        mAdapter?.notifyItemChanged(position)
                                        (activity as? ReplaceBgActivity)?.updateLocalFragment()
                                    }
                                }).also { downloadDisposables.add(it) }
                        }
                    }
                }
            }
        }
    }

    /**
     * Before initView has created the view model this returns Observable.empty(), which completes
     * with no items.
     */
    override fun getData(category: Int): Observable<List<BgBean>> {
        // page size 20
        return viewModel?.getData(themePackageId ?: "", category, 20)
            ?: Observable.empty()
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
    }

    override fun onDestroyView() {
        // clear disposes the running downloads but leaves the container usable, so downloads
        // started after the view is recreated can still be added.
        downloadDisposables.clear()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        mAdapter?.data?.let {
            launch {
                // Stored flags are recomputed for every loaded item on each resume, then the whole
                // list is redrawn because any row may have changed.
                dbViewModel.updateMaterialIsExists(it)
                mAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Decodes the item's image in a coroutine and, if a pair comes back, reports it as
     * ReplaceBgData built from the first material of the package.
     */
    private fun setBitmap(itemBean: BgBean) {
        try {
            launch {
                viewModel?.getBitmap(itemBean)?.let { pair ->
                    val materialBean = itemBean.materialPackageBean?.materialBeans?.getOrNull(0)
                    replaceBgListener?.invoke(
                        ReplaceBgData(
                            pair.first,
                            pair.second,
                            materialBean?.let {
                                // The paid flag is the negation of materialIsFree: free gives
                                // false and not free gives true, while a null result or no first
                                // material falls back to false.
                                it.materialIsFree()?.not()
                            } ?: false,
                            true,
                            itemBean.materialPackageBean?.themeId ?: "",
                            materialBean?.pic ?: "",
                            materialBean?.adLock ?: 0
                        )
                    )
                }
            }
        } catch (e: Exception) {
        }
    }
}
