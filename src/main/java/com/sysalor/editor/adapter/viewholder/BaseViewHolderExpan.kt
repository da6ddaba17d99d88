/*
 * Helpers for BaseQuickAdapter rows. They turn a CornerType and a radius into either a Glide
 * RoundedCornersTransformation or a GradientDrawable with per-corner radii, swapping left and
 * right when AppUtil.isRtl() is true. select drives single-choice lists through caller callbacks:
 * one for the chosen item first, then one for every other item. setMargin lets a caller edit the
 * layout params of the first, last or middle row, and the BaseViewHolder overloads find a view by
 * id and pass it to the view-based drawable builders.
 */
package com.sysalor.editor.adapter.viewholder

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.DimenRes
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.editor.interfaces.CornerType
import com.sysalor.common.util.AppUtil
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * getDimension returns pixels already scaled for density as a float; toInt truncates, so 10.5px
 * becomes 10.
 */
fun @receiver:DimenRes Int.dimenToInt(context: Context) = context.resources.getDimension(this).toInt()

/**
 * Margin is always 0 and the radius is truncated (7.9f gives 7). LEFT and RIGHT round only the top
 * corner on that side, mirrored in RTL so LEFT becomes TOP_RIGHT; ALL rounds both top corners;
 * null or any other type gives radius 0, so no rounding.
 */
fun getRoundedCorners(radius: Float, cornerType: CornerType?): RoundedCornersTransformation {
    return when (cornerType) {
        CornerType.LEFT -> {
            if (AppUtil.isRtl()) {
                RoundedCornersTransformation(radius.toInt(), 0, RoundedCornersTransformation.CornerType.TOP_RIGHT)
            } else {
                RoundedCornersTransformation(radius.toInt(), 0, RoundedCornersTransformation.CornerType.TOP_LEFT)
            }
        }
        CornerType.RIGHT -> {
            if (AppUtil.isRtl()) {
                RoundedCornersTransformation(radius.toInt(), 0, RoundedCornersTransformation.CornerType.TOP_LEFT)
            } else {
                RoundedCornersTransformation(radius.toInt(), 0, RoundedCornersTransformation.CornerType.TOP_RIGHT)
            }
        }
        CornerType.ALL -> {
            RoundedCornersTransformation(radius.toInt(), 0, RoundedCornersTransformation.CornerType.TOP)
        }
        else -> {
            RoundedCornersTransformation(0, 0, RoundedCornersTransformation.CornerType.ALL)
        }
    }
}

/**
 * selectItemFirst runs before any view work, so the state it sets is seen both by selectBlock and
 * by a later rebind; position must be a valid index into data or data[position] throws.
 */
fun <T> BaseQuickAdapter<T, BaseViewHolder>.select(
    recyclerView: RecyclerView,
    position: Int,
    selectItemFirst: (itemData: T) -> Unit,
    selectBlock: (itemData: T, holder: BaseViewHolder) -> Unit,
    resetSelectBlock: (itemData: T, position: Int, holder: BaseViewHolder?) -> Unit
) {
    val selectItem = data[position]
    selectItemFirst.invoke(selectItem)
    // By adapter position: after a new list and before its layout, the rows laid out hold other items (or the
    // load-more view) and none is given.
    val selectViewHolder =
        recyclerView.findViewHolderForAdapterPosition(position) as BaseViewHolder?
    if (selectViewHolder != null) {
        selectBlock.invoke(selectItem, selectViewHolder)
    } else {
        // With no bound holder for the chosen row, a rebind is scheduled so the adapter's binding
        // code picks up what selectItemFirst changed.
        notifyItemChanged(position)
    }

    // Every other index gets resetSelectBlock, with a null holder for rows not currently laid out,
    // so the callback can update data only; with 5 items and position 2 it runs for 0, 1, 3 and 4.
    for (index in 0 until data.size) {
        if (index != position) {
            val item = data[index]
            val viewHolder = recyclerView.findViewHolderForAdapterPosition(index) as? BaseViewHolder
            resetSelectBlock.invoke(item, index, viewHolder)
        }
    }
}

/**
 * cornerRadii takes 8 floats, an x,y pair for each corner in the order top-left, top-right,
 * bottom-right, bottom-left. TOP_LEFT in LTR fills the first pair and in RTL the second; LEFT
 * rounds pairs one and four, and in RTL pairs two and three. Null or any other type leaves square
 * corners.
 */
