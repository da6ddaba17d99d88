/*
 * Shows one or more material lists in a swipeable pager with tabs, built from a list of
 * MaterialOptions. init either wraps a single MaterialOptions passed in the intent (first fetching
 * its category ids through the view model when none are usable) or builds a fixed set of five shop
 * material types. Only after that list is filled does setupViewPager create the adapter, tabs and
 * page listener, all of which read materialOptionsList by position. Page changes and closing the
 * screen send analytics only when more than one tab exists, and back presses may close the screen
 * directly when the current list is empty.
 */
package com.sysalor.material.ui.activity

import android.view.View
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.sysalor.material.MaterialManager
import com.sysalor.material.MaterialOptions
import com.sysalor.material.R
import com.sysalor.material.ui.fragment.material.base.BaseMaterialCenterListFragment
import com.sysalor.material.util.MaterialCategory
import com.sysalor.material.util.MaterialListFragmentFactory
import com.sysalor.material.util.ToastUtil
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.sysalor.common.analytics.analysis
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.material_activity_multiple_type_material_center.*
import app.config.Selectable
import com.sysalor.material.viewmodels.MultipleTypeMaterialCenterViewModel

/**
 * Implements Selectable with isSelected always returning false.
 */
class MultipleTypeMaterialCenterActivity : BaseMaterialActivity(), Selectable {

    private val viewModel by viewModels<MultipleTypeMaterialCenterViewModel>()

    /**
     * Category ids from the intent; only read when opening the material manager screen, and left
     * empty if the extra is missing.
     */
    var supportCategoryIds = arrayListOf<Int>()

    /**
     * Each entry becomes one pager page and one tab, in the same order; setupViewPager reads it by
     * position, so it must be filled before that call.
     */
    var materialOptionsList = mutableListOf<MaterialOptions>()

    /**
     * Set only when options come in through the intent; in the default five-tab mode it stays
     * null.
     */
    var materialOptions: MaterialOptions? = null

    /**
     * Starts at -1 so the first onPageSelected (position 0) never matches and still logs its
     * page-start event.
     */
    private var currentPosition = -1

    override fun pageName(): Int {
        return R.string.material_page_multiple_type_material_center
    }

    override fun initLayout() {
        setContentView(R.layout.material_activity_multiple_type_material_center)
    }

