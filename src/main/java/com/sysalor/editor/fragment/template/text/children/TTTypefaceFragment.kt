/*
 * Shows the downloaded fonts in a list and lets the user pick one, passing the chosen font's id,
 * loaded Typeface, path and source type to the listener set through addClickTypefaceListener. A
 * font that is not free, tapped by a non-VIP user, goes through an unlock flow (direct, rewarded
 * ad or VIP page) before selectFont runs. loadFonts refills the adapter from FontViewModel and
 * then calls restoreSelection, which re-highlights the font in selectedFontId. That id comes from
 * the arguments, from selectFont or from the material center result in onActivityResult, and font
 * changes made elsewhere trigger a reload.
 */
package com.sysalor.editor.fragment.template.text.children

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.sysalor.ad.AdManager
import com.sysalor.common.BaseContext
import com.sysalor.common.analytics.addMaterialAnal
import com.sysalor.common.bean.TypefaceSealed
import com.sysalor.common.bean.loadTypeface
import com.sysalor.common.util.FileUtil
import com.sysalor.component.bean.rewarded.RewardedAdInfoBean
import com.sysalor.component.bean.rewarded.RewardedResultBean
import com.sysalor.component.launcher.BaseActivityResultLauncher
import com.sysalor.component.service.ad.wrap.AdServiceWrap
import com.sysalor.component.service.vip.wrap.SubscriptionVipServiceImplWrap
import com.sysalor.editor.R
import com.sysalor.editor.adapter.text.TypefaceAdapter
import com.sysalor.editor.bean.material.materialIsFree
import com.sysalor.editor.bean.material.showVipByAdLock
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.manager.layoutmanager.ScrollDurationLinearLayoutManager
import com.sysalor.editor.util.scrollToTopIndex
import com.sysalor.editor.viewmodel.FontViewModel
import com.sysalor.material.MaterialOptions
import com.sysalor.material.bean.MaterialRequestData
import com.sysalor.material.data.local.MaterialLocalData
import com.sysalor.material.ui.activity.MaterialCenterActivity
import com.sysalor.material.util.MaterialCategory
import app.config.AppConfig
import kotlinx.coroutines.launch

class TTTypefaceFragment : BaseFragment() {

    companion object {
        /**
         * The id is stored under "font_id"; initView reads it back and sets needSelect, so the
         * first loaded list actively selects that font.
         */
        fun newInstance(selectFontId: String) = TTTypefaceFragment().apply {
            arguments = Bundle().apply {
                putString("font_id", selectFontId)
            }
        }
    }

    private var fontAdapter: TypefaceAdapter? = null
    /**
     * Arguments are the material id (empty when absent), the loaded typeface, its path and its
     * source type: 0 for assets, 1 for a file, -1 otherwise.
     */
    private var typefaceClickListener: ((String, Typeface?, String, Int) -> Unit)? = null

    /**
     * Last clicked position, reused by onActivityResult when the VIP page returns, so a purchase
     * completes the pending selection.
     */
    private var selectPosition = 0

    /**
     * When true, restoreSelection selects the matching font and clears other items' flags; when
     * false, it only sets flags and marks previousFontId.
     */
    private var needSelect = false

    private val fontViewModel by viewModels<FontViewModel>()

    /**
     * Request codes are matched in onActivityResult to tell the material center, VIP and shop
     * results apart.
     */
    private val materialRequestCode = 6777
    private val vipRequestCode = 6778
    private val shopRequestCode = 6779

    private var selectedFontId = ""
    /**
     * restoreSelection needs both the id and the file name of this picture to match before it
     * treats an item as the selected one.
     */
    private var selectedFontPic = ""

    private var rewardedAdLauncher: BaseActivityResultLauncher<RewardedAdInfoBean, RewardedResultBean>? =
        AdServiceWrap.rewardedVideoTipsLauncher(this@TTTypefaceFragment)

    /**
     * Id that was selected before a material center result replaced selectedFontId; it is
     * re-marked when needSelect is false.
     */
    private var previousFontId = ""

    fun addClickTypefaceListener(listener: (String, Typeface?, String, Int) -> Unit) {
        this.typefaceClickListener = listener
    }

    override fun loadData() {
    }

