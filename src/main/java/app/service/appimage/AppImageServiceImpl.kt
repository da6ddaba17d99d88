/*
 * Serves app images to other modules as AppImagesBean lists, searches Pixabay, and stores a count
 * of saved materials. Local queries go through GalleryDataSource: each emitted image list is
 * flattened into single images, wrapped as UriMaterial beans and gathered back into one list. The
 * small Function classes do these steps, each used through one shared instance kept in its
 * companion. Online search builds its query URL by hand, fetches it through Retrofit and returns
 * only the hits as a JSON string. The material count is written to preferences inside a mapping
 * step, so it happens only when the returned Completable is subscribed.
 */
package app.service.appimage

import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.common.util.AppUtil
import com.sysalor.common.util.SPUtil
import com.sysalor.component.bean.AppImagesBean
import com.sysalor.component.service.appimage.AppImageService
import com.sysalor.component.service.appimage.NormalSaveMaterialDialogListener
import com.sysalor.component.service.gallery.wrap.GalleryServiceWrap
import com.sysalor.net.RetrofitClient
import com.google.auto.service.AutoService
import com.google.gson.Gson
import com.prirara.retouch.App
import com.prirara.retouch.bean.gallery.GalleryImage
import com.prirara.retouch.bean.gallery.PixaBayImageDataBean
import app.material.MagicCutApi
import app.gallery.GalleryDataSource
import app.gallery.OnlineSearchRepository
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableSource
import timber.log.Timber

/**
 * Sent as the key query parameter in getOnlineImage and replaced with *** before the URL is
 * logged.
 */
private const val PIXABAY_API_KEY = "YOUR_PIXABAY_API_KEY"

/**
 * Title: AppImageServiceImpl
 **/
@AutoService(AppImageService::class)
class AppImageServiceImpl : AppImageService {

    override fun freeMaterialsCount(): Int {
        return GalleryServiceWrap.freeMaterialsCount()
    }

    /**
     * toList emits once, only after the folder query completes, so callers get every loaded image
     * of the page in a single list.
     */
    override fun getAppImagesByFolderName(folderName: String, page: Int, pageSize: Int): Observable<MutableList<AppImagesBean>> {
        return GalleryDataSource.getInstance()
            .loadImagesInFolder(folderName, page, pageSize)
            .flatMap(FolderImagesToObservable.instance)
            .map(GalleryImageToAppImage.instance)
            .toList()
            .toObservable()
    }

    private class FolderImagesToObservable : io.reactivex.functions.Function<List<GalleryImage>, ObservableSource<GalleryImage>> {
        override fun apply(t: List<GalleryImage>): ObservableSource<GalleryImage> {
            return Observable.fromIterable(t)
        }

        companion object {
            val instance = FolderImagesToObservable()
        }
    }

    private class GalleryImageToAppImage : io.reactivex.functions.Function<GalleryImage, AppImagesBean> {
        override fun apply(t: GalleryImage): AppImagesBean {
            // A GalleryImage with a null uri throws here, which ends the stream with an error
            // instead of skipping that image.
            val model: MaterialLoadSealed = MaterialLoadSealed.UriMaterial(t.uri!!)
            return AppImagesBean(model)
        }

        companion object {
            val instance = GalleryImageToAppImage()
        }
    }

    override fun getOnlineImage(searchKey: String, page: Int, pageSize: Int): Observable<String> {
        //如果在传语言参数有不在此范围之内，则默认传参en
        val appLanguage = AppUtil.getLanguage()
        val selectable = "cs,da,de,en,es,fr,id,it,hu,nl,no,pl,pt,ro,sk,fi,sv,tr,vi,th,bg,ru,el,ja,ko,zh"
        // The check is a substring test on the joined list: "ja" is sent as is, while "ar" is not
        // found and becomes "en".
        val language = if (selectable.contains(appLanguage)) appLanguage else "en"
        // Query: key, search term, photos only, requested page, requested page size, chosen language,
        // safe search on.
        var url = StringBuilder("https://pixabay.com/api/?").apply {
            append("key=").apply { append(PIXABAY_API_KEY) }
            // Uri.encode percent-escapes the term, so "red car" is sent as red%20car and an &
            // typed by the user cannot start a new parameter.
            append("&q=").apply { append(Uri.encode(searchKey)) }
            append("&image_type=").apply { append("photo") }
            append("&page=").apply { append(page) }
            append("&per_page=").apply { append(pageSize) }
            append("&lang=").apply { append(language) }
            append("&safesearch=true")
        }.toString()
        // The API key is masked so it never reaches the log
        Timber.d("pixabay MENU_CONFIG: %s", url.replace(PIXABAY_API_KEY, "***"))
        // The request runs on OnlineSearchRepository.scheduler, and the parsed response is turned
        // back into JSON holding only its hits.
        return RetrofitClient.getInstance().create(MagicCutApi::class.java)
            .fetchByUrl(url)!!
            .subscribeOn(OnlineSearchRepository.scheduler)
            .toObservable()
            .map(HitsToJson.instance)
    }

