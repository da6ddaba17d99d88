/*
 * Holds only a private lazy singleton holder that nothing in this class exposes.
 */
package com.sysalor.material.data.local

class MaterialLocalDataByLiveData {
    companion object {
        private val instance: Lazy<MaterialLocalDataByLiveData> = lazy { MaterialLocalDataByLiveData() }
    }
}
