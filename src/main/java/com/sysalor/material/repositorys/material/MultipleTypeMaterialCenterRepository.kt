/*
 * Holds only a lazily created shared instance and declares no other members.
 */
package com.sysalor.material.repositorys.material

class MultipleTypeMaterialCenterRepository {
    companion object {
        val instance by lazy { MultipleTypeMaterialCenterRepository() }
    }
}
