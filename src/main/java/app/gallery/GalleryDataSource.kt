/*
 * Builds MediaStore queries for images of a fixed set of mime types. It offers a per-bucket count
 * used by FolderLoader and a paged query that GalleryImageLoader and UriLoader both read through
 * queryPage. A lazily created singleton is reached through getInstance. queryImages wraps a
 * GalleryImageLoader in an Observable that runs the query only when subscribed. Selections are
 * assembled as SQL text with "?" placeholders, whose arguments must line up in count and order.
 */
package app.gallery

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import app.media.path.PathQueryHolder
import com.prirara.retouch.App
import com.sysalor.common.util.FileUtil
import com.prirara.retouch.bean.gallery.GalleryImage
import io.reactivex.Observable

class GalleryDataSource {
    /**
     * Readers look columns up by name, so order here does not matter; RELATIVE_PATH is added only
     * on Android Q and later.
     */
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            add(MediaStore.Images.Media.RELATIVE_PATH)
        }
    }

    companion object {
        /**
         * Also used as selection arguments, so each entry fills one placeholder produced by
         * mimeTypeSelection, in this order.
         */
        val mimeTypes: Array<String> = arrayOf("image/jpeg", "image/png", "image/webp", "image/jpg")
        /**
         * Renames the generated private getter so it does not clash on the JVM with the public
         * getInstance() below.
         */
        @get:JvmName("instanceValue")
        private var instance: GalleryDataSource? = null
            get() {
                // Checks once without the lock and again inside it, so only one instance is
                // created when several threads arrive together.
                if (field == null) {
                    synchronized(this) {
                        if (field == null) {
                            field = GalleryDataSource()
                        }
                    }
                }
                return field
            }

        /**
         * The getter always assigns before returning, so the non-null assertion holds.
         */
        fun getInstance(): GalleryDataSource {
            return instance!!
        }

        /**
         * One "mime_type =?" placeholder per type, joined by "or": "mime_type =? or mime_type =? "
         * for two.
         */
        fun mimeTypeSelection(types: Array<String>): String {
            var mimeTypeSelection = ""
            for (i in types.indices) {
                mimeTypeSelection += if (i != types.size - 1) {
                    MediaStore.Images.Media.MIME_TYPE + " =? or "
                } else {
                    MediaStore.Images.Media.MIME_TYPE + " =? "
                }
            }
            return mimeTypeSelection
        }

        /**
         * Counts the images of the supported mime types in the given bucket.
         */
        fun countImages(galleryDataSource: GalleryDataSource, context: Context, uri: Uri, bucketId: String): Int {
            val selection: String
            val mimeTypeSelection = mimeTypeSelection(mimeTypes)
            // Example with the four types: "(bucket_id = ?) and (mime_type =? or … mime_type =?
            // )", bound as bucketId followed by the types in order.
            selection = "(" + MediaStore.Images.Media.BUCKET_ID + " = ?) and (" + mimeTypeSelection + ")"
            // Null projection fetches all columns, but only the row count is used; use closes the
            // cursor on every path.
            context.contentResolver.query(uri, null, selection, arrayOf(bucketId, *mimeTypes), null)?.use {
                // An empty cursor fails moveToFirst and falls through to 0.
                if (it.moveToFirst()) {
                    return it.count
                }
            }
            return 0
        }
    }

    /**
     * One page of the images of mimeTypes in relativePaths, newest first, with the columns above;
     * null when the provider gives no cursor. A single empty path selects the whole library, and
     * ignoredFolders are left out only when FileUtil.isSDExists() holds.
     */
    fun queryPage(relativePaths: Array<String>, mimeTypes: Array<String>, ignoredFolders: List<String>, page: Int, pageSize: Int): Cursor? {
        val cr = App.getApp().contentResolver
        // A single path picks between selectAll for an empty string and a one-path clause; several
        // paths go to selectByRelativePaths together.
        var selection = if (relativePaths.size == 1) {
            val folder = relativePaths[0].orEmpty()
            if (folder.isEmpty()) {
                PathQueryHolder.impl.selectAll()
            } else {
                PathQueryHolder.impl.selectByRelativePaths(arrayOf(folder))
            }
        } else {
            PathQueryHolder.impl.selectByRelativePaths(relativePaths)
        }
        // Whatever path clause was chosen is joined to the rest with "and".
        selection += " and "
        val mimeTypeSelection = mimeTypeSelection(mimeTypes)
        selection += if (FileUtil.isSDExists()) {
            " " + PathQueryHolder.impl.selectByRelativePathList(ignoredFolders) + " and ($mimeTypeSelection) "
        } else {
            "($mimeTypeSelection)"
        }
        // Pages are zero-based: page 2 with pageSize 30 gives offset 60, so rows 61 to 90.
        val offset = page * pageSize
        // Used only before Android R, where limit and offset ride along in the sort-order string.
        val limit = MediaStore.Images.Media._ID + " desc limit " + pageSize + " offset " + offset
        // From Android R the provider takes order and limit through query-argument keys in a
        // Bundle instead of the sort-order string.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val queryArgs = Bundle().apply {
                putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING)
                putString(ContentResolver.QUERY_ARG_SQL_LIMIT, "$pageSize offset $offset")
                putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, MediaStore.Images.Media._ID + " desc")
                putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
                // The selection args are the mime types alone, matching the placeholders of the
                // mime clause; the path clauses must contribute none.
                putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, mimeTypes)
            }
            cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns.toTypedArray(), queryArgs, null)
        } else {
            cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns.toTypedArray(), selection, mimeTypes, limit)
        }
    }

    /**
     * The ignored-folder list is fixed to "Android/Data/"; the vararg types are copied into a new
     * array for the loader.
     */
    fun queryImages(relativePath: Array<String>, page: Int, pageSize: Int, vararg mineType: String): Observable<List<GalleryImage>> {
        val ignoredFolders = listOf("Android/Data/")
        return Observable.create(GalleryImageLoader(this, relativePaths = relativePath, mimeTypes = arrayOf(*mineType), ignoredFolders = ignoredFolders, page = page, pageSize = pageSize))
    }

    /**
     * Passing an empty folder reaches queryPage's selectAll branch and loads the whole library.
     */
    fun loadImagesInFolder(folder: String, page: Int, pageSize: Int): Observable<List<GalleryImage>> {
        return queryImages(arrayOf(folder), page, pageSize, *mimeTypes)
    }
}
