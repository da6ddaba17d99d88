/*
 * Shows a folder's gallery images full-screen in a swipeable pager, opening at the image whose Uri
 * arrived as the intent data. The view model's list is loaded on an IO thread and delivered on the
 * main thread, where it goes to the adapter and the pager jumps to the matching index. Page
 * changes flow through the currentPage LiveData, which rewrites the "n/total" title. The edit
 * button copies the current image into a new timestamped folder, records that folder in PathConfig
 * and caches a decoded bitmap in BitmapHolder, while a progress overlay is shown.
 */
package com.prirara.retouch.ui.activity.gallery

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.viewpager2.widget.ViewPager2

import app.bitmap.BitmapHolder
import app.config.PathConfig
import app.viewmodel.gallery.GalleryViewModel

import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.copyImageUriToInternalDirectory
import com.prirara.retouch.App
import com.prirara.retouch.R
import com.prirara.retouch.adapter.gallery.GalleryDetailImageViewPagerAdapter
import com.prirara.retouch.ui.base.BaseActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GalleryDetailActivity : BaseActivity() {
    private var adapter: GalleryDetailImageViewPagerAdapter? = null
    private val viewModel by viewModels<GalleryViewModel>()
    private val currentPage = MutableLiveData<Int>()
    /**
     * Error handler for the image-load subscription. An error that is not a Throwable still
     * appears in the message, but no stack trace is logged.
     */
    private object ErrorConsumer : Consumer<Any?> {
        override fun accept(error: Any?) {
            // Loading errors are logged
            Log.e("GalleryDetailActivity", "Failed to load gallery images: $error", error as? Throwable)
        }
    }

    override fun onBackPressed() {
        analysis(
            com.touchretouch.remove.photoretouch.retouch.R.string.anal_gallery,
            com.touchretouch.remove.photoretouch.retouch.R.string.anal_large_picture,
            com.sysalor.common.R.string.anal_page_close
        )

        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.touchretouch.remove.photoretouch.retouch.R.layout.activity_gallery_detail)

        // The load below requests page * pageSize items from offset 0. For example, page 2 with
        // the default size of 40 loads the first 80 images, and a page of 0 requests 0 items.
        val page = intent.getIntExtra("extra_page_no", 0)
        val pageSize = intent.getIntExtra("extra_page_size", 40)
        val img = intent.data
        val folderName = intent.getStringExtra("folder_name") ?: ""

        analysis(
            com.touchretouch.remove.photoretouch.retouch.R.string.anal_gallery,
            com.touchretouch.remove.photoretouch.retouch.R.string.anal_large_picture,
            com.sysalor.common.R.string.anal_page_start
        )

        // Created with no data, because the list is supplied later through setNewInstance once
        // loading finishes. Item animation runs only on first appearance.
        adapter = GalleryDetailImageViewPagerAdapter(null).apply {
            setAnimationEnable(true)
        }
        adapter?.setAnimationFirstOnly(true)
        val viewPager2 = findViewById<ViewPager2>(R.id.view_pager2)
        viewPager2.adapter = adapter
        // The title shows the 1-based position over the adapter's current item count. For example,
        // position 4 with 80 items reads "5/80".
        currentPage.observe(this) {
            val tvTitle = findViewById<AppCompatTextView>(R.id.tv_title)
            tvTitle.text = StringBuilder().append(it + 1).append("/").append(adapter?.data?.size).toString()
        }


        val loadGalleryImagesDisposable = viewModel
            .loadGalleryImages(folderName, 0, page * pageSize)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { list ->
                    var position = 0
                    // Every match overwrites position, so with duplicate Uris the last one wins.
                    // With no match, the pager stays at index 0.
                    list.forEachIndexed { index, galleryImage ->
                        if (galleryImage.uri != null && galleryImage.uri == img) {
                            position = index
                        }
                    }

                    adapter?.setNewInstance(list.toMutableList())
                    // Passing false jumps straight to the page without a scroll animation. Results
                    // are posted to the main thread after onCreate returns, so the page callback
                    // registered below is already attached.
                    viewPager2.setCurrentItem(position, false)
                },
                ErrorConsumer
            )
        // Kept in the base class's disposables so the subscription can be disposed with them. It
        // is skipped if that set is null.
        disposables?.add(loadGalleryImagesDisposable)


        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                currentPage.value = position
            }
        })


        findViewById<View>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }

        findViewById<View>(R.id.btn_edit).setOnClickListener {

            launchInLifecycle {
                analysis(
                    com.touchretouch.remove.photoretouch.retouch.R.string.anal_gallery,
                    com.touchretouch.remove.photoretouch.retouch.R.string.anal_large_picture,
                    com.touchretouch.remove.photoretouch.retouch.R.string.anal_edit,
                    com.sysalor.common.R.string.anal_click
                )

                adapter?.let {
                    val viewPager = findViewById<ViewPager2>(R.id.view_pager2)
                    // The page is read at click time. If there is no item there, or the item has
                    // no Uri, the click does nothing beyond the analytics event.
                    it.getItem(viewPager.currentItem)?.uri?.let {
                        //开始编辑
                        val imageUri: Uri? = it
                        launch {
                            // Shown on the main thread before switching to IO, and hidden below
                            // only after both the copy and the decode return.
                            findViewById<ConstraintLayout>(R.id.cl_progress).visibility = View.VISIBLE
                            withContext(Dispatchers.IO) {
                                imageUri?.let {
                                    val context = App.getInstance()
                                    // 将图片复制到相应文件夹
                                    val time = System.currentTimeMillis()
                                    // A millisecond-timestamp folder gives each edit its own
                                    // directory. It is then recorded in PathConfig.defaultName.
                                    val defFile = PathConfig.defaultPath + File.separator + time
                                    val file = File(defFile)
                                    if (!file.exists()) {
                                        file.mkdirs()
                                    }
                                    // Overwritten on each edit, so it holds the most recently
                                    // created timestamp folder.
                                    PathConfig.defaultName = defFile
                                    val defName = "preview.png"
                                    copyImageUriToInternalDirectory(context, imageUri, defFile, defName)
                                    // Decoded from the source Uri rather than from the copied
                                    // preview.png, and stored in a shared holder.
                                    BitmapHolder.cachedBitmap =  BitmapUtil.decodeSource(App.getInstance(), it)
                                }
                      }

                            findViewById<ConstraintLayout>(R.id.cl_progress).visibility = View.GONE

                        }

                    }
                }
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
    }


}
