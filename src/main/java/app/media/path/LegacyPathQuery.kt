/*
 * Builds MediaStore selection strings that match on the absolute _data column. Folder selection
 * uses substring LIKE tests on _data joined by "or", combined with "and" to a bucket display name
 * test.
 */
package app.media.path

import android.os.Environment
import android.provider.MediaStore
import app.util.ext.buildSelection
import app.util.ext.buildSelectionFor
import app.util.ext.buildSelectionList
import timber.log.Timber
import java.io.File

class LegacyPathQuery : PathQuery {
    override fun selectAll(): String = buildSelection(MediaStore.Files.FileColumns.DATA, "")

    override fun selectByRelativePaths(relativePath: Array<String>): String {
        val stringBuilder = StringBuilder()
        val whereBuilder = StringBuilder(" (")
        // Single quotes are doubled so a path cannot end the SQL string literal
        relativePath.indices.forEach {
            // Every path except the last adds " or " after its clause. The last one closes the
            // parenthesis instead.
            if (it != relativePath.size - 1) {
                whereBuilder.append(" _data LIKE \'%${relativePath[it].replace("'", "''")}%\' or ")
            } else {
                whereBuilder.append(" _data LIKE \'%${relativePath[it].replace("'", "''")}%\') ")
            }
        }
        Timber.d("like:$whereBuilder")
        return stringBuilder.append(whereBuilder.toString()).append(" and ").append("(${buildSelectionFor(
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                *relativePath.map { File(it).name }.toTypedArray()
        )})").toString()
    }

    override fun selectByRelativePathList(relativePaths: List<String>): String =
            buildSelectionList(MediaStore.Files.FileColumns.DATA, *relativePaths.map {
                // A leading slash is added when missing, so "DCIM/Camera" becomes the external
                // storage root followed by "/DCIM/Camera" and not a joined-up path.
                val relativePath = if (it.startsWith("/")) it else "/$it"
                "${Environment.getExternalStorageDirectory().absolutePath}$relativePath"
            }.toTypedArray())
}
