/*
 * Inflates the layout without a parent and hands its ViewHolder to setAdViewConvert during
 * construction; adView already exists then, but a subclass's own fields are not yet initialized.
 */
package app.ad.holder

import android.content.Context
import android.view.LayoutInflater
import androidx.annotation.LayoutRes
import com.sysalor.ad.adbase.AdContentView

/**
 * @param context 上下文
 * @param layoutId 广告布局
 */
abstract class AdItemHolder(var context: Context, @LayoutRes var layoutId:Int) {

    val adView:AdContentView = AdContentView()
    protected var holder : ViewHolder = ViewHolder(LayoutInflater.from(context).inflate(layoutId,null))

    init {
        setAdViewConvert(holder)
    }

    abstract fun setAdViewConvert(holder:ViewHolder)
}
