/*
 * Builds the album list for a gallery picker by scanning MediaStore images once, newest first, and
 * grouping rows by relative path (parent directory before Android Q). Each new path becomes a
 * GalleryFolder whose count comes from a separate per-bucket query, GalleryDataSource.countImages.
 * Further buckets that share the path add their counts to that folder. The folders are sorted with
 * FolderCountComparator, and a leading entry is inserted whose count is their sum and whose cover
 * is the first folder's uri. The list is emitted once and completed, or an empty list is emitted
 * when the provider returns no cursor.
 */
package app.gallery

import android.content.ContentUris
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import com.sysalor.common.R
import com.sysalor.common.util.FileUtil
import com.sysalor.common.util.ListUtil
import com.prirara.retouch.App
import com.prirara.retouch.bean.gallery.GalleryFolder
import app.media.path.PathQueryHolder
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.File

/**
 * Emits the image folders sorted by count, preceded by an entry covering all images.
 */
class FolderLoader(private val dataSource: GalleryDataSource) : ObservableOnSubscribe<List<GalleryFolder>> {
    override fun subscribe(emitter: ObservableEmitter<List<GalleryFolder>>) {
        // Grouping key is the relative path; each path maps to the single folder built for it.
        val result = LinkedHashMap<String, GalleryFolder>()
        // Bucket id to path, recording which buckets have already been counted so each bucket's
        // count is added at most once per path.
        val idFolderMap = HashMap<String, String>()
        val folders = ArrayList<GalleryFolder>()

        val columns = arrayListOf(MediaStore.Images.Media.BUCKET_DISPLAY_NAME
            , MediaStore.Images.Media.BUCKET_ID
            , MediaStore.Images.Media._ID
            , MediaStore.Images.Media.DATA
            , MediaStore.Images.Media.SIZE
        ).apply {
            // RELATIVE_PATH exists only from Android Q, so older devices group by the DATA parent
            // directory instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                add(MediaStore.Images.Media.RELATIVE_PATH)
            }
        }
        var mimeTypeSelection = ""

        // One placeholder per mime type, bound later by GalleryDataSource.mimeTypes in the same
        // order; four types give three "or" joins.
        for (i in GalleryDataSource.mimeTypes.indices) {
            mimeTypeSelection += if (i != GalleryDataSource.mimeTypes.size - 1) {
                MediaStore.Images.Media.MIME_TYPE + " =? or "
            } else {
                MediaStore.Images.Media.MIME_TYPE + " =? "
            }
        }
        // With external storage present, a PathQueryHolder clause built from "Android/Data/" and a
        // size > 0 test are added. The mime types are the only bound arguments, so that clause
        // must contain no placeholders.
        val selection: String = if (FileUtil.isSDExists()) {
            " " + PathQueryHolder.impl.selectByRelativePathList(listOf("Android/Data/")) + " and (" + mimeTypeSelection + ") and " + MediaStore.Images.Media.SIZE + " >0 "
        } else {
            "($mimeTypeSelection)"
        }

        var bucketId: String
        var imageId: Long
        var bucketName: String?
        var imageUri: Uri
        var relativePath: String
        var data: String?
        val cursor = App.getApp().contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns.toTypedArray(), selection, GalleryDataSource.mimeTypes, MediaStore.Images.Media._ID + " DESC ")
        // No cursor from the provider still ends the stream normally, with an empty list.
        if (cursor == null) {
            emitter.onNext(ArrayList())
            emitter.onComplete()
            return
        }
        // Rows come in _ID descending order, so the first row seen for a path is its newest image,
        // and that row's uri becomes the folder cover.
        while (cursor.moveToNext()) {
            bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID))
            imageId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID))
            bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME))
            imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId)
            data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))

            // Keys differ in form by version: "DCIM/Camera/" from RELATIVE_PATH versus a full
            // directory path from DATA.
            relativePath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.RELATIVE_PATH))
            } else {
                // Throws if DATA is null or has no parent directory.
                File(data).parent!!
            }
            if (result[relativePath] == null) {
                val galleryFolder = GalleryFolder()
                // The count comes from a fresh query on bucket id and mime types alone, so it
                // ignores the size and path filters applied to this scan.
                galleryFolder.count = GalleryDataSource.countImages(dataSource, App.getApp(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, bucketId)
                galleryFolder.name = if (bucketName.isNullOrEmpty()) {
                    ""
                } else {
                    bucketName
                }
                galleryFolder.uri = imageUri
                galleryFolder.bucketId = bucketId
                galleryFolder.parentPath = relativePath
                galleryFolder.relativePath = relativePath
                result[relativePath] = galleryFolder
                idFolderMap[bucketId] = relativePath
                folders.add(galleryFolder)
            } else {
                // Another bucket with the same path: add its images to the existing folder
                val targetFolder = result[relativePath]
                // Example: path P first seen with bucket A (5 images), then bucket B (3) gives a
                // count of 8; later rows from A or B change nothing.
                if (targetFolder != null && targetFolder.bucketId != bucketId && idFolderMap[bucketId] == null) {
                    idFolderMap[bucketId] = relativePath
                    targetFolder.count += GalleryDataSource.countImages(dataSource, App.getApp(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, bucketId)
                }
            }
        }

        // Sorting happens before the leading entry is built, so folders[0] is the largest folder
        // when its uri is taken as the cover.
        folders.sortWith(FolderCountComparator.instance)
        cursor.close()
        // Total for the leading entry, e.g. folders of 8 and 2 give 10.
        var allCount = 0
        for (galleryFolder in folders) {
            allCount += galleryFolder.count
        }

        val firstFolder = GalleryFolder()
        firstFolder.name = App.getApp().getString(R.string.app_all)
        firstFolder.parentPath = ""
        firstFolder.relativePath = ""
        firstFolder.count = allCount
        // With no folders the leading entry keeps no cover uri.
        if (!ListUtil.isEmpty(folders)) {
            firstFolder.uri = folders[0].uri
        }
        // Inserted after sorting so it stays first whatever its count.
        folders.add(0, firstFolder)
        emitter.onNext(folders)
        emitter.onComplete()
    }
}
