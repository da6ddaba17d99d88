package app.ad.trigger

import androidx.annotation.IdRes

/**
 * 广告触发检测
 */
interface AdTrigger {
    /**
     * 广告展示是否需要绑定
     * @return Boolean
     */
    fun isBindable():Boolean

    /**
     * 广告触发是否打开
     * @return Boolean
     */
    fun isTriggerEnabled():Boolean

    /**
     * 触发广告时绑定的控件 id
     * @return Int
     */
    @IdRes
    fun getBindingTriggerViewId():Int
}
