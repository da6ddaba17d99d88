/*
 * Builds the material management view model with the application and category ids held by this
 * factory, for a ViewModelProvider that cannot pass them itself.
 */
package app.core.material.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Creates ManagementViewModel with its category ids.
 */
class ManagementViewModelFactory(
    private val application: Application,
    private val categoryIds: List<Int>
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A request for ManagementViewModel or any supertype of it, such as ViewModel, gets this
        // model; any other class throws.
        if (modelClass.isAssignableFrom(ManagementViewModel::class.java)) {
            return ManagementViewModel(application, categoryIds) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
