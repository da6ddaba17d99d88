/*
 * Reads background lists as a String from a lazily loaded PuzzleService.
 */
package com.sysalor.component.service.puzzle.wrap

import com.sysalor.component.service.AutoServiceUtil
import com.sysalor.component.service.puzzle.PuzzleService

object PuzzleServiceWrap {

    val service: PuzzleService? by lazy { AutoServiceUtil.load(PuzzleService::class.java) }

    fun getBackgroundLists(): String {
        // Returns an empty string without a service.
        return service?.getBackgroundLists() ?: ""
    }
}