    private class ListSize : io.reactivex.functions.Function<List<GalleryImage>, Int> {
        override fun apply(t: List<GalleryImage>): Int {
            return t.size
        }

        companion object {
            val instance = ListSize()
        }
    }

    /**
     * Passes the count through unchanged; storing it under "semi_finished_count" is the side
     * effect this step exists for.
     */
    private class SaveSemiFinishedCount : io.reactivex.functions.Function<Int, Int> {
        override fun apply(t: Int): Int {
            SPUtil.setSP("semi_finished_count", t)
            Timber.tag("HomeViewModel").e("素材已保存的数量:%s", t)
            return t
        }

        companion object {
            val instance = SaveSemiFinishedCount()
        }
    }

    /**
     * Counts the images on page 0 of the materials folder with a page size of 2000, using the same
     * MIME types as the folder queries.
     */
    override fun updateFreeMaterialCount(): Completable {
        val materialCount = GalleryDataSource.getInstance()
            .queryImages(arrayOf("DCIM/RetouchLeap/Materials/"), 0, 2000, *GalleryDataSource.mimeTypes)
            .map(ListSize.instance)
            .map(SaveSemiFinishedCount.instance)
        // firstOrError takes only the first emitted list and fails with NoSuchElementException if
        // the query completes without emitting; ignoreElement then drops the count, so callers
        // learn only success or failure.
        val completable = materialCount
            .firstOrError()
            .ignoreElement()
        return completable
    }

    /**
     * Same pipeline as the single-folder overload, but the query spans several folders and is
     * limited to GalleryDataSource.mimeTypes.
     */
    override fun getAppImagesByFolderName(
        folderNames: Array<String>,
        page: Int,
        pageSize: Int
    ): Observable<MutableList<AppImagesBean>> {
        return GalleryDataSource.getInstance()
            .queryImages(
                folderNames, page, pageSize, *GalleryDataSource.mimeTypes)
            .flatMap(FolderListToObservable.instance)
            .map(GalleryImageToAppImageMapper.instance)
            .toList()
            .toObservable()
    }

    private class FolderListToObservable : io.reactivex.functions.Function<List<GalleryImage>, ObservableSource<GalleryImage>> {
        override fun apply(t: List<GalleryImage>): ObservableSource<GalleryImage> {
            return Observable.fromIterable(t)
        }

        companion object {
            val instance = FolderListToObservable()
        }
    }

    private class GalleryImageToAppImageMapper : io.reactivex.functions.Function<GalleryImage, AppImagesBean> {
        override fun apply(t: GalleryImage): AppImagesBean {
            val model: MaterialLoadSealed = MaterialLoadSealed.UriMaterial(t.uri!!)
            return AppImagesBean(model)
        }

        companion object {
            val instance = GalleryImageToAppImageMapper()
        }
    }

    /**
     * A new Gson serialises the hits on every response; the rest of the response is dropped.
     */
    private class HitsToJson : io.reactivex.functions.Function<PixaBayImageDataBean?, String> {
        override fun apply(t: PixaBayImageDataBean): String {
            return Gson().toJson(t.hits)
        }

        companion object {
            val instance = HitsToJson()
        }
    }

    override fun showSaveMaterialsDialog(
        fragmentManager: FragmentManager,
        type: Int,
        bundle: Bundle,
        saveMaterialsDialogListener: NormalSaveMaterialDialogListener.() -> Unit
    ) {
    }

    override fun saveMaterialsDialog(
        fragmentManager: FragmentManager,
        type: Int,
        preferenceSavePicOnlyOnce: Boolean,
        clickSaveSuccessListener: (uri: Uri) -> Unit,
        clickAddBg: () -> Unit,
        closeListener: () -> Unit,
        cancelListener: () -> Unit
    ) {
    }
}
