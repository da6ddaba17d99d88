package app.gallery

import android.content.ContentResolver
import android.content.ContentUris
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import app.media.path.PathQueryHolder
import com.sysalor.common.util.FileUtil
import com.prirara.retouch.App
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Emits one page of image uris from the given folders.
 */
class UriLoader(private val dataSource: GalleryDataSource, relativePaths: Array<String>, private val mimeTypes: Array<String>, private val ignoredFolders: List<String>, private val page: Int, private val pageSize: Int) : ObservableOnSubscribe<List<Uri>> {
    private val relativePaths = relativePaths

    override fun subscribe(emitter: ObservableEmitter<List<Uri>>) {
        val cr = App.getApp().contentResolver
        // A single empty path selects all images; several paths go through the include clause
        // together.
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
        selection += " and "
        var mimeTypeSelection = ""
        for (i in mimeTypes.indices) {
            mimeTypeSelection += if (i != mimeTypes.size - 1) {
                MediaStore.Images.Media.MIME_TYPE + " =? or "
            } else {
                MediaStore.Images.Media.MIME_TYPE + " =? "
            }
        }
        // Without an SD card, ignoredFolders are not applied.
        selection += if (FileUtil.isSDExists()) {
            " " + PathQueryHolder.impl.selectByRelativePathList(ignoredFolders) + " and ($mimeTypeSelection) "
        } else {
            "($mimeTypeSelection)"
        }
        // Pages are zero-based: page 2 with pageSize 30 gives offset 60, which covers rows 61 to
        // 90.
        val offset = page * pageSize
        val cursor: Cursor?
        val limit = MediaStore.Images.Media._ID + " desc limit " + pageSize + " offset " + offset
        cursor = try {
            // From Android R, a LIMIT inside the sort-order string is rejected, so paging moves
            // into the query args.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val queryArgs = Bundle().apply {
                    putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING)
                    putString(ContentResolver.QUERY_ARG_SQL_LIMIT, "$pageSize offset $offset")
                    putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, MediaStore.Images.Media._ID + " desc")
                    putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
                    // Only mimeTypes are bound, so the path clauses must contribute no
                    // placeholders.
                    putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, mimeTypes)
                }
                cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, dataSource.columns.toTypedArray(), queryArgs, null)
            } else {
                cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, dataSource.columns.toTypedArray(), selection, mimeTypes, limit)
            }
        } catch (e: Throwable) {
            emitter.onError(e)
            return
        }
        // A null cursor emits an empty list.
        if (cursor == null) {
            emitter.onNext(arrayListOf())
            emitter.onComplete()
            return
        }
        val images: MutableList<Uri> = ArrayList()
        while (cursor.moveToNext()) {
            val imageId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID))
            val folderName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME))
            // Rows without a bucket name are skipped, so a page can hold fewer than pageSize uris
            // while more remain.
            if (TextUtils.isEmpty(folderName)) {
                continue
            }
            val mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE))
            val imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId)
            val data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            try {
                images.add(imageUri)
            } catch (e: Throwable) {
                timber.log.Timber.d("图片不存在 跳过该图片：%s", data)
            }
        }
        cursor.close()
        emitter.onNext(images)
        emitter.onComplete()
    }
}
