package com.sysalor.material.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.Selectable
import material.diff.MaterialPackageDiffCallback
import material.repository.MaterialPackageRepository
import app.core.material.data.mapper.MaterialEntityMapper
import app.core.material.data.mapper.TextTemplateEntityMapper
import app.core.material.viewmodel.ManagementViewModel
import app.core.material.viewmodel.ManagementViewModelFactory
import com.sysalor.common.analytics.analysis
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import com.sysalor.material.MaterialManager
import com.sysalor.material.R
import com.sysalor.material.adapter.management.ManagementAdapter
import com.sysalor.material.bean.MaterialCenterMutipleEntity
import com.sysalor.material.bean.db.MaterialPackageBean
import com.sysalor.material.bean.db.isTemplateTextMaterial
import com.sysalor.material.data.local.MaterialLocalDataByNormal
import com.sysalor.material.repositorys.management.ManagementDataRepository
import com.sysalor.material.repositorys.material.MaterialDbRepository
import com.sysalor.material.service.MaterialCenterLocalDataRepository
import com.sysalor.material.ui.dialog.MaterialNewAlertDialog
import com.sysalor.material.ui.fragment.material.base.BaseMaterialFragment
import com.sysalor.material.util.FileUtil
import com.sysalor.material.util.MaterialCategory
import com.sysalor.material.util.MaterialChangeStatus
import com.sysalor.material.util.MaterialListFragmentFactory
import com.sysalor.material.util.ResultData
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Lists the downloaded material packages of one or more categories in a six-column grid, lets the
 * user open a package's detail page or delete it, and refreshes itself from the database whenever
 * the stored packages change.
 */
class MaterialCenterManagerFragment : BaseMaterialFragment(R.layout.material_fragment_material_center_mangement) {

    companion object {
        /**
         * Builds the fragment with its settings in the arguments Bundle, so they survive
         * re-creation; the keys written here must match the ones read in the viewModel factory and
         * in initViews.
         */
        fun newInstance(
            categoryIds: java.util.ArrayList<Int>, // 素材分类id
            hideToolbar: Boolean, // 是否隐藏工具栏
            showDetail: Boolean,  // 是否显示详情
        ): MaterialCenterManagerFragment {
            val fragment = MaterialCenterManagerFragment()
            val bundle = Bundle()
            bundle.putIntegerArrayList("category_id", categoryIds)
            bundle.putBoolean("HIDE_TOOL_BAR", hideToolbar)
            bundle.putBoolean("show_detail", showDetail)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Stays null until initViews runs, which is why every use goes through a safe call.
     */
    private var adapter: ManagementAdapter? = null

    /**
     * The factory is built lazily on first access; a missing category list falls back to the
     * Filter category, the same fallback initViews uses, so both must be kept in step.
     */
    private val viewModel: ManagementViewModel by viewModels {
        val categoryId = arguments?.getIntegerArrayList("category_id")
            ?: arrayListOf(MaterialCategory.Filter.categoryid)
        ManagementViewModelFactory(
            requireActivity().application, categoryId
        )
    }

    /**
     * Opens the detail page for a package; it returns quietly when the bean is null or when the
     * factory has no detail fragment for it.
     */
    private fun showDetail(bean: MaterialPackageBean?) {
        bean ?: return

        val packageFragment = MaterialListFragmentFactory().getMaterialDetailFragment(bean)
        packageFragment ?: return

        // The detail page is added to the activity's own fragment manager and container, not to
        // this fragment, so it covers the list; if the fragment is detached, activity is null and
        // nothing happens.
        activity?.run {
            supportFragmentManager.beginTransaction().let {
                it.setCustomAnimations(R.anim.material_slide_in, 0, 0, R.anim.material_slide_out)
                it.add(R.id.fl_detail_content, packageFragment)
                // Putting the transaction on the back stack lets a back press remove the detail
                // page again, which then plays the slide-out pop animation.
                it.addToBackStack(packageFragment::class.java.simpleName)
                it.commit()
            }
        }
    }

    override fun initViews() {
        val categoryId = arguments?.getIntegerArrayList("category_id")
            ?: arrayListOf(MaterialCategory.Filter.categoryid)
        // Detail pages are on by default and the toolbar is shown by default when the arguments
        // leave these flags unset.
        val isEnableShowDetail = arguments?.getBoolean("show_detail", true) ?: true
        val hideToolbar = arguments?.getBoolean("HIDE_TOOL_BAR", false) ?: false
        if (hideToolbar) {
            requireView().findViewById<ConstraintLayout>(R.id.cl_top).visibility = View.GONE
        }

        adapter = ManagementAdapter().apply {
            setDiffCallback(MaterialPackageDiffCallback())
        }

        requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
            // Six columns so that each entity's gridSpan divides a row: a gridSpan of 2 gives
            // three cells per row, and 6 takes the full width.
            layoutManager = GridLayoutManager(this@MaterialCenterManagerFragment.context, 6)
            adapter = this@MaterialCenterManagerFragment.adapter
        }
        adapter?.setGridSpanSizeLookup(object : GridSpanSizeLookup {
            override fun getSpanSize(gridLayoutManager: GridLayoutManager, viewType: Int, position: Int): Int {
                // A position with no item takes the whole row, so the lookup never returns a span
                // outside 1 to 6.
                val entity = adapter?.getItem(position) ?: return 6
                return entity.gridSpan
            }
        })
        // Both download views must be registered here, or the child click listener below is never
        // called for them.
        adapter?.addChildClickViewIds(
            R.id.iv_download,
            R.id.cl_download
        )
        adapter?.setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as MaterialCenterMutipleEntity
            val bean = item.materialPackageBean

            if (bean?.isTemplateTextMaterial() == true) { // 文字模板素材包不展示详情数据
                return@setOnItemClickListener
            }

            if (bean?.categoryId == MaterialCategory.Graffiti.categoryid) { // 涂鸦不展示详情
                return@setOnItemClickListener
            }

            // Opening is allowed only when the show_detail flag is on; showDetail still does
            // nothing for a null bean.
            if (isEnableShowDetail) {
                showDetail(bean)
            }
        }

        adapter?.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as MaterialCenterMutipleEntity
            val bean = item.materialPackageBean
            when (view.id) {
                R.id.cl_download, R.id.iv_download -> {
                    // Only the dialog's positive button starts the deletion; cancelling leaves
                    // everything unchanged.
                    val dialog = MaterialNewAlertDialog.newInstance(
                        getString(R.string.works_4),
                        "",
                        getString(R.string.app_delete),
                        getString(R.string.update_lib_cancel)
                    )
                    // The dialog callback is not a suspend context, so a coroutine is launched to
                    // run deleteMaterial.
                    dialog.positiveCallback = {
                        launch {
                            deleteMaterial(bean)
                        }
                    }
                    dialog.show(parentFragmentManager, "deleteDialog")
                }
                else -> {
                }
            }
        }

