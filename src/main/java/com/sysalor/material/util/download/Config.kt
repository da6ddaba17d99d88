/*
 * Options passed to download entities; by default a free-use date is granted.
 */
package com.sysalor.material.util.download

open class Config {
    var giveFreeUseDate = true
    var analPrefix: String = "";
}
