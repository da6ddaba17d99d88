/*
 * Lists the downloaded fonts for graffiti text, gates locked ones behind VIP, a rewarded ad or the
 * subscription screen, and passes the chosen typeface to a host listener. loadFonts fills the
 * adapter from FontViewModel, keeps the earlier selection by themeId, then calls
 * selectMaterialItem to reselect the font held in materialId and materialPic. Row clicks pass the
 * access check before applyTypeface, which records the font, marks the row, builds the Typeface
 * and calls the listener. Results from the material center and changeStatusLiveData updates feed
 * the same shared fields, so the list is reloaded and reselected.
 */
package com.sysalor.editor.fragment.graffiti

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.util.Log
import android.view.View
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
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
import com.sysalor.material.MaterialOptions
import com.sysalor.material.bean.MaterialRequestData
import com.sysalor.material.data.local.MaterialLocalData
import com.sysalor.material.ui.activity.MaterialCenterActivity
import com.sysalor.material.util.FileUtil
import com.sysalor.material.util.MaterialCategory

class GrafiitiTextTypefaceFragment : BaseFragment() {

    /**
     * Created in initView; every use goes through ?., so calls made before then do nothing.
     */
    private var typefaceAdapter: TypefaceAdapter? = null

    /**
     * Set by the host through addClickTypefaceListener; the last argument is 1 for a font file and
     * 0 otherwise.
     */
    private var typefaceClickListener: ((materialId: String, typeface: Typeface, filePathOrAssetPath: String, isFile: Int) -> Unit)? =
        null

    /**
     * Position of the last clicked row, reused when the VIP screen returns so that same font gets
     * applied.
     */
    private var selectPosition = 0

    /**
     * Tells selectMaterialItem whether to mark and apply the matched font and clear the others;
     * applyTypeface and a cancelled result set it to true, and a material result sets it from
     * needSelect.
     */
    private var shouldSelect = false

    /**
     * Request codes that onActivityResult uses to tell results apart.
     */
    private val materialRequestCode = 6777
    private val vipRequestCode = 6778
    private val rewardedAdRequestCode = 6779

    /**
     * Identify the font to reselect after a reload; selectMaterialItem needs both the id and the
     * file name of pic to match, and an empty id means nothing is pending.
     */
    private var materialId: String? = ""
    private var materialPic: String? = ""

    fun addClickTypefaceListener(listener: ((materialId :String, typeface: Typeface, filePathOrAssetPath: String, isFile: Int) -> Unit)) {
        this.typefaceClickListener = listener
    }

    companion object {
        fun newInstance(): GrafiitiTextTypefaceFragment {
            return GrafiitiTextTypefaceFragment()
        }
    }

    private val viewModel: FontViewModel by viewModels()

    private var rewardedAdLauncher: BaseActivityResultLauncher<RewardedAdInfoBean, RewardedResultBean>? =
        AdServiceWrap.rewardedVideoTipsLauncher(this)

