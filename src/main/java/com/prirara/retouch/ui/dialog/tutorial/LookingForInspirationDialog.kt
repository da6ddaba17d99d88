/*
 * A tutorial dialog that lists inspiration videos for one type taken from its arguments and
 * removes stored videos of that type that the server no longer lists. setupViews stores the type
 * in apiType and then calls loadData. loadData requests the first page, turns the response into
 * TutorialBean items, and shows them in the inherited videoAdapter. On success it hands the same
 * list to deleteOldVideo. On failure with nothing shown, it shows a retry view that calls loadData
 * again.
 */
package com.prirara.retouch.ui.dialog.tutorial

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import app.material.ThemeListFlattener
import app.material.ThemePackageListMapper
import app.material.ThemeWithAppsFilter
import app.material.TutorialBeanMapper
import app.util.transformObservable
import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.FileUtil
import com.sysalor.component.bean.TutorialBean
import com.sysalor.editor.manager.RetrofitManager
import com.prirara.retouch.api.RetouchApi
import com.prirara.retouch.repositorys.AppDownloadResourceRepository
import com.prirara.retouch.repositorys.video.VideoDbRepository
import com.touchretouch.remove.photoretouch.retouch.R
import io.reactivex.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class LookingForInspirationDialog : TutorialsDialog() {
    /**
     * Both the request's "type" parameter and the name prefix used for pruning come from here, so
     * it must be set before loadData runs.
     */
    private var apiType: String = ""

    // Removes stored videos of this type that no longer appear in the freshly loaded list
    private fun deleteOldVideo(newData: List<TutorialBean>) {
        launchInLifecycle {
            // Every string starts with "", so without this guard an empty type would mark every
            // stored video as a pruning candidate.
            if (apiType.isEmpty()) {
                return@launchInLifecycle
            }
            val videoDao = withContext(Dispatchers.IO) {
                VideoDbRepository.instance.videoDao.all
            }
            // Only rows whose name begins with apiType are considered, so videos of other types
            // are never touched.
            videoDao.filterTo(ArrayList()) { it.name.startsWith(apiType) }
                .let {
                    val oldList = async(Dispatchers.IO) {
                        // For stored rows a1 and a2 and a new list naming only a2, this keeps a1
                        // as the row to delete.
                        it.filter { newData.firstOrNull { b -> b.videoName == it.name } == null }
                    }.await()
                    oldList.forEach {
                        // The database row is removed first, then the downloaded file at its
                        // "video" resource path.
                        withContext(Dispatchers.IO) {
                            VideoDbRepository.instance.videoDao.deleteByName(it.name)
                            FileUtil.deleteFile(
                                AppDownloadResourceRepository.instance
                                    .getResourcePath(it.name, "video")
                            )
                        }
                    }
                }
        }
    }

    /**
     * Returns null if inflation or the button lookup throws, and the caller then shows no empty
     * view.
     */
    private fun createEmptyView(): View? {
        return try {
            var emptyView = LayoutInflater.from(requireContext())
                .inflate(R.layout.layout_tutorial_no_network_empty_view, null)
            val button = emptyView.findViewById<AppCompatButton>(com.sysalor.editor.R.id.btn_retry)
            button.setOnClickListener { loadData() }
            emptyView
        } catch (e: Exception) {
            null
        }
    }

    override fun setupViews(view: View) {
        super.setupViews(view)
        context?.analysis(com.sysalor.common.R.string.anal_look_for_inspiration_open)
        apiType = arguments?.getString("package_api_type", "") ?: ""
        loadData()
    }

    internal fun loadData() {
        val params = RetouchApi.getCommonParams()
        params["type"] = apiType
        // Only the first page of up to 10 items is requested.
        params["currentPage"] = 1.toString()
        params["showCount"] = 10.toString()
        RetrofitManager.getService().getTheme104(params)
            .map(ThemePackageListMapper).map(ThemeListFlattener)
            .flatMap { Observable.fromIterable(it) }
            .filter(ThemeWithAppsFilter)
            .map(TutorialBeanMapper(apiType)).toList().toObservable()
            .compose { transformObservable(it) }
            .subscribe({ data ->
                videoAdapter?.setNewInstance(data.toMutableList())
                // Pruning runs only after a successful load and compares against exactly the list
                // now shown.
                deleteOldVideo(data)
            }, {
                // A failed reload keeps the items already shown and replaces them with the retry
                // view only when the list is empty.
                if (videoAdapter?.data.isNullOrEmpty()) {
                    val emptyView = createEmptyView()
                    emptyView?.let { videoAdapter?.setEmptyView(it) }
                }
            }).let { disposables?.add(it) }

    }

    override fun onDestroy() {
        context?.analysis(com.sysalor.common.R.string.anal_look_for_inspiration_close)
        super.onDestroy()
    }
}
