/*
 * Holds one lazily created shared instance of an empty class.
 */
package com.prirara.retouch.repositorys.export

class QualityRepository {

    companion object {
        val instance: QualityRepository by lazy { QualityRepository() }
    }
}
