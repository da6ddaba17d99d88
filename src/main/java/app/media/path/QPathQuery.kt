/*
 * Builds the same selections as the PathQuery contract against the RELATIVE_PATH column. The
 * folder paths are passed through unchanged.
 */
package app.media.path

import android.provider.MediaStore
import app.util.ext.buildSelection
import app.util.ext.buildSelectionFor
import app.util.ext.buildSelectionList

class QPathQuery : PathQuery {

    override fun selectAll(): String = buildSelection(MediaStore.Files.FileColumns.RELATIVE_PATH, "")

    /**
     * The array variant and the list variant differ only in which helper builds the clause.
     */
    override fun selectByRelativePaths(relativePath: Array<String>): String =
            buildSelectionFor(MediaStore.Files.FileColumns.RELATIVE_PATH, *relativePath)

    override fun selectByRelativePathList(relativePaths: List<String>): String =
            buildSelectionList(MediaStore.Files.FileColumns.RELATIVE_PATH, *relativePaths.toTypedArray())

}
