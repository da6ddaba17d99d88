/*
 * Exposes one paged favorites query, passing page and size unchanged to PsFavoritesRepository.
 */
package com.sysalor.editor.viewmodel.ps

import androidx.lifecycle.ViewModel

import com.sysalor.editor.repository.ps.PsFavoritesRepository

class PsFavoritesViewModel : ViewModel() {
    fun getFavoritesList(
        page: Int,
        pageSize: Int
    ) = PsFavoritesRepository.instance.getFavorites(page, pageSize)
}
