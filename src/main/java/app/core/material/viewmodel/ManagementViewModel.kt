package app.core.material.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel

/**
 * Material management screen for the given category ids.
 */
class ManagementViewModel(application: Application, val categoryIds: List<Int>) : AndroidViewModel(application)
