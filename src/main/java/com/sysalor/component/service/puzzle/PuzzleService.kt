package com.sysalor.component.service.puzzle

/** Data of the puzzle (photo grid) module. */
interface PuzzleService {
    /** The puzzle backgrounds as JSON. */
    fun getBackgroundLists(): String
}
