/*
 * Serializable pair of Ints: an image resource id and a title value.
 */
package com.prirara.retouch.bean.vip

import java.io.Serializable

data class VipFunctionBean(var imageResId: Int, var title: Int) : Serializable
