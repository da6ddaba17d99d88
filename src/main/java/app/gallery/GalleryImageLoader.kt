package app.gallery

import android.content.ContentResolver
import android.content.ContentUris
import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import app.media.path.PathQueryHolder
import com.sysalor.common.util.FileUtil
import com.prirara.retouch.App
import com.prirara.retouch.bean.gallery.GalleryImage
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Emits one page of images from the given folders.
 */
class GalleryImageLoader(private val dataSource: GalleryDataSource, relativePaths: Array<String>, private val mimeTypes: Array<String>, private val ignoredFolders: List<String>, private val page: Int, private val pageSize: Int) : ObservableOnSubscribe<List<GalleryImage>> {
    private val relativePaths = relativePaths

    /**
     * Builds the same selection and paging query as UriLoader, but maps each row to a
     * GalleryImage.
     */
    override fun subscribe(emitter: ObservableEmitter<List<GalleryImage>>) {
        val cr = App.getApp().contentResolver
        var selection = if (relativePaths.size == 1) {
            val folder = relativePaths[0].orEmpty()
            // An empty single path selects the whole library.
            if (folder.isNullOrEmpty()) {
                PathQueryHolder.impl.selectAll()
            } else {
                PathQueryHolder.impl.selectByRelativePaths(arrayOf(folder))
            }
        } else {
            PathQueryHolder.impl.selectByRelativePaths(relativePaths)
        }
        selection += " and "
        var mimeTypeSelection = ""
        for (i in mimeTypes.indices) {
            mimeTypeSelection += if (i != mimeTypes.size - 1) {
                MediaStore.Images.Media.MIME_TYPE + " =? or "
            } else {
                MediaStore.Images.Media.MIME_TYPE + " =? "
            }
        }
        // ignoredFolders apply only when FileUtil.isSDExists() holds.
        selection += if (FileUtil.isSDExists()) {
            " " + PathQueryHolder.impl.selectByRelativePathList(ignoredFolders) + " and ($mimeTypeSelection) "
        } else {
            "($mimeTypeSelection)"
        }
        // Example: page 0 with pageSize 50 reads the first 50 rows, and page 3 starts at offset
        // 150.
        val offset = page * pageSize
        val cursor: Cursor?
        val limit = MediaStore.Images.Media._ID + " desc limit " + pageSize + " offset " + offset
        try {
            // From Android R, LIMIT in the sort-order string is rejected, hence the query-args
            // bundle there.
            cursor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val queryArgs = Bundle().apply {
                    putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING)
                    putString(ContentResolver.QUERY_ARG_SQL_LIMIT, "$pageSize offset $offset")
                    putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, MediaStore.Images.Media._ID + " desc")
                    putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
                    // The selection args are the mime types alone, matching the placeholders of
                    // the mime clause.
                    putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, mimeTypes)
                }
                cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, dataSource.columns.toTypedArray(), queryArgs, null)
            } else {
                cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, dataSource.columns.toTypedArray(), selection, mimeTypes, limit)
            }
        } catch (e: Exception) {
            emitter.onError(e)
            return
        }

        if (cursor == null) {
            emitter.onNext(arrayListOf())
            emitter.onComplete()
            return
        }
        val images: MutableList<GalleryImage> = ArrayList()
        while (cursor.moveToNext()) {
            val imageId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID))
            val folderName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME))
            // Rows with an empty bucket name are dropped, so a short page does not mean the end of
            // the data.
            if (TextUtils.isEmpty(folderName)) {
                continue
            }
            // MediaStore stores DATE_MODIFIED in seconds since the epoch, not milliseconds.
            val dateModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED))
            val mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE))
            val imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId)
            val size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE))
            val width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH))
            val height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT))
            val imageName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME))
            // getColumnIndexOrThrow fails at once if DATA or DISPLAY_NAME is missing from columns.
            val data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            try {
                images.add(GalleryImage(imageUri, dateModified, mimeType, imageName, width, height, data, size, folderName, 1))
            } catch (e: Throwable) {
                timber.log.Timber.d("图片不存在 跳过该图片：%s", data)
            }
        }
        cursor.close()
        emitter.onNext(images)
        emitter.onComplete()
    }
}
