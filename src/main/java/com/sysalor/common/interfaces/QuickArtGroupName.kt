package com.sysalor.common.interfaces

/** A list item that belongs to a named group (e.g. the tab or section it is listed under). */
interface QuickArtGroupName {
    fun groupName(): String
}