    override fun initView(view: View) {
        // Font category changes of type 1, 2 or 3 reload the list, then the normal status is
        // posted back to the shared LiveData.
        MaterialLocalData.getInstance().changeStatusLiveData.observe(
            viewLifecycleOwner,
            Observer {
                if (it.categoryId == MaterialCategory.Font.categoryid) {
                    if (it.type == 1
                        || it.type == 2
                        || it.type == 3
                    ) {
                        loadFonts()
                        MaterialLocalData.getInstance().postNormalChange()
                    }
                }
            },
        )

        // Starts with no data; the diff callback is what setDiffNewData in loadFonts compares rows
        // with.
        typefaceAdapter = TypefaceAdapter(null)
        typefaceAdapter?.apply {
            setDiffCallback(TypefaceDiffUtilCallBack())
        }
        requireView().findViewById<RecyclerView>(R.id.rv_font_typeface).apply {
            this.layoutManager = ScrollDurationLinearLayoutManager(this@GrafiitiTextTypefaceFragment.context)
            this.adapter = typefaceAdapter
        }

        // VIP users and free fonts apply at once; every other font goes to showVipByAdLock, which
        // gets separate callbacks for the free, rewarded-ad and subscription outcomes.
        typefaceAdapter?.setOnItemClickListener { adapter, v, position ->
            val bean = typefaceAdapter?.getItem(position)
            selectPosition = position
            bean?.let {
                if (BaseContext.instance.isVip || (it.materialDbBean?.materialIsFree() ?: false)) {
                    applyTypeface(position)
                } else {
                    it.materialDbBean?.showVipByAdLock(
                        free = {
                            applyTypeface(position)
                        },
                        showRewarded = {
                            rewardedAdLauncher?.launch(
                                AdServiceWrap.getMaterialRewardedAdInfoBean(10049),
                                ActivityResultCallback {
                                    // If the result is both VIP and rewarded, applyTypeface runs
                                    // twice for the same position.
                                    if (it.isVip) {
                                        applyTypeface(position)
                                    }
                                    if (it.hasRewarded) {
                                        // The free date is written before applyTypeface runs,
                                        // because both steps sit in one launch block.
                                        launch {
                                            viewModel.updateMaterialFreeDate(bean)
                                            applyTypeface(position)
                                        }
                                    }
                                }
                            )
                        },
                        showVip = {
                            SubscriptionVipServiceImplWrap
                                .toVipActivityForResult(
                                    this@GrafiitiTextTypefaceFragment,
                                    10049,
                                    vipRequestCode
                                )
                        }
                    )
                }
            }
        }

        loadFonts()

        // Opens the material center for the font category after an interstitial; its result comes
        // back under materialRequestCode.
        view.findViewById<View>(R.id.cl_material_shop).setOnClickListener {
            showInterstitial(adtag = "grafiiti_typeface") {
                val intent = Intent()
                intent.setClass(requireContext(), MaterialCenterActivity::class.java)
                val options = MaterialOptions.newBuilder()
                    .setTitle(getString(R.string.e_text_font))
                    .setCategoryIds(MaterialCategory.Font.categoryid)
                    .setMaterialTypeApi("font2022")
                    .setAnalPrefix(getString(R.string.anal_editor_font_material))
                    .build()
                options.singleMaterialOpenDetail = false
                intent.putExtra("com.sysalor.material.material_options", options)
                startActivityForResult(intent, materialRequestCode)
            }
        }
    }

    /**
     * Records the font's id and pic and sets shouldSelect, so a later reload reselects and
     * reapplies this font.
     */
    private fun applyTypeface(position: Int) {
        typefaceAdapter?.getItem(position)?.let {
            materialId = it.materialDbBean?.id ?: ""
            materialPic = it.materialDbBean?.pic ?: ""
            shouldSelect = true
            addMaterialAnal(
                MaterialCategory.Font.name, it.materialDbBean?.categoryId ?: 0, it.themeId
            )
            // Throws if typefaceSealed is null; if loadTypeface returns null, no row is marked and
            // the listener is not called.
            loadTypeface(requireContext(), it.typefaceSealed!!)?.let { typeface ->
                typefaceAdapter?.singleSelect(
                    requireView().findViewById<RecyclerView>(R.id.rv_font_typeface), position
                )
                var isFile = false
                // An asset font gives its asset path with isFile false, a file font its file path
                // with true, and any other subtype an empty path with 0.
                val filePathOrAssetPath = when (val sealed = it.typefaceSealed) {
                    is TypefaceSealed.AssetsTypeface -> {
                        sealed.assetsPath
                    }
                    is TypefaceSealed.FileTypeface -> {
                        isFile = true
                        sealed.filePath
                    }
                    else -> {
                        ""
                    }
                }

                // 1 for a font file, 0 for an asset font or none
                typefaceClickListener?.invoke(
                    it.materialDbBean?.id ?: "",
                    typeface,
                    filePathOrAssetPath,
                    if (isFile) {
                        1
                    } else {
                        0
                    }
                )
            }
        }
    }

