/*
 * After the free date is stored, applies the callback's material at its saved position, whatever
 * Boolean arrives.
 */
package com.sysalor.editor.fragment.doubleexposure

import io.reactivex.functions.Consumer

class ClickMaterialUpdateConsumer(val callback: ClickMaterialRewardCallback) :
    Consumer<Boolean> {
    override fun accept(aBoolean: Boolean) {
        callback.fragment.clickMaterialAndUse(callback.materialBean, callback.position)
    }
}
