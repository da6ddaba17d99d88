package com.sysalor.material.viewmodels.font

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.sysalor.material.bean.FileDirectoryBean
import com.sysalor.material.bean.db.MaterialPackageBean
import com.sysalor.material.repositorys.importfont.ImportFontRepository
import com.sysalor.material.repositorys.material.MaterialDbRepository
import com.sysalor.material.util.MaterialCategory
import com.sysalor.material.util.download.MaterialDownloadManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Imports a user font file into the font folder and stores it as a font package.
 */
class ImportFontViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Copies the font behind [fileDirectoryBean]'s uri (or path) into the font folder, stores a
     * package for it and returns that package; null when the file cannot be read or written.
     */
    suspend fun importFont(fileDirectoryBean: FileDirectoryBean): MaterialPackageBean? = withContext(Dispatchers.IO) {
        try {
            val folder = MaterialDownloadManager.getDestFolderFileByCategoryId(MaterialCategory.Font.categoryid)
                ?: return@withContext null
            val name = fileDirectoryBean.titleName.ifEmpty { File(fileDirectoryBean.path).name }
            if (name.isEmpty()) return@withContext null
            val target = File(folder, name)
            val input = fileDirectoryBean.uri?.let { getApplication<Application>().contentResolver.openInputStream(it) }
                ?: File(fileDirectoryBean.path).takeIf { it.isFile }?.inputStream()
                ?: return@withContext null
            input.use { source -> target.outputStream().use { source.copyTo(it) } }
            ImportFontRepository.instance.createImportPackage(target.absolutePath).also {
                MaterialDbRepository.getInstance().savePackages(listOf(it))
                it.isDownload = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
