/*
 * Shows the downloaded fonts in a list, lets the user pick one and passes the loaded Typeface to
 * the listener set through addClickTypefaceListener. loadFonts subscribes to FontViewModel,
 * refreshes the adapter, keeps the previous selection by themeId and then calls
 * scrollToSelectedFont, which finds the row matching fontId and fontPic and may call selectFont.
 * Locked fonts go through showVipByAdLock, which can unlock them with a rewarded ad or a
 * subscription screen. The fields fontId, fontPic, needSelect and selectPosition are shared state:
 * arguments, item clicks and activity results write them, and later list reloads read them.
 */
package com.sysalor.editor.fragment.textlayer

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.sysalor.ad.AdManager
import com.sysalor.common.BaseContext
import com.sysalor.common.analytics.addMaterialAnal
import com.sysalor.common.bean.TypefaceSealed
import com.sysalor.common.bean.loadTypeface
import com.sysalor.component.bean.rewarded.RewardedAdInfoBean
import com.sysalor.component.bean.rewarded.RewardedResultBean
import com.sysalor.component.launcher.BaseActivityResultLauncher
import com.sysalor.component.service.ad.wrap.AdServiceWrap
import com.sysalor.component.service.vip.wrap.SubscriptionVipServiceImplWrap
import com.sysalor.editor.R
import com.sysalor.editor.adapter.text.TypefaceAdapter
import com.sysalor.editor.adapter.text.TypefaceDiffUtilCallBack
import com.sysalor.editor.bean.material.materialIsFree
import com.sysalor.editor.bean.material.showVipByAdLock
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.manager.layoutmanager.ScrollDurationLinearLayoutManager
import com.sysalor.editor.util.scrollToTopIndex
import com.sysalor.editor.viewmodel.FontViewModel
import com.sysalor.material.bean.MaterialRequestData
import com.sysalor.material.data.local.MaterialLocalData
import com.sysalor.material.ui.activity.MaterialCenterActivity
import com.sysalor.material.util.FileUtil
import com.sysalor.material.util.MaterialCategory
import app.config.AppConfig
import app.util.CommonUtils
import kotlinx.android.synthetic.main.e_editor_font_typeface_panel_layout.*
import kotlinx.coroutines.launch

class TextTypefaceFragment : BaseFragment() {

    companion object {
        /**
         * The id is stored under "font_id". initView reads it back and sets needSelect, so the
         * first matching row is selected once the list loads.
         */
        fun newInstance(selectFontId: String): TextTypefaceFragment {
            val instance = TextTypefaceFragment()
            val args = Bundle()
            args.putString("font_id", selectFontId)
            instance.arguments = args
            return instance
        }
    }

    private var fontAdapter: TypefaceAdapter? = null
    /**
     * Receives the material id (empty if the item has none), the loaded Typeface, its path and a
     * type: 0 for an asset or other typeface, 1 for a file.
     */
    private var typefaceClickListener: ((String, Typeface, String, Int) -> Unit)? = null

    fun addClickTypefaceListener(listener: (String, Typeface, String, Int) -> Unit) {
        typefaceClickListener = listener
    }

    private val fontViewModel: FontViewModel by viewModels()

    /**
     * onActivityResult uses these codes to pick which result branch runs.
     */
    private val materialRequestCode = 6777
    private val vipRequestCode = 6778
    private val materialShopRequestCode = 6779

    private var fontId = ""
    private var fontPic = ""
    /**
     * Tells scrollToSelectedFont whether to mark and select the matching row or only scroll to it.
     */
    private var needSelect = false

    private var rewardedAdLauncher: BaseActivityResultLauncher<RewardedAdInfoBean, RewardedResultBean>? =
        AdServiceWrap.rewardedVideoTipsLauncher(this)
    /**
     * The row clicked last, so that a VIP result can select it after the subscription screen
     * closes.
     */
    private var selectPosition = 0

