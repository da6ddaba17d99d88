package app.download

import com.prirara.retouch.repositorys.AppDownloadResourceRepository
import io.reactivex.functions.Function
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * Renames a downloaded file to its final name; returns the renamed file, or the original one if renaming failed.
 */
class FileRenamer(
    private val repository: AppDownloadResourceRepository,
    private val folder: String,
    private val originalName: Ref.ObjectRef<String>,
    private val newBaseName: String
) : Function<File, File> {
    override fun apply(file: File): File {
        // originalName is read when apply runs, so it sees whatever an earlier step stored in the
        // Ref.
        val oldFile = File(repository.getChildFile(folder), originalName.element)
        val newFile = File(repository.getChildFile(folder), newBaseName + repository.getFileExtension(newBaseName, folder))
        // If the rename fails, the file is returned under its old name, so callers can't assume it
        // carries newBaseName.
        return if (oldFile.renameTo(newFile)) {
            timber.log.Timber.tag("资源下载").d("重命名成功:${newFile.name}")
            newFile
        } else {
            oldFile
        }
    }
}
