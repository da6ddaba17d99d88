/*
 * Builds a throwaway picture library on disk for each test and points the media store provider at
 * it through the "stub.media" system property. It then checks the folder list and the paged
 * picture lists that the gallery reads from that store. The `device` helper must run before any
 * query: it writes the files, stamps their times and only then builds the provider. The `@After`
 * hook removes the property and the files so that the next test starts empty.
 */
package app.gallery

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.service.ps.PsServiceImpl
import app.viewmodel.gallery.GalleryViewModel
import com.prirara.retouch.HostRule
import io.reactivex.Observable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.media.MediaStoreProvider
import java.io.File
import java.nio.file.Files

/** The selections the gallery's folder and picture queries send to the media store, over pictures of each test's own. */
@RunWith(RobolectricTestRunner::class)
class GalleryQueryTest {
    @get:Rule
    val host = HostRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh temporary directory.
     */
    private val root: File = Files.createTempDirectory("media").toFile()

    @After
    fun stop() {
        // Clearing the property keeps a later test from reading a directory that is about to be
        // deleted.
        System.clearProperty("stub.media")
        root.deleteRecursively()
    }

    /** A device holding these files (a name ending in "-empty.png" is an empty file), numbered in this order. */
    private fun device(vararg paths: String) {
        // The path is relative to the working directory; every path not marked empty gets a copy
        // of this one picture.
        val sample = File("stubs/media/DCIM/Camera/IMG_0003.png")
        paths.forEachIndexed { i, path ->
            val file = File(root, path).apply { parentFile.mkdirs() }
            // `createNewFile` leaves a zero-length file, which the folder test expects to be
            // dropped.
            if (path.endsWith("-empty.png")) file.createNewFile() else sample.copyTo(file)
            // Later paths are newer, e.g. the third path gets 3,000,000 ms; the newest-first
            // assertions rely on this order.
            file.setLastModified(1_000_000L * (i + 1))
        }
        System.setProperty("stub.media", root.path)
        Robolectric.buildContentProvider(MediaStoreProvider::class.java).create("media")
    }

    @Test
    fun foldersLeaveOutAppDataOtherTypesAndEmptyFilesAndPutTheFullerFirst() {
        device("DCIM/Camera/a.jpg", "DCIM/Camera/b.jpg", "DCIM/Camera2/c.png", "Android/Data/com.app/d.png",
            "Pictures/e.gif", "Download/f-empty.png")
        val folders = Observable.create(FolderLoader(GalleryDataSource.getInstance())).blockingFirst()
        // The "" entry is the whole library: a, b and c make 3, while d (under Android/Data), e (a
        // gif) and f (empty) are left out; Camera's 2 comes ahead of Camera2's 1.
        assertEquals(listOf("" to 3, "DCIM/Camera/" to 2, "DCIM/Camera2/" to 1), folders.map { it.relativePath to it.count })
        // `drop(1)` skips the whole-library entry; each other name is the folder's last path
        // segment.
        assertEquals(listOf("Camera", "Camera2"), folders.drop(1).map { it.name })
    }

    @Test
    fun aFolderListsItsOwnPicturesOnlyNewestFirstByPage() {
        device("DCIM/Camera/a.jpg", "DCIM/Camera/b.jpg", "DCIM/Camera/c.jpg", "DCIM/Camera2/d.png",
            "Android/Data/com.app/e.png", "Pictures/f.gif")
        val viewModel = GalleryViewModel()
        fun names(folder: String, page: Int, size: Int) = viewModel.loadGalleryImages(folder, page, size).blockingFirst().map { it.name }

        assertEquals(listOf("c.jpg", "b.jpg", "a.jpg"), names("DCIM/Camera/", 0, 40))
        // Page 1 of size 2 starts at index 2 of c, b, a, so only a.jpg remains.
        assertEquals(listOf("a.jpg"), names("DCIM/Camera/", 1, 2))
        // The paste tool's picker asks for the same folder's uris.
        assertEquals(viewModel.loadGalleryImages("DCIM/Camera/", 0, 40).blockingFirst().map { it.uri },
            PsServiceImpl().getImageUriByFolder(arrayOf("DCIM/Camera/"), 0, 40, listOf("Android/Data/")).blockingFirst())
        // The whole library, as the "all" tab asks for it.
        assertEquals(listOf("d.png", "c.jpg", "b.jpg", "a.jpg"), names("", 0, 40))
    }
}