    override fun initView(rootView: View) {
        // needSelect is set only when the argument is present.
        arguments?.getString("font_id")?.let {
            fontId = it
            needSelect = true
        }

        lifecycleScope.launch {
            AdManager.getInstance()
                .preloadAd("materialunlock_ad_rewarded")
        }

        MaterialLocalData.getInstance().changeStatusLiveData.observe(
            viewLifecycleOwner,
            {
                // Only font-category changes of type 1, 2 or 3 reload the list and then post a
                // normal change. Every other type is ignored here.
                if (it.categoryId == MaterialCategory.Font.categoryid) {
                    when (it.type) {
                        1, 2, 3 -> {
                            loadFonts()
                            MaterialLocalData.getInstance().postNormalChange()
                        }
                        else -> {
                        }
                    }
                }
            }
        )

        // Starts with no data. The diff callback is used by setDiffNewData in loadFonts.
        fontAdapter = TypefaceAdapter(null).apply {
            setDiffCallback(TypefaceDiffUtilCallBack())
        }
        rv_font_typeface.layoutManager = ScrollDurationLinearLayoutManager(context)
        rv_font_typeface.adapter = fontAdapter
        fontAdapter?.setOnItemClickListener { _, _, position ->
            val clickedItem = fontAdapter?.getItem(position)
            selectPosition = position
            clickedItem?.let {
                // A VIP user or a free material selects at once. Otherwise the lock flow runs. A
                // non-VIP user clicking an item without materialDbBean gets no action.
                if (BaseContext.instance.isVip ||
                    (it.materialDbBean != null && it.materialDbBean!!.materialIsFree())
                ) {
                    selectFont(position)
                } else {
                    // The first lambda selects directly, the second runs the rewarded ad and the
                    // trailing one opens the VIP screen with vipRequestCode.
                    it.materialDbBean?.let { data ->
                        data.showVipByAdLock({
                            selectFont(position)
                        }, {
                            rewardedAdLauncher?.launch(
                                AdServiceWrap.getMaterialRewardedAdInfoBean(10049)
                            ) { result ->
                                if (result.isVip) {
                                    selectFont(position)
                                }

                                // The free date is updated before selectFont runs in the same
                                // coroutine.
                                if (result.hasRewarded) {
                                    launch {
                                        fontViewModel.updateMaterialFreeDate(it)
                                        selectFont(position) // 去广告成功后直接选中
                                    }
                                }
                            }
                        }) {
                            SubscriptionVipServiceImplWrap.toVipActivityForResult(
                                this,
                                10049,
                                vipRequestCode
                            )
                        }
                    }
                }
            }
        }
        loadFonts()

        // An interstitial is shown first. Its callback then opens the material center limited to
        // the Font category, and the result comes back under materialRequestCode.
        iv_material_shop.setOnClickListener {
            showInterstitial(null, "text_typeface") {
                val materialIntent = Intent()
                materialIntent.setClass(requireContext(), MaterialCenterActivity::class.java)
                val option = CommonUtils.createMaterialOptions(
                    null,
                    "font2022",
                    getString(R.string.e_text_font),
                    getString(R.string.anal_editor_font_material)
                )

                val categorys = arrayListOf<Int>()
                categorys.add(MaterialCategory.Font.categoryid)

                // Here categorys always holds the one Font id, so the arrayListOf(0) fallback is
                // not taken.
                CommonUtils.configureMaterialOptions(
                    option,
                    true,
                    if (categorys.isEmpty()) arrayListOf(0) else categorys,
                    AppConfig.isTestServer,
                    true
                )

                option.singleMaterialOpenDetail = false
                materialIntent.putExtra(
                    "com.sysalor.material.material_options",
                    option
                )
                startActivityForResult(
                    materialIntent,
                    materialRequestCode
                )
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.e_editor_font_typeface_panel_layout
    }

    private fun selectFont(position: Int) {
        // This state is written before the typeface loads. If loadTypeface returns null, fontId
        // and analytics are already updated but the row is not highlighted and the listener is not
        // called. The typefaceSealed!! throws if the item has no typeface.
        val item = fontAdapter?.getItem(position) ?: return
        fontId = item.materialDbBean?.id ?: ""
        fontPic = item.materialDbBean?.pic ?: ""
        needSelect = true

        addMaterialAnal(
            MaterialCategory.Font.name,
            item.materialDbBean?.categoryId ?: 0,
            item.themeId
        )
        val typeface = loadTypeface(
            requireContext(),
            item.typefaceSealed!!
        ) ?: return
        fontAdapter?.singleSelect(rv_font_typeface, position)
        var typefacePath = ""
        var type = 1
        // Example: an asset typeface gives (assetsPath, 0), a file gives (filePath, 1), and any
        // other kind gives ("", 0).
        item.typefaceSealed.let { typefaceSealed ->
            when (typefaceSealed) {
                is TypefaceSealed.AssetsTypeface -> {
                    typefacePath = typefaceSealed.assetsPath
                    type = 0
                }
                is TypefaceSealed.FileTypeface -> {
                    typefacePath = typefaceSealed.filePath
                }
                else -> {
                    type = 0
                }
            }
        }

        typefaceClickListener?.invoke(
            item.materialDbBean?.id ?: "",
            typeface,
            typefacePath,
            type
        )
    }

    private fun loadFonts() {
        val disposable = fontViewModel
            .getDownloadFonts()
            .subscribe({
                // The themeId of the selected row is taken before the list is replaced, so the
                // selection can be put back on the new items.
                val themeId =
                    fontAdapter?.data?.firstOrNull { it.materialDbBean?.isSelect == true }?.themeId
                fontAdapter?.setNewInstance(it)
                // At this point data already holds the new list, so the branch depends only on
                // whether the new list is empty.
                if (fontAdapter?.data.isNullOrEmpty()) {
                    fontAdapter?.setNewInstance(it)
                } else {
                    fontAdapter?.setDiffNewData(it)
                }
                // Every row with the same themeId is marked. notifyDataSetChanged redraws the
                // whole list to show it.
                if (themeId != null) {
                    fontAdapter?.data?.forEach { typefaceInfo ->
                        if (typefaceInfo.themeId == themeId) {
                            typefaceInfo.materialDbBean?.isSelect = true
                        }
                    }
                    fontAdapter?.notifyDataSetChanged()
                }
                scrollToSelectedFont()
            }, {}, {}, {})
        compositeDisposable?.add(disposable)
    }

    private fun scrollToSelectedFont() {
        // An empty fontId means nothing to find, so the list is neither scrolled nor cleared.
        if (fontId.isEmpty()) return
        fontAdapter?.data?.forEachIndexed { index, typefaceInfo ->
            if (typefaceInfo.materialDbBean?.id.equals(fontId)) {
                // A matching id is not enough: the file names of pic must also match. So a row
                // with the same id but a different picture is skipped and left unchanged.
                if (FileUtil.getFileName(typefaceInfo.materialDbBean?.pic) == FileUtil.getFileName(fontPic)) {
                    rv_font_typeface.scrollToTopIndex(index)
                    // With needSelect false the matching row is scrolled to but unmarked. With it
                    // true, selectFont runs and sets needSelect true again.
                    typefaceInfo.materialDbBean?.isSelect = needSelect
                    if (needSelect) {
                        selectFont(index)
                    }
                }
            } else {
                // Rows that don't match are cleared only when a new selection is being applied.
                if (needSelect) {
                    typefaceInfo.materialDbBean?.isSelect = false
                }
            }
        }
    }

    override fun loadData() {
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == materialRequestCode) {
                data?.let {
                    // If result returns null, fontId, fontPic and needSelect keep their old
                    // values.
                    MaterialRequestData.result(it)?.apply {
                        fontId = materialDbBeanId
                        fontPic = pic
                        // Inside apply, plain needSelect names the result's property, so the
                        // fragment field must be qualified.
                        this@TextTypefaceFragment.needSelect = needSelect
                    }
                    val latestMaterial = MaterialLocalData.getInstance().changeStatusLiveData.value
                    // A change of type 1 to 3 reloads the list through the observer, and that
                    // reload ends in scrollToSelectedFont. So the scroll runs here only when no
                    // change is recorded or the last one had type 4.
                    if (latestMaterial == null || latestMaterial.type == 4) {
                        scrollToSelectedFont()
                    }
                }
            } else if (requestCode == vipRequestCode) {
                if (BaseContext.instance.isVip) {
                    // Only a user who is now VIP gets the row remembered in selectPosition.
                    selectFont(selectPosition)
                }
            } else if (requestCode == materialShopRequestCode) {
                if (BaseContext.instance.isVip) {
                    // Runs the shop flow again, interstitial included, for a user who became VIP.
                    iv_material_shop.performClick()
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled result from any request sets needSelect, so the next
            // scrollToSelectedFont selects the matching row.
            needSelect = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
