/*
 * A view model that only reads QualityRepository.instance when it is constructed, and adds no
 * members of its own.
 */
package com.prirara.retouch.viewmodels.export

import android.app.Application

import com.prirara.retouch.repositorys.export.QualityRepository
import com.prirara.retouch.viewmodels.LifecycleAndroidViewModel

class QualityViewModel(application: Application) : LifecycleAndroidViewModel(application) {

    init {
        QualityRepository.instance
    }

}
