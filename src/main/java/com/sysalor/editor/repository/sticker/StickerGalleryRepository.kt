/*
 * Turns one page of images from the given app folders into type 1 sticker items and emits them as
 * a single list. On page 0 a type 0 photo album entry leads the list.
 */
package com.sysalor.editor.repository.sticker

import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.component.service.appimage.AppImageServiceWrap
import com.sysalor.editor.R
import com.sysalor.editor.bean.sticker.StickerImageItemBean
import io.reactivex.Observable

class StickerGalleryRepository {
    fun getAppMaterialsImage(
        folderNames: Array<String>,
        pageNum: Int,
        pageSize: Int
    ): Observable<MutableList<StickerImageItemBean>> {
        // Each emitted image list is flattened, so every image becomes its own type 1 item with
        // its load source unchanged.
        return AppImageServiceWrap.getAppImages(
            folderNames = folderNames,
            pageStart = pageNum,
            pageSize = pageSize
        ).flatMap {
            Observable.fromIterable(it)
        }
            .map {
                StickerImageItemBean(
                    1,
                    materialLoadSealed = it.materialLoadSealed
                )
            }
            .toList()
            .map {
                // The first page starts with the photo album entry
                if (pageNum == 0) {
                    // Inserting at index 0 puts the album entry ahead of the images, so a first
                    // page of 20 images becomes 21 items while later pages stay at 20.
                    it.add(
                        0,
                        StickerImageItemBean(
                            0,
                            materialLoadSealed = MaterialLoadSealed.ResMaterial(R.drawable.e_editor_sticker_photo_album)
                        )
                    )
                }
                it
            }
            .toObservable()
    }


    companion object {
        @get:JvmName("instanceValue")
        private val instance by lazy {
            StickerGalleryRepository()
        }

        fun getInstance(): StickerGalleryRepository {
            return instance
        }
    }
}
