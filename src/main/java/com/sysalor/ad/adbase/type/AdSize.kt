package com.sysalor.ad.adbase.type

import java.io.Serializable

/** Size of an ad from the config; -1 means not given. */
data class AdSize(val width: Int, val height: Int) : Serializable
