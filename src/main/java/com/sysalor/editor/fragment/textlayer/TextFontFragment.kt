/*
 * Lets the user change the font of the text layer selected in the EditorActivity's EditorView.
 * Fonts are listed in a horizontal RecyclerView through a FontAdapter that is kept across view
 * rebuilds. Clicking an item of type 2 or 4 records analytics and passes it to selectFontItem,
 * which loads the typeface and applies it to the layer. The shop button opens
 * MaterialCenterActivity limited to the font category. A RESULT_OK reply carries a material id,
 * which selectAndUseTypefaceByThemeId matches against the adapter's items and applies the same
 * way.
 */
package com.sysalor.editor.fragment.textlayer

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.AppConfig
import app.util.CommonUtils
import com.sysalor.common.analytics.analysisMaterial
import com.sysalor.common.bean.loadTypeface
import com.sysalor.editor.R
import com.sysalor.editor.activity.EditorActivity
import com.sysalor.editor.adapter.text.FontAdapter
import com.sysalor.editor.bean.FontListItemBean
import com.sysalor.editor.bean.material.materialIsFree
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.fragment.EditorTextFragment
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.TextLayer
import com.sysalor.editor.view.editor.model.TypefaceData
import com.sysalor.editor.viewmodel.FontViewModel
import com.sysalor.material.bean.MaterialRequestData
import com.sysalor.material.ui.activity.MaterialCenterActivity
import com.sysalor.material.util.MaterialCategory

class TextFontFragment : BaseFragment() {
    /**
     * Tags the material-shop launch so onActivityResult can recognise its reply.
     */
    private val fontRequestCode = 10023

    /**
     * Stays null when the selected layer is not a TextLayer, and then choosing a font changes no
     * layer.
     */
    private var textLayer: TextLayer? = null
    private var editorView: EditorView? = null
    private var editorActivity: EditorActivity? = null

    private var fontAdapter: FontAdapter? = null

    private val viewModel: FontViewModel by viewModels()

    private var typefaceId: String? = null

    override fun loadData() {
    }

    override fun initView(rootView: View) {
        // Hard cast: a host other than EditorActivity throws ClassCastException.
        editorActivity = activity as EditorActivity
        editorView = editorActivity?.editorView

        // Hard cast: a parent other than EditorTextFragment throws here.
        val editorTextFragment = parentFragment as EditorTextFragment

        textLayer = (editorView?.selectedLayer as? TextLayer)
        typefaceId = textLayer?.typefaceId

        val rvEditFontRecyclerview =
            requireView().findViewById<RecyclerView>(R.id.rv_edit_font_recyclerview)
        rvEditFontRecyclerview.layoutManager =
            LinearLayoutManager(
                context,
                LinearLayoutManager.HORIZONTAL,
                false
            )
        // Created once per fragment instance, so a rebuilt view reuses the same adapter and its
        // items.
        if (fontAdapter == null) {
            fontAdapter = FontAdapter(null)
            fontAdapter?.setOnItemClickListener { _, _, position ->
                val item = fontAdapter?.getItem(position)
                val type = item?.itemType
                // Items of any type other than 4 or 2 are ignored on click.
                if (item != null && (type == 4 || type == 2)) {
                    analysisMaterial(item.materialDbBean?.id ?: "", 4)
                    // A failure while loading or applying the font is printed instead of crashing
                    // the click handler.
                    try {
                        selectFontItem(item, position)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        rvEditFontRecyclerview.adapter = fontAdapter

        val ivChildBack = requireView().findViewById<View>(R.id.iv_child_back)
        // Uses a safe cast, so the back button does nothing if the parent is not an
        // EditorTextFragment.
        ivChildBack.setOnClickListener {
            (parentFragment as? EditorTextFragment)?.onBackPressed()
        }
        val clMaterialShop = requireView().findViewById<View>(R.id.cl_material_shop)
        clMaterialShop.setOnClickListener {
            val mIntent = Intent()
            mIntent.setClass(requireContext(), MaterialCenterActivity::class.java)
            val mList = ArrayList<Int>()
            mList.add(MaterialCategory.Font.categoryid)
            val mMaterialOptions = CommonUtils.createMaterialOptions(
                null,
                "font2022",
                getString(R.string.e_text_font),
                getString(R.string.anal_editor_font_material)
            )
            // The category list always holds the font category id, which restricts the shop to
            // fonts.
            CommonUtils.configureMaterialOptions(
                mMaterialOptions,
                false,
                mList.ifEmpty { arrayListOf(0) },
                AppConfig.isTestServer,
                true,
            )
            mMaterialOptions.singleMaterialOpenDetail = false
            mIntent.putExtra("com.sysalor.material.material_options", mMaterialOptions)
            // Because this goes through the fragment, the reply comes back to this fragment's
            // onActivityResult.
            startActivityForResult(mIntent, fontRequestCode)
        }
    }

    override fun getLayoutId() = R.layout.e_fragment_text_font

    /**
     * Does nothing if the item has no typefaceSealed or loadTypeface returns null. The layer gets
     * the material id, or an empty id when there is no material. It is marked VIP only when a
     * material exists and is not free; for example, a bundled font without a materialDbBean is
     * never VIP.
     */
    fun selectFontItem(item: FontListItemBean, position: Int) {
        val materialDbBean = item.materialDbBean
        val typefaceSealed = item.typefaceSealed
        if (typefaceSealed != null) {
            val typeface = loadTypeface(requireContext(), typefaceSealed)
            if (typeface != null) {
                textLayer?.setTextTypefaceData(TypefaceData(
                    typeface,
                    materialDbBean?.id ?: "",
                    isVip = materialDbBean != null && !materialDbBean.materialIsFree()
                ))
                // Both the typeface data and the typeface itself are set on the layer.
                textLayer?.setTypeface(typeface)
                // Highlights the chosen row, then scrolls the list to it.
                fontAdapter?.select(position, requireView().findViewById(R.id.rv_edit_font_recyclerview))
                requireView().findViewById<RecyclerView>(R.id.rv_edit_font_recyclerview)
                    .smoothScrollToPosition(position)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful reply to the font request code is handled.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == fontRequestCode) {
                typefaceId = MaterialRequestData.result(data)?.materialDbBeanId
                if (data != null) {
                    // 从素材页面回来的，需要获取到选中的素材，并选中
                    typefaceId = MaterialRequestData.result(data)?.materialDbBeanId
                    // Applies the returned font only if it is already among the adapter's items.
                    selectAndUseTypefaceByThemeId(typefaceId)
                }
            }
        }
    }

    /**
     * Scans every item and applies each one whose material id equals the given id, so with
     * duplicate ids the last match ends up applied.
     */
    fun selectAndUseTypefaceByThemeId(id: String?) {
        fontAdapter?.let { fontAdapter ->
            fontAdapter.data.forEachIndexed { index, it ->
                val materialDbBean = it.materialDbBean
                if (materialDbBean != null && materialDbBean.id.equals(id)) {
                    selectFontItem(it, index)
                }
            }
        }
    }
}