    /**
     * Must run after materialOptionsList is complete: the adapter and tab titles read the list
     * directly, and nothing here tells the adapter about later changes.
     */
    fun setupViewPager() {
        viewpager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        viewpager.adapter = object : FragmentStateAdapter(this) {
            override fun createFragment(position: Int) =
                MaterialListFragmentFactory().getMaterialListFragment(materialOptionsList[position])

            override fun getItemCount() = materialOptionsList.size
        }
        // Tabs show only when there are two or more pages; with a single page the layout is
        // hidden.
        tab_layout.isVisible = materialOptionsList.size > 1
        tab_layout.tabMode = TabLayout.MODE_AUTO
        TabLayoutMediator(
            tab_layout, viewpager
        ) { tab, position ->
            tab.text = materialOptionsList[position].toolBarTitle
        }.attach()
        // Keeps one neighbouring page on each side created, not just the visible one.
        viewpager.offscreenPageLimit = 1
        viewpager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                (supportFragmentManager.findFragmentByTag("f${viewpager.currentItem}") as? BaseMaterialCenterListFragment)?.removeVipCardItems()

                // Skips analytics when the same position is reported again.
                if (currentPosition == position) return
                if (materialOptionsList.size > 1) {
                    // The indexes match the order of the five default tabs built in init, for
                    // example position 2 is the sticker tab; any position above 4 maps to null and
                    // logs nothing.
                    when (position) {
                        0 -> {
                            R.string.material_anal_shop_bg
                        }
                        1 -> {
                            R.string.material_anal_shop_frame
                        }
                        2 -> {
                            R.string.material_anal_shop_sticker
                        }
                        3 -> {
                            R.string.material_anal_shop_atmosphere
                        }
                        4 -> {
                            R.string.material_anal_shop_filter
                        }
                        else -> null
                    }?.let {
                        analysis(this@MultipleTypeMaterialCenterActivity, it, R.string.material_anal_page_start)
                    }
                }
                currentPosition = position
            }
        })
    }


    override fun init() {
        // If the extra is missing, the empty list set at declaration is kept.
        intent.getIntegerArrayListExtra("support_manage_material_categories")?.let {
            supportCategoryIds = it
        }
        // Tabs and the manager button start hidden; only the default five-tab branch shows them
        // again.
        tab_layout.visibility = View.GONE
        iv_manager.visibility = View.GONE

        materialOptionsList.clear()

        // Sets a shared prefix on the MaterialManager singleton, so it outlives this screen.
        MaterialManager.instance.analPrefix = "\u5546\u57ce"

        materialOptions = intent.getSerializableExtra("MATERIAL_RESULT") as? MaterialOptions
        fragment_content.visibility = View.GONE
        materialOptions?.apply {
            // A null or empty id list, or a first id of 0, counts as having no usable ids and
            // triggers the network lookup.
            if (categoryIds.isNullOrEmpty() || categoryIds?.get(0) == 0) {
                // No usable category ids were passed in, so load them for this material type first
                disposables.add(
                    viewModel.getCategoryIds(materialTypeApi)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ ids ->
                            categoryIds = ids
                            // Runs on the main thread after the ids are stored, so the single page
                            // is created with its fetched categories.
                            materialOptionsList.add(this)
                            setupViewPager()
                        }, {
                            // On a failed lookup the screen cannot show anything, so it shows a
                            // network message and closes.
                            ToastUtil.shortCenter(this@MultipleTypeMaterialCenterActivity, R.string.check_net)
                            finish()
                        })
                )
            } else {
                // Ids are already present, so the single page is built at once with no tabs shown.
                materialOptionsList.add(this)
                setupViewPager()
            }
        } ?: kotlin.run {
            // Opened without options: show every shop material type as its own tab
            materialOptionsList = mutableListOf(
                MaterialOptions.create()
                    .setCategoryId(
                        arrayListOf(
                            MaterialCategory.Background.categoryid,
                            MaterialCategory.HD_BACKGROUND.categoryid,
                            MaterialCategory.B3D_BACKGROUND.categoryid
                        )
                    )
                    .setMaterialTypeApi("ShopCutoutBackgroundMaterial")
                    .setAnalPrefix(MaterialManager.instance.context.getString(R.string.material_anal_shop_bg))
                    .setTitle(MaterialManager.instance.context.getString(R.string.doutu_bg))
                    .build().apply {
                        // Each default entry turns this flag off, which in onBackPressed rules out
                        // the early finish.
                        singleMaterialOpenDetail = false
                    },
                MaterialOptions.create()
                    .setCategoryId(
                        arrayListOf(
                            MaterialCategory.Frame.categoryid,
                            MaterialCategory.COLORFUL_FRAME.categoryid,
                            MaterialCategory.TEMPLATE_FRAME.categoryid
                        )
                    )
                    .setTitle(MaterialManager.instance.context.getString(R.string.frame))
                    .setAnalPrefix(MaterialManager.instance.context.getString(R.string.material_anal_shop_frame))
                    .setMaterialTypeApi("BorderMaterial")
                    .build().apply {
                        singleMaterialOpenDetail = false
                    },
                MaterialOptions.create()
                    .setCategoryId(arrayListOf(MaterialCategory.Sticker.categoryid))
                    .setMaterialTypeApi("Stickers_polish_ver")
                    .setTitle(MaterialManager.instance.context.getString(R.string.e_sticker_sticker))
                    .setAnalPrefix(MaterialManager.instance.context.getString(R.string.material_anal_shop_sticker))
                    .build().apply {
                        singleMaterialOpenDetail = false
                    },
                MaterialOptions.create()
                    .setCategoryId(
                        arrayListOf(
                            MaterialCategory.ATMOSPHERE.categoryid,
                            MaterialCategory.SMART_ATMOSPHERE.categoryid
                        )
                    )
                    .setTitle(MaterialManager.instance.context.getString(R.string.a005))
                    .setAnalPrefix(MaterialManager.instance.context.getString(R.string.material_anal_shop_atmosphere))
                    .setMaterialTypeApi("AtmosphereMaterial")
                    .build().apply {
                        singleMaterialOpenDetail = false
                    },
                MaterialOptions.create()
                    .setCategoryId(arrayListOf(MaterialCategory.Filter.categoryid))
                    .setTitle(MaterialManager.instance.context.getString(R.string.e_image_filter))
                    .setMaterialTypeApi("QuickArt_Filter_shop")
                    .setAnalPrefix(MaterialManager.instance.context.getString(R.string.material_anal_shop_filter))
                    .build().apply {
                        singleMaterialOpenDetail = false
                    }
            )
            // The viewpager is made visible here; tab visibility is set again by setupViewPager
            // from the list size.
            tab_layout.visibility = View.VISIBLE
            viewpager.visibility = View.VISIBLE
            iv_manager.visibility = View.VISIBLE
            setupViewPager()
        }
        iv_back.setOnClickListener {
            finish()
        }
        iv_manager.setOnClickListener {
            // Passes the category ids read from the intent on to the manager screen.
            StartFunctionManager.startMaterialManagerActivity(this, supportCategoryIds)
        }
    }

    override fun onBackPressed() {
        // With nothing on the back stack, the default back handling runs unchanged.
        if (supportFragmentManager.backStackEntryCount > 0) {
            (supportFragmentManager.findFragmentByTag("f${viewpager.currentItem}") as? BaseMaterialCenterListFragment)?.let {
                it.adapter?.data?.let { data ->
                    if (data.size == 0) {
                        // When the current page's list has no items and the passed-in options ask
                        // for single materials to open in detail, the whole screen closes instead
                        // of popping the back stack; in default mode materialOptions is null, so
                        // this never applies.
                        if (materialOptions?.singleMaterialOpenDetail == true) {
                            finish()
                            return
                        }
                    }
                }
            }
            // In every other case the back stack entry is popped by the default handling.
            super.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Mirrors the page-change logging: only the multi-tab screen reports a close event.
        if (materialOptionsList.size > 1) {
            analysis(this, R.string.material_anal_shop, R.string.material_anal_page_close)
        }
        super.onDestroy()
    }

    override fun isSelected() = false
}
