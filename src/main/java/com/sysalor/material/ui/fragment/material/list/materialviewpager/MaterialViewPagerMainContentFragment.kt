/*
 * Loads the theme packages for the configured material type, turns each one into a tab title, and
 * then builds a ViewPager2 with its TabLayout from those titles. The RxJava request runs on the IO
 * scheduler and delivers to the main thread. Its single result replaces titleBeans, and then the
 * pager adapter, the tab configurator and the page change listener are all given this fragment. If
 * the load fails, the loading view is hidden, a network toast is shown, and ThrowableConsumer
 * receives the error.
 */
package com.sysalor.material.ui.fragment.material.list.materialviewpager

import android.view.View
import androidx.fragment.app.viewModels
import androidx.viewpager2.widget.ViewPager2
import app.config.AppConfig
import com.sysalor.material.viewmodels.MaterialViewModel
import com.sysalor.material.MaterialOptions
import com.sysalor.material.R
import com.sysalor.material.bean.MaterialTitleBean
import com.sysalor.material.ui.fragment.material.base.BaseMaterialFragment
import com.sysalor.material.util.ToastUtil
import com.google.android.material.tabs.TabLayoutMediator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import material.network.MaterialRetrofitClient
import material.repository.MaterialListToObservable
import material.repository.MaterialPackageRepository
import material.repository.PackageToTitleMapper
import material.repository.ThemePkgToPackageBean
import material.repository.ThemePkgToPackageList
import material.viewpager.child.MaterialChildPagerAdapter
import material.viewpager.child.MaterialPageChangeListener
import material.viewpager.child.MaterialViewPagerTabConfigurator
import io.reactivex.functions.Consumer

class MaterialViewPagerMainContentFragment: BaseMaterialFragment(R.layout.material_fragment_viewpager_main) {

    lateinit var materialOptions: MaterialOptions
    private val viewModel: MaterialViewModel by viewModels()
    /**
     * Stays empty until the load succeeds, and is then replaced with the mapped titles.
     */
    val titleBeans = mutableListOf<MaterialTitleBean>()


    override fun initViews() {
        // The cast throws if the "material_options" argument is missing.
        materialOptions = arguments?.getSerializable("material_options") as MaterialOptions
        viewModel?.apply {
            val materialTypeApi = materialOptions.materialTypeApi
            val repository = MaterialPackageRepository.getInstance()
            // The request asks for the first page with up to 50 packages. AppConfig.extraHeaders
            // is added last, so its entries overwrite any matching key set above.
            val headers = HashMap<String, String>().apply {
                put("type", materialTypeApi)
                put("currentPage", "1")
                put("showCount", "50")
                putAll(AppConfig.extraHeaders)
            }
            // Each package in the response is mapped to a package bean, and the beans are gathered
            // into one list. That list is expanded again and mapped to titles, which are gathered
            // once more. Because of the final toList, the success callback runs once with every
            // title.
            val subscribe = MaterialRetrofitClient.api.getThemePackage(headers)
                .map(ThemePkgToPackageList)
                .flatMap(MaterialPackageRepository.ThemePackageListToObservable)
                .map(ThemePkgToPackageBean(repository))
                .toList().toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(MaterialListToObservable)
                .map(PackageToTitleMapper)
                .toList()
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe({
                    requireView().findViewById<View>(R.id.cl_loading).visibility = View.GONE
                    // Clearing first means a second delivery replaces the titles instead of adding
                    // to them.
                    titleBeans.clear()
                    titleBeans.addAll(it)
                    requireView().findViewById<ViewPager2>(R.id.viewpager).orientation =
                        ViewPager2.ORIENTATION_HORIZONTAL
                    // The adapter is set before TabLayoutMediator.attach, because attach throws if
                    // the ViewPager2 has no adapter.
                    requireView().findViewById<ViewPager2>(R.id.viewpager).adapter =
                        MaterialChildPagerAdapter(this@MaterialViewPagerMainContentFragment, this@MaterialViewPagerMainContentFragment)
                    TabLayoutMediator(
                        requireView().findViewById(R.id.tab_layout),
                        requireView().findViewById(R.id.viewpager),
                        MaterialViewPagerTabConfigurator(this@MaterialViewPagerMainContentFragment)
                    ).attach()
                    requireView().findViewById<ViewPager2>(R.id.viewpager).registerOnPageChangeCallback(
                        MaterialPageChangeListener(this@MaterialViewPagerMainContentFragment)
                    )
                }, {
                    // The success path uses requireView, but this path uses nullable view and
                    // context. So if the fragment has no view or is detached, it skips those
                    // steps.
                    view?.findViewById<View>(R.id.cl_loading)?.visibility = View.GONE
                    context?.let { ctx -> ToastUtil.shortCenter(ctx, R.string.check_net) }
                    ThrowableConsumer.accept(it)
                })
            // The subscription is kept in disposables together with the fragment's other
            // subscriptions.
            disposables.add(subscribe)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    /**
     * Load errors end here with no further action, after cl_loading is hidden and the message shown.
     */
    object ThrowableConsumer: Consumer<Throwable> {
        override fun accept(t: Throwable?) {
        }
    }

}
