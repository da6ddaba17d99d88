/*
 * Supplies tutorial videos by name through the complete callback. A name containing
 * "android.resource", or a video file already stored under that name, gives a path at once with no
 * request. Otherwise the file is downloaded to a timestamped temp file and renamed by FileRenamer.
 * When that finishes, the path is recorded in VideoDbRepository. Each download stream is shared
 * with publish().refCount(), subscribed into disposables, and kept in downloads under its name
 * until it errors or completes. onDestroy, bound to ON_DESTROY of whatever lifecycle observes this
 * object, empties both.
 */
package com.prirara.retouch.repositorys.video

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.material.FileSaver
import app.data.StateBean
import app.download.FileRenamer
import app.util.transformObservable
import com.sysalor.common.util.FileUtil
import com.sysalor.editor.manager.RetrofitManager
import com.prirara.retouch.repositorys.AppDownloadResourceRepository
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.HashMap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

class AppTutorialVideoRepository : LifecycleObserver {

    companion object {
        val instance: AppTutorialVideoRepository by lazy { AppTutorialVideoRepository() }
    }

    /**
     * Holds the subscription of every started download so that onDestroy can drop them together.
     */
    private var disposables: CompositeDisposable? = CompositeDisposable()
    /**
     * Maps a resource name to its running shared download. A repeat call with the same name starts
     * a new request and replaces the earlier entry rather than joining it.
     */
    private val downloads: HashMap<String, Observable<File>> = HashMap()

    fun download(
        resourceName: String,
        downloadUrl: String,
        doOnSubscribe: () -> Unit = {},
        error: () -> Unit = {},
        complete: (path: String) -> Unit
    ) {
        // A packaged-resource name needs no download, so the URL itself is handed to complete.
        if (resourceName.contains("android.resource")) {
            complete(downloadUrl)
            return
        }

        // A video already stored under this name is reused without any network request.
        if (FileUtil.isFileExist(
                AppDownloadResourceRepository.instance.getResourcePath(
                    resourceName,
                    AppDownloadResourceRepository.ResourceType.VIDEO
                )
            )
        ) {
            val resourcePath = AppDownloadResourceRepository.instance.getResourcePath(
                resourceName,
                AppDownloadResourceRepository.ResourceType.VIDEO
            )
            complete(resourcePath)
            return
        }

        val repository = AppDownloadResourceRepository.instance
        // the temp file name is handed by reference to the rename step
        val tempFileName = Ref.ObjectRef<String>()
        // The timestamp keeps repeated attempts apart; resourceName "intro" gives
        // "intro_<millis>.temp".
        tempFileName.element = "${resourceName}_${System.currentTimeMillis()}.temp"
        val destPath =
            repository.getChildFile(AppDownloadResourceRepository.ResourceType.VIDEO)?.absolutePath!!
        val fileName = "/" + tempFileName.element

        val retrofit = RetrofitManager.getService().downLoadFile(downloadUrl)

        // Nothing runs until subscription. Of the two consecutive observeOn calls the second
        // applies, so FileSaver writes on a computation thread and FileRenamer runs on the main
        // thread.
        val download = retrofit
            .subscribeOn(Schedulers.io()) //在IO线程进行网络请求
            .observeOn(Schedulers.io())
            .observeOn(Schedulers.computation())
            .map(FileSaver(destPath, fileName))
            .observeOn(AndroidSchedulers.mainThread()) //在UI线程，成功
            .map(
                FileRenamer(
                    repository,
                    AppDownloadResourceRepository.ResourceType.VIDEO,
                    tempFileName,
                    resourceName
                )
            )
            .compose { transformObservable(it) }
            .doOnSubscribe(SubscribeConsumer(doOnSubscribe))

        // complete fires only if the renamed file exists at the expected path, yet the database
        // record is written either way, with label 1 and that path.
        val cacheDownload = download.doOnComplete {
            val path = AppDownloadResourceRepository.instance.getResourcePath(
                resourceName, AppDownloadResourceRepository.ResourceType.VIDEO
            )
            if (FileUtil.isFileExist(path)) {
                complete(path)
            }
            // The insert runs in GlobalScope, so clearing disposables in onDestroy does not cancel
            // it.
            GlobalScope.launch {
                VideoDbRepository.instance.insertVideoData(
                    arrayListOf(
                        StateBean().apply {
                            name = resourceName
                            label = 1
                            url = path
                        }
                    )
                )
            }
        }
        // All subscribers share one upstream request, which starts with the first subscriber and
        // is cancelled once the last subscriber disposes.
        val refCountCacheDownload = cacheDownload.publish().refCount()

        // Subscribing here starts the download immediately. Emitted files are ignored because
        // success handling lives in doOnComplete.
        disposables?.add(
            refCountCacheDownload
                .subscribe(NoOpFileConsumer.noOp, {
                    Timber.tag("教程下载").d("下载异常:${it.message}")
                    error()
                    downloads.remove(resourceName)
                }, {
                    Timber.tag("教程下载").d("下载完成")
                    downloads.remove(resourceName)
                })
        )

        downloads[resourceName] = refCountCacheDownload
    }

    /**
     * Adapts the caller's no-argument callback to RxJava's Consumer<Disposable>, so it runs once
     * per subscription.
     */
    private class SubscribeConsumer(private val doOnSubscribe: () -> Unit) :
        Consumer<Disposable> {
        @Throws(Exception::class)
        override fun accept(t: Disposable) {
            doOnSubscribe()
        }
    }

    /**
     * An onNext consumer that ignores its value; the single noOp instance is reused for every
     * download.
     */
    class NoOpFileConsumer<T : File?> : Consumer<T> {
        companion object {
            val noOp = NoOpFileConsumer<File>()
        }

        override fun accept(t: T) {
            // no op
        }
    }

    /**
     * Disposing the active subscriptions cancels running downloads through refCount. Their
     * complete and error callbacks then do not fire.
     */
    @Suppress("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        Timber.d("清除下载连接")
        // Cleared, not disposed: the repository outlives the screen, and later downloads go on.
        disposables?.clear()
        downloads.clear()
    }
}