    override fun getLayoutId() = R.layout.e_editor_font_typeface_panel_layout

    override fun initView(rootView: View) {

        // 获取传递进来的 font id
        arguments?.getString("font_id")?.let { id ->
            selectedFontId = id
            // Setting needSelect here makes the first restoreSelection after loadFonts select the
            // font and notify the listener.
            needSelect = true
        }

        lifecycleScope.launch {
            // The preload runs in lifecycleScope, so it is cancelled if the fragment's lifecycle
            // ends first.
            AdManager.getInstance().preloadAd("materialunlock_ad_rewarded")
        }

        // Reload the list when font materials were changed, deleted or added elsewhere
        MaterialLocalData.getInstance().changeStatusLiveData.observe(viewLifecycleOwner) {
            // Only font-category changes matter; change types 1, 2 and 3 reload the list, and
            // postNormalChange is called after each reload. Other types are ignored.
            if (it.categoryId == MaterialCategory.Font.categoryid) {
                when (it.type) {
                    1, 2, 3 -> {
                        loadFonts()
                        MaterialLocalData.getInstance()
                            .postNormalChange()
                    }
                }
            }
        }

        // The adapter starts empty; loadFonts supplies the data.
        fontAdapter = TypefaceAdapter(null)
        requireView().findViewById<RecyclerView>(R.id.rv_font_typeface)?.run {
            layoutManager = ScrollDurationLinearLayoutManager(this@TTTypefaceFragment.context)
            adapter = fontAdapter
        }

        // VIP users and free fonts select at once. Otherwise showVipByAdLock gets three callbacks:
        // select directly, watch a rewarded ad, or open the VIP page under vipRequestCode. The
        // position is saved first so that page's result can reuse it.
        fontAdapter?.setOnItemClickListener { _, _, position ->
            val item = fontAdapter?.getItem(position)
            this.selectPosition = position
            item?.let {
                if (BaseContext.instance.isVip()) {
                    selectFont(position)
                } else {
                    if (item.materialDbBean?.materialIsFree() == true) {
                        selectFont(position)
                    } else {
                        item.materialDbBean?.showVipByAdLock({
                            selectFont(position)
                        }, {
                            // If the user became VIP the font is selected; if the ad was rewarded,
                            // the material's free date is updated in a coroutine before selecting.
                            // Both branches can run for one result.
                            rewardedAdLauncher?.launch(AdServiceWrap.getMaterialRewardedAdInfoBean(10049)) {
                                if (it.isVip) {
                                    selectFont(position)
                                }
                                if (it.hasRewarded) {
                                    launch {
                                        fontViewModel.updateMaterialFreeDate(item)
                                        selectFont(position)
                                    }
                                }
                            }
                        }, {
                            SubscriptionVipServiceImplWrap.toVipActivityForResult(
                                this@TTTypefaceFragment,
                                10049,
                                vipRequestCode
                            )
                        })
                    }
                }
            }
        }

        loadFonts()

        requireView().findViewById<AppCompatImageView>(R.id.iv_material_shop)
            .setOnClickListener {
                // The interstitial runs first, then the material center opens limited to the font
                // category; its result arrives in onActivityResult under materialRequestCode.
                showInterstitial(null, "tt_typeface") {
                    Intent().apply {
                        setClass(requireContext(), MaterialCenterActivity::class.java)
                        putExtra(
                            "com.sysalor.material.material_options", MaterialOptions().apply {
                                materialTypeApi = "font2022"
                                toolBarTitle = getString(R.string.e_text_font)
                                analPrefix = getString(R.string.anal_editor_font_material)
                                categoryIds = arrayListOf(MaterialCategory.Font.categoryid)
                                singleMaterialOpenDetail = false
                            }
                        )
                    }.let {
                        startActivityForResult(
                            it,
                            materialRequestCode
                        )
                    }

                }
            }
    }

