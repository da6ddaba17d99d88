package app.gallery

import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import com.prirara.retouch.bean.gallery.GalleryImage
import io.reactivex.Observable

class GalleryDataSource {
    var columns: ArrayList<String> = arrayListOf(
        MediaStore.Images.Media._ID,
        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
        MediaStore.Images.Media.DATE_MODIFIED,
        MediaStore.Images.Media.MIME_TYPE,
        MediaStore.Images.Media.DATA,
        MediaStore.Images.Media.SIZE,
        MediaStore.Images.Media.WIDTH,
        MediaStore.Images.Media.HEIGHT,
        MediaStore.Images.Media.DISPLAY_NAME
    ).apply {
        // RELATIVE_PATH exists only from Android Q; asking an older MediaStore for it would fail
        // the query.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            add(MediaStore.Images.Media.RELATIVE_PATH)
        }
    }

    companion object {
        /**
         * These are also bound as selection args after the mime clause, so their order and count
         * must match its placeholders.
         */
        val mimeTypes: Array<String> = arrayOf("image/jpeg", "image/png", "image/webp", "image/jpg")
        @get:JvmName("instanceValue")
        private var instance: GalleryDataSource? = null
            get() {
                if (field == null) {
                    synchronized(this) {
                        if (field == null) {
                            field = GalleryDataSource()
                        }
                    }
                }
                return field
            }

        fun getInstance(): GalleryDataSource {
            return instance!!
        }

        /**
         * Counts the images of the supported mime types in the given bucket.
         */
        fun countImages(galleryDataSource: GalleryDataSource, context: Context, uri: Uri, bucketId: String): Int {
            // With four mime types the selection is "(bucket_id = ?) and (mime_type =? or ...
            // mime_type =? )" and takes five args: bucketId, then the four types.
            val selection: String
            var mimeTypeSelection = ""
            for (i in mimeTypes.indices) {
                mimeTypeSelection += if (i != mimeTypes.size - 1) {
                    MediaStore.Images.Media.MIME_TYPE + " =? or "
                } else {
                    MediaStore.Images.Media.MIME_TYPE + " =? "
                }
            }
            selection = "(" + MediaStore.Images.Media.BUCKET_ID + " = ?) and (" + mimeTypeSelection + ")"
            context.contentResolver.query(uri, null, selection, arrayOf(bucketId, *mimeTypes), null)?.use {
                // No rows or a null cursor gives 0.
                if (it.moveToFirst()) {
                    return it.count
                }
            }
            return 0
        }
    }

    fun queryImages(relativePath: Array<String>, page: Int, pageSize: Int, vararg mineType: String): Observable<List<GalleryImage>> {
        // Android/Data/ is always excluded from paged queries.
        val ignoredFolders = listOf("Android/Data/")
        return Observable.create(GalleryImageLoader(this, relativePaths = relativePath, mimeTypes = arrayOf(*mineType), ignoredFolders = ignoredFolders, page = page, pageSize = pageSize))
    }

    fun loadImagesInFolder(folder: String, page: Int, pageSize: Int): Observable<List<GalleryImage>> {
        return queryImages(arrayOf(folder), page, pageSize, *mimeTypes)
    }
}
