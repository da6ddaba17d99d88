@file:JvmName("MaterialCenterMutipleEntityKt")

package com.sysalor.material.bean

// item type 14: the "import font" entry
var ImportFontItemEntity = MaterialCenterMutipleEntity(14)