        requireView().findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            activity?.onBackPressed()
        }

        // 监听数据库实时更新列表
        val data = viewModel.run {
            // The two run blocks only bring receivers into scope; the value of the block is the
            // mapped LiveData. The category list must hold at least one id, because only its first
            // id decides which mapper turns database packages into list entities.
            ManagementDataRepository.getInstance().run {
                if (MaterialPackageRepository.getInstance().isTextTemplateCategory(categoryId[0])) {
                    Transformations.map(
                        MaterialDbRepository.getInstance().observePackagesByCategoryIds(categoryId),
                        TextTemplateEntityMapper
                    )
                } else {
                    Transformations.map(
                        MaterialDbRepository.getInstance().observePackagesByCategoryIds(categoryId),
                        MaterialEntityMapper()
                    )
                }
            }
        }
        // The first emission, or any emission while the list is empty, replaces the data outright;
        // later emissions go through the diff callback so only changed rows are updated.
        data.observe(viewLifecycleOwner, Observer { list ->
            if (adapter?.data.isNullOrEmpty()) {
                adapter?.setNewInstance(list.toMutableList())
            } else {
                adapter?.setDiffNewData(list.toMutableList())
            }
        })
    }

    /**
     * Removes a package's downloaded files, trims its locally stored package JSON to the entries
     * still present, writes the result back to the database, then records analytics and may reset
     * the shared download state.
     */
    private suspend fun deleteMaterial(bean: MaterialPackageBean?) {
        bean ?: return

        // File and database work runs on the IO dispatcher; any exception in the block stops its
        // remaining steps, but the analytics event and status post after it still run.
        withContext(Dispatchers.IO) {
            viewModel.run {
                ManagementDataRepository.getInstance().run {
                    try {
                        // The stored JSON for the package's themeId is the local copy whose
                        // material list is trimmed below.
                        val json =
                            MaterialLocalDataByNormal.getInstance().getPackageJson(bean.themeId)
                        val materialPackageLocCache =
                            Gson().fromJson(json, MaterialPackageBean::class.java)
                        val newBeans = materialPackageLocCache.materialBeans?.toMutableList()

                        bean.materialBeans?.forEach {
                            // delete cache file
                            FileUtil.deleteFile(it.pic)
                            FileUtil.deleteFile(it.picBgImage)
                            FileUtil.deleteFile(it.picFgImage)

                            // An entry is matched when its pic starts with the deleted pic, so a
                            // stored "/x/a.png" and a deleted "/x/a.png" match; only the first
                            // match is removed for each deleted material.
                            newBeans
                                ?.firstOrNull { item -> it.pic?.let { pic -> item.pic?.startsWith(pic) } == true }
                                ?.run {
                                    newBeans.remove(this)
                                }
                        }

                        // The trimmed list replaces the stored one before it decides below which
                        // database write is used.
                        materialPackageLocCache.materialBeans = newBeans

                        // 下载更新其它地方的下载状态
                        MaterialCenterLocalDataRepository
                            .getInstance()
                            .postMaterialChange(MaterialChangeStatus.Companion.DeleteStatus(bean.categoryId
                                ?: 0))
                        ResultData.addResultData(1,
                            bean)

                        // 更新数据库
                        if (materialPackageLocCache.materialBeans.isNullOrEmpty()) { // 更新所有子项为可下载
                            // With nothing left locally, the original bean is inserted again, so
                            // every child shows as downloadable.
                            MaterialDbRepository.getInstance().insertPackages(arrayListOf(bean))
                        } else { // 更新某些子项为可下载
                            // With some materials left, the trimmed package replaces the old
                            // record, because isDeleteOldData is true.
                            MaterialDbRepository.getInstance().savePackages(
                                listOf(materialPackageLocCache), isDeleteOldData = true
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        // Logged after the IO block finishes, even if it failed; afterwards the normal state is
        // posted only when the activity is a Selectable that reports it is not selected.
        context?.analysis(
            MaterialManager.instance.analPrefix,
            "删除_点击"
        )

        // state reset status
        if ((activity as? Selectable)?.isSelected() == false) {
            // 下载更新其它地方的下载状态
            MaterialCenterLocalDataRepository
                .getInstance()
                .postMaterialChange(MaterialChangeStatus.Companion.NormalStatus())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