    /**
     * Results arrive through the subscription, which is kept in compositeDisposable; errors are
     * only logged.
     */
    private fun loadFonts() {
        val disposable = viewModel.getDownloadFonts()
            .subscribe({ typefaces ->
                val themeId = typefaceAdapter?.data?.find {
                    it.materialDbBean?.isSelect == true
                }?.themeId

                typefaceAdapter?.setNewInstance(typefaces)
                val data = typefaceAdapter?.data
                if (data.isNullOrEmpty()) {
                    typefaceAdapter?.setNewInstance(typefaces)
                } else {
                    typefaceAdapter?.setDiffNewData(typefaces)
                }
                // Marks every new row with the same themeId as selected and refreshes all rows,
                // since the flags changed without a diff.
                if (themeId != null) {
                    typefaceAdapter?.data?.forEach {
                        if (it.themeId == themeId) {
                            it.materialDbBean?.isSelect = true
                        }
                    }
                    typefaceAdapter?.notifyDataSetChanged()
                }
                // Runs after each reload, so a font picked in the material center is selected once
                // the list that holds it arrives.
                selectMaterialItem()
            }, { throwable ->
                Log.e("GrafiitiTextTypeface", "Failed to load downloaded fonts", throwable)
            }, {

            }, {

            })
        compositeDisposable?.add(disposable)
    }

    /**
     * Example: materialId "a", rows "a" and "b", shouldSelect true: "b" is cleared, and "a", if
     * its pic file name matches, is scrolled to, marked and applied. When shouldSelect is false
     * only the match changes, getting false.
     */
    private fun selectMaterialItem() {
        if (materialId.isNullOrEmpty()) {
            return
        }
        val data = typefaceAdapter?.data
        if (data.isNullOrEmpty()) {
            return
        }
        for ((index, fontListItemBean) in data.withIndex()) {
            // materialId is non-empty here, so a row with a null id never matches.
            if (fontListItemBean.materialDbBean?.id.equals(materialId)) {
                // A row whose id matches but whose file name differs is left as it is.
                if (FileUtil.getFileName(fontListItemBean.materialDbBean?.pic) == FileUtil.getFileName(materialPic)) {
                    requireView().findViewById<RecyclerView>(R.id.rv_font_typeface)
                        .scrollToTopIndex(index)
                    fontListItemBean.materialDbBean?.isSelect = shouldSelect
                    if (shouldSelect) {
                        applyTypeface(index)
                    }
                }
            } else {
                if (shouldSelect) {
                    fontListItemBean.materialDbBean?.isSelect = false
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.e_fragment_graffiti_text_typeface

    /**
     * Only RESULT_OK and RESULT_CANCELED are handled; other result codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    materialRequestCode -> {
                        data?.let { data ->
                            MaterialRequestData.result(data)?.let {
                                materialId = it.materialDbBeanId
                                materialPic = it.pic
                                shouldSelect = it.needSelect
                            }

                            // Selects now only when no change status is pending or its type is 4;
                            // otherwise the observer's reload calls selectMaterialItem after the
                            // new list arrives.
                            val materialChangeStatus = MaterialLocalData.getInstance().changeStatusLiveData.value
                            if (materialChangeStatus == null || materialChangeStatus.type == 4) {
                                selectMaterialItem()
                            }
                        }
                    }

                    // Reapplies the clicked font only if the user became VIP on that screen.
                    vipRequestCode -> {
                        if (BaseContext.instance.isVip) {
                            applyTypeface(selectPosition)
                        }
                    }

                    // Clicks the shop image view only when the user is now VIP.
                    rewardedAdRequestCode -> {
                        if (BaseContext.instance.isVip) {
                            requireView().findViewById<AppCompatImageView>(R.id.iv_material_shop).performClick()
                        }
                    }
                }
            }

            // Any cancelled request, whatever its code, turns selection back on for the next
            // reload.
            Activity.RESULT_CANCELED -> {
                shouldSelect = true
            }
        }
    }

    /**
     * Left empty; loading starts from initView through loadFonts.
     */
    override fun loadData() {
    }

    /**
     * Only calls through to the base class.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