fun setBackgroundDrawable(view: View, @ColorInt color: Int, type: CornerType?, radius: Float) {
    val gradientDrawable = GradientDrawable()
    gradientDrawable.setColor(color)
    gradientDrawable.gradientType = 0//0：线性渐变。1：圆性渐变。2：扫描线渐变
    val radiusArray = when (type) {
        CornerType.TOP_LEFT -> {
            if (AppUtil.isRtl()) {
                floatArrayOf(0f, 0f, radius, radius, 0f, 0f, 0f, 0f)
            } else {
                floatArrayOf(radius, radius, 0f, 0f, 0f, 0f, 0f, 0f)
            }
        }
        CornerType.TOP_RIGHT -> {
            if (AppUtil.isRtl()) {
                floatArrayOf(radius, radius, 0f, 0f, 0f, 0f, 0f, 0f)
            } else {
                floatArrayOf(0f, 0f, radius, radius, 0f, 0f, 0f, 0f)
            }
        }
        CornerType.LEFT -> {
            if (AppUtil.isRtl()) {
                floatArrayOf(0f, 0f, radius, radius, radius, radius, 0f, 0f)
            } else {
                floatArrayOf(radius, radius, 0f, 0f, 0f, 0f, radius, radius)
            }
        }
        CornerType.RIGHT -> {
            if (AppUtil.isRtl()) {
                floatArrayOf(radius, radius, 0f, 0f, 0f, 0f, radius, radius)
            } else {
                floatArrayOf(0f, 0f, radius, radius, radius, radius, 0f, 0f)
            }
        }
        CornerType.ALL -> {
            floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
        }
        else -> {
            floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
        }
    }
    gradientDrawable.cornerRadii = radiusArray
    view.background = gradientDrawable
}

/**
 * The first matching branch wins, so in a one-item list position 0 gets only firstItem. The cast
 * needs the item view to be laid out by a RecyclerView.
 */
fun BaseQuickAdapter<*, BaseViewHolder>.setMargin(
    viewHolder: BaseViewHolder,
    firstItem: ((layoutParams: RecyclerView.LayoutParams) -> Unit),
    lastItem: ((layoutParams: RecyclerView.LayoutParams) -> Unit),
    normalItem: ((layoutParams: RecyclerView.LayoutParams) -> Unit) = { }) {
    val view = viewHolder.itemView
    val layoutParams =
        view.layoutParams as RecyclerView.LayoutParams
    when (viewHolder.adapterPosition) {
        0 -> {
            firstItem.invoke(layoutParams)
        }
        data.size - 1 -> {
            lastItem.invoke(layoutParams)
        }
        else -> {
            normalItem.invoke(layoutParams)
        }
    }
    // Assigning the params back requests a new layout with the edited margins.
    view.layoutParams = layoutParams
}

/**
 * Unlike setBackgroundDrawable, the first two pairs (the top corners) are always 0, so only bottom
 * corners round: LEFT in LTR rounds bottom-left, in RTL bottom-right, and ALL rounds both.
 */
fun setTextViewBackgroundDrawable(view: View, @ColorInt color: Int, type: CornerType?, radius: Float) {
    val gradientDrawable = GradientDrawable()
    gradientDrawable.gradientType = GradientDrawable.LINEAR_GRADIENT
    gradientDrawable.setColor(color)
    val radiusArray = when (type) {
        CornerType.LEFT -> {
            if (AppUtil.isRtl()) {
                floatArrayOf(0f, 0f, 0f, 0f, radius, radius, 0f, 0f)
            } else {
                floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, radius, radius)
            }
        }
        CornerType.RIGHT -> {
            if (AppUtil.isRtl()) {
                floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, radius, radius)
            } else {
                floatArrayOf(0f, 0f, 0f, 0f, radius, radius, 0f, 0f)
            }
        }
        CornerType.ALL -> {
            floatArrayOf(0f, 0f, 0f, 0f, radius, radius, radius, radius)
        }
        else -> {
            floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
        }
    }
    gradientDrawable.cornerRadii = radiusArray
    view.background = gradientDrawable
}

fun BaseViewHolder.setTextViewBackgroundDrawable(
    @IdRes viewId: Int,
    @ColorInt color: Int,
    type: CornerType?,
    radius: Float
) {
    // getView looks the child up by id inside this row's itemView.
    setTextViewBackgroundDrawable(getView(viewId), color, type, radius)
}

fun BaseViewHolder.setBackgroundDrawable(
    @IdRes viewId: Int,
    @ColorInt color: Int,
    type: CornerType?,
    radius: Float
) {
    setBackgroundDrawable(getView(viewId), color, type, radius)
}
