/*
 * Runs the same paged query and row filtering as GalleryImageLoader but emits only content uris
 * built from each row's _ID, once, then completes.
 */
package app.gallery

import android.content.ContentUris
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Emits one page of image uris from the given folders.
 */
class UriLoader(private val dataSource: GalleryDataSource, relativePaths: Array<String>, private val mimeTypes: Array<String>, private val ignoredFolders: List<String>, private val page: Int, private val pageSize: Int) : ObservableOnSubscribe<List<Uri>> {
    private val relativePaths = relativePaths

    override fun subscribe(emitter: ObservableEmitter<List<Uri>>) {
        // Catches any Throwable from the query, not only Exception, and routes it to onError.
        val cursor: Cursor? = try {
            dataSource.queryPage(relativePaths, mimeTypes, ignoredFolders, page, pageSize)
        } catch (e: Throwable) {
            emitter.onError(e)
            return
        }
        if (cursor == null) {
            emitter.onNext(arrayListOf())
            emitter.onComplete()
            return
        }
        val images: MutableList<Uri> = ArrayList()
        while (cursor.moveToNext()) {
            val imageId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID))
            val folderName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME))
            // Rows without a bucket name are skipped, so the list can be shorter than pageSize.
            if (TextUtils.isEmpty(folderName)) {
                continue
            }
            val mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE))
            // Example: _ID 42 gives EXTERNAL_CONTENT_URI with "/42" appended.
            val imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId)
            val data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            try {
                images.add(imageUri)
            } catch (e: Throwable) {
                timber.log.Timber.d("图片不存在 跳过该图片：%s", data)
            }
        }
        // Closed before emitting, after the last row has been read.
        cursor.close()
        emitter.onNext(images)
        emitter.onComplete()
    }
}
