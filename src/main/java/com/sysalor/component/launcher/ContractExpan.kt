/*
 * Builds an Intent from key-value pairs, picking the putExtra overload by each value's runtime
 * type; an Intent value has its extras copied in and its key ignored.
 */
package com.sysalor.component.launcher

import android.content.Intent

internal fun contractInputValues(vararg pairs: Pair<String, Any?>): Intent = with(Intent()) {
    // Pairs are applied in order, so a repeated key keeps its last value; any other type, null
    // included, throws and names the key.
    pairs.forEach { (key, value) ->
        if (value is String) putExtra(key, value)
        else if (value is Int) putExtra(key, value)
        else if (value is Long) putExtra(key, value)
        else if (value is Boolean) putExtra(key, value)
        else if (value is Float) putExtra(key, value)
        else if (value is Double) putExtra(key, value)
        else if (value is ByteArray) putExtra(key, value)
        else if (value is Byte) putExtra(key, value)
        else if (value is Short) putExtra(key, value)
        else if (value is ArrayList<*>) putExtra(key, value)
        else if (value is Intent) putExtras(value)
        else throw IllegalArgumentException("Illegal value type ${value?.javaClass?.canonicalName} for key \"$key\"")
    }
    this
}

internal fun emptyIntent() = Intent()
