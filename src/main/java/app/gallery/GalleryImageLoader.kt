/*
 * Turns one page of queryPage's cursor into GalleryImage objects for an Observable. A failure in
 * the query goes to onError, and a null cursor yields an empty list. Otherwise each row with a
 * non-empty bucket name is mapped, and the list is emitted once before completion.
 */
package app.gallery

import android.content.ContentUris
import android.database.Cursor
import android.provider.MediaStore
import android.text.TextUtils
import com.prirara.retouch.bean.gallery.GalleryImage
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Emits one page of images from the given folders.
 */
class GalleryImageLoader(private val dataSource: GalleryDataSource, relativePaths: Array<String>, private val mimeTypes: Array<String>, private val ignoredFolders: List<String>, private val page: Int, private val pageSize: Int) : ObservableOnSubscribe<List<GalleryImage>> {
    private val relativePaths = relativePaths

    /**
     * Reads one page through GalleryDataSource.queryPage, as UriLoader does, and maps each row to
     * a GalleryImage.
     */
    override fun subscribe(emitter: ObservableEmitter<List<GalleryImage>>) {
        val cursor: Cursor?
        try {
            // Only failures of the query itself are caught here; an exception thrown later in
            // subscribe is passed to onError by Observable.create.
            cursor = dataSource.queryPage(relativePaths, mimeTypes, ignoredFolders, page, pageSize)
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
            // Rows without a bucket name are dropped, so a page can hold fewer than pageSize
            // images.
            if (TextUtils.isEmpty(folderName)) {
                continue
            }
            val dateModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED))
            val mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE))
            val imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId)
            val size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE))
            val width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH))
            val height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT))
            // Throws if the column is missing, unlike the getColumnIndex lookups above.
            val imageName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME))
            val data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            try {
                // A constructor failure skips just that row and logs its DATA path.
                images.add(GalleryImage(imageUri, dateModified, mimeType, imageName, width, height, data, size, folderName, 1))
            } catch (e: Throwable) {
                timber.log.Timber.d("图片不存在 跳过该图片：%s", data)
            }
        }
        // Closed before emitting, so subscribers never see an open cursor.
        cursor.close()
        emitter.onNext(images)
        emitter.onComplete()
    }
}
