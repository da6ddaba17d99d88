/*
 * Turns touch gestures on a CurveView into editing its control points inside frameRect. onDown
 * selects or inserts a point, and each onScroll moves that point by the finger's travel since the
 * previous event. The x of a moved point stays minGap away from its neighbours, and the first and
 * last points keep their x. The y is clamped to the frame, and an interior point is removed once
 * the finger goes more than 100 px beyond the top or bottom. onTouchUpdateListener receives 1 at
 * scroll start, 2 on every scroll and 3 on up or cancel.
 */
package com.brarazo.gles.view.curve.gesture

import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import com.brarazo.gles.gesture.TouchGestureDetector
import com.brarazo.gles.view.curve.CurveView

/**
 * Touch gesture handling for CurveView
 */
class OnTouchGestureListener(private val curveView: CurveView) : TouchGestureDetector.OnTouchGestureListener() {
    var downX = 0F
    var downY = 0F
    var lastX = 0F
    var lastY = 0F
    var currentX = 0F
    var currentY = 0F

    /**
     * Both values are read once, when the listener is created. Example: radius 10 keeps
     * neighbouring points at least 20 px apart in x.
     */
    private val minGap = curveView.radius * 2  //用于判断两个点位置是否在滑动时重合
    private val frameRect = curveView.frameRect
    /**
     * -1 means no point is being dragged.
     */
    private var selectedIndex = -1


    override fun onDown(e: MotionEvent?): Boolean {
        e ?: return false
        curveView.touching = true
        downX = e.x
        currentX = downX
        lastX = downX
        downY = e.y
        currentY = downY
        lastY = downY
        selectedIndex = curveView.selectOrInsert(PointF(currentX, currentY))
        curveView.refresh()
        return true
    }

    override fun onScrollBegin(e: MotionEvent?) {
        e ?: return
        curveView.touching = true
        curveView.onTouchUpdateListener?.invoke(1)
        currentX = e.x
        lastX = currentX
        currentY = e.y
        lastY = currentY
        curveView.refresh()
    }

    override fun onScrollEnd(e: MotionEvent?) {
        e ?: return
        currentX = e.x
        lastX = currentX
        currentY = e.y
        lastY = currentY
        // Clearing the selection stops a later scroll without a new down from moving any point.
        selectedIndex = -1
        curveView.touching = false
        curveView.refresh()
    }

    override fun onUpOrCancel(e: MotionEvent?) {
        selectedIndex = -1
        curveView.touching = false
        curveView.onTouchUpdateListener?.invoke(3)
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        e2 ?: return false
        curveView.touching = true
        curveView.onTouchUpdateListener?.invoke(2)
        currentX = e2.x
        currentY = e2.y
        // Without a selection, the touching flag and the update callback still fire, but
        // lastX/lastY are not advanced.
        if (selectedIndex == -1) return false
        val pointF = curveView.pointList[selectedIndex]
        //移动的距离
        val distanceX = currentX - lastX
        val distanceY = currentY - lastY
        //移动的距离+原来位置=新的位置
        val newX = pointF.x + distanceX
        val newY = pointF.y + distanceY
        // Example: neighbours at x 100 and 300 with minGap 20 confine newX to the range 120 to
        // 280.
        if (selectedIndex != curveView.pointList.lastIndex && selectedIndex != 0) {//首尾两点的x不可移动
            val beforeX = curveView.pointList[selectedIndex - 1].x + minGap
            val nextX = curveView.pointList[selectedIndex + 1].x - minGap
            pointF.x = when {
                newX < beforeX -> beforeX// 限制左边距
                newX > nextX -> nextX// 限制右边距
                else -> newX
            }
        }
        //x移动之后
        when {
            newY < frameRect.top -> {
                pointF.y = frameRect.top
                //删除节点
                if (selectedIndex != curveView.pointList.lastIndex && selectedIndex != 0) {
                    // The distance is measured from the finger, not the point, since the point is
                    // already pinned to the edge; the first and last points are never removed.
                    if (frameRect.top - currentY > 100) {//距离区域大于100时删除节点
                        curveView.pointList.remove(pointF)
                        selectedIndex = -1//删除时设置
                    }
                }
            }

            newY > frameRect.bottom -> {
                pointF.y = frameRect.bottom
                //删除节点
                if (selectedIndex != curveView.pointList.lastIndex && selectedIndex != 0) {
                    if (currentY - frameRect.bottom > 100) {//距离区域大于100时删除节点
                        curveView.pointList.remove(pointF)
                        selectedIndex = -1//删除时设置
                    }
                }
            }

            else -> {
                pointF.y = newY
            }
        }
        lastX = currentX
        lastY = currentY
        curveView.refresh()
        // The curve is rebuilt after every move, including moves that removed a point.
        curveView.updateCurve()
        return true
    }
}