    /**
     * Records the font's id and picture, logs analytics and loads the typeface. If loading returns
     * null, the item is not highlighted and the listener is not called.
     */
    private fun selectFont(position: Int) {
        val item = fontAdapter?.getItem(position)
        item?.let {
            selectedFontId = it.materialDbBean?.id ?: ""
            selectedFontPic = item.materialDbBean?.pic ?: ""
            needSelect = true
            addMaterialAnal(
                MaterialCategory.Font.name,
                item.materialDbBean?.categoryId ?: 0,
                item.themeId
            )
            loadTypeface(requireContext(), it.typefaceSealed!!)?.let { typeface ->
                fontAdapter?.singleSelect(requireView().findViewById<RecyclerView>(R.id.rv_font_typeface), position)
                val path: String
                val type: Int
                // Maps the typeface source to the listener's path and type, e.g. a FileTypeface
                // gives its filePath and type 1.
                when (it.typefaceSealed) {
                    is TypefaceSealed.AssetsTypeface -> {
                        type = 0 // assets
                        path = (it.typefaceSealed as TypefaceSealed.AssetsTypeface).assetsPath
                    }
                    is TypefaceSealed.FileTypeface -> {
                        type = 1 // file
                        path = (it.typefaceSealed as TypefaceSealed.FileTypeface).filePath
                    }
                    else -> {
                        type = -1
                        path = ""
                    }
                }
                Log.e("Font>>", path)
                typefaceClickListener?.run {
                    invoke(it.materialDbBean?.id ?: "", typeface, path, type)
                }
            }
        }
    }

    private fun loadFonts() {
        // Each emission replaces the adapter data and reapplies the selection; the error and
        // completion handlers do nothing. The disposable joins compositeDisposable.
        val disposable = fontViewModel.getDownloadFonts().subscribe({
            fontAdapter?.setNewInstance(it)
            restoreSelection()
        }, {}, {}, {})
        compositeDisposable?.add(disposable)
    }

    /**
     * Walks the list, matching on id and on the picture's file name. Example: selectedFontId "a",
     * needSelect true, list b, a, c: b is cleared, a is scrolled to and selected, c is cleared.
     * return@forEachIndexed only ends the current item, so later items are still visited.
     */
    private fun restoreSelection() {
        // With no selected id, no item flags are touched.
        if (selectedFontId.isEmpty()) {
            return
        }
        fontAdapter?.data?.forEachIndexed { index, listItem ->
            val materialDbBean = listItem.materialDbBean
            if (materialDbBean?.id == selectedFontId) {
                if (FileUtil.getFileName(materialDbBean?.pic) == FileUtil.getFileName(selectedFontPic)) {
                    requireView().findViewById<RecyclerView>(R.id.rv_font_typeface).scrollToTopIndex(index)
                    materialDbBean?.isSelect = needSelect
                    if (needSelect) {
                        selectFont(index)
                    }
                    return@forEachIndexed
                }
            } else if (needSelect) {
                materialDbBean?.isSelect = false
            }

            if (!needSelect && materialDbBean?.id == previousFontId) {
                materialDbBean?.isSelect = true
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results are handled by request code; a cancelled result just sets
        // needSelect.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                materialRequestCode -> {
                    // The old selection becomes previousFontId, and the new id, picture and
                    // needSelect come from the returned material.
                    MaterialRequestData.result(data)?.run {
                        previousFontId = selectedFontId
                        selectedFontId = materialDbBeanId
                        selectedFontPic = this@run.pic
                        this@TTTypefaceFragment.needSelect = this@run.needSelect
                    }
                    // Restores now only when the change status is null or type 4; for types 1 to 3
                    // the observer's reload calls restoreSelection instead.
                    if (MaterialLocalData.getInstance().changeStatusLiveData.value == null ||
                        MaterialLocalData.getInstance().changeStatusLiveData.value?.type == 4
                    ) {
                        restoreSelection()
                    }
                }
                vipRequestCode -> {
                    // The pending position is selected only if the user is VIP after returning
                    // from the VIP page.
                    if (BaseContext.instance.isVip()) {
                        selectFont(selectPosition)
                    }
                }
                shopRequestCode -> {
                    // Clicking the shop icon again repeats the shop flow once the user is VIP.
                    if (BaseContext.instance.isVip()) {
                        requireView().findViewById<AppCompatImageView>(R.id.iv_material_shop)
                            .performClick()
                    }
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Makes the next restoreSelection actively select selectedFontId and notify the
            // listener.
            needSelect = true
        }
    }
}
