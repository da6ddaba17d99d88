/*
 * Shows one page of material packages for a single theme package inside the material view pager,
 * fetching 12 items per page. onCreate reads the MaterialTitleBean from the fragment arguments,
 * and fetchMaterials relies on it already being set. Each loaded entity gets that theme package id
 * written onto its package bean. When the options enable it, taps on an item's download icon go to
 * onItemDownloadOrUse.
 */
package com.sysalor.material.ui.fragment.material.list.materialviewpager

import android.os.Bundle
import com.sysalor.material.R
import com.sysalor.material.bean.MaterialCenterMutipleEntity
import com.sysalor.material.bean.MaterialTitleBean
import com.sysalor.material.repositorys.material.MaterialListRepository
import com.sysalor.material.ui.fragment.material.base.BaseMaterialCenterListFragment
import app.material.core.viewmodel.MaterialResponseMapper
import io.reactivex.Observable

class MaterialViewPagerChildListFragment : BaseMaterialCenterListFragment() {
    private lateinit var materialTitleBean: MaterialTitleBean

    override fun initViews() {
        super.initViews()
        // The download icon is registered as a clickable child view only when this option is on;
        // otherwise the child click listener below never fires for it.
        if (options?.clickListItemDownload == true) {
            adapter?.addChildClickViewIds(R.id.iv_download)
        }
        adapter?.setOnItemChildClickListener { adapter, view, position ->
            val item = (adapter.getItem(
                    position
            )
                    ?: throw NullPointerException("null cannot be cast to non-null type com.sysalor.material.bean.MaterialCenterMutipleEntity")) as MaterialCenterMutipleEntity
            when (view.id) {
                R.id.iv_download -> {
                    onItemDownloadOrUse(item, position)
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the "materialTitleBean" argument is missing, and the lateinit
        // property is then never set for fetchMaterials to read.
        materialTitleBean = arguments?.getSerializable("materialTitleBean") as MaterialTitleBean
    }

    override fun fetchMaterials(pages: Int): Observable<MutableList<MaterialCenterMutipleEntity>> {
        // the list view model has to be set before materials are loaded
        materialViewModel
        return MaterialListRepository.getInstance()
                .loadMaterialPackages(materialTitleBean.themePackageId, pages, 12)
                .map(MaterialResponseMapper)
                .map {
                    // The safe call skips entities whose materialPackageBean is null, so only
                    // entities that have one get the id.
                    it.forEach { materialCenterMutipleEntity ->
                        materialCenterMutipleEntity.materialPackageBean?.themePackageId = materialTitleBean.themePackageId
                    }
                    it
                }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
