/*
 * Lets the user tilt a bitmap horizontally or vertically, or rotate it, with a single ruler, then
 * hands the edited bitmap back to the caller. newInstance stores the bitmap, and initView wraps it
 * in a GestureView inside the content container. A LiveData holding the active mode decides which
 * icon and label are selected and which stored value the ruler shows. Ruler changes are saved into
 * the field for the active mode and, when made by the user, passed to the GestureView multiplied
 * by ten. Export passes the result of save() to saveListener and then navigates back.
 */
package com.sysalor.editor.fragment.crop

import androidx.core.view.isGone
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.view.View

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.sysalor.editor.R
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.view.crop.GestureView
import com.sysalor.editor.view.crop.RuleView

import kotlinx.android.synthetic.main.e_fragment_crop_perspective_item.*

import timber.log.Timber

class CropPerspectiveItemFragment() : BaseFragment(), View.OnClickListener {
    companion object {
        fun newInstance(inputBitmap: Bitmap): CropPerspectiveItemFragment =
            CropPerspectiveItemFragment(inputBitmap)
    }

    /**
     * Ruler positions are stored per mode, not angles, so switching modes can put the ruler back
     * where that mode was left.
     */
    var perspectiveXValue = 0f
    var perspectiveYValue = 0f
    var rotateValue = 0f
    private var gestureView: GestureView? = null
    /**
     * Mode codes held by rotateTypeLiveData; they only need to be distinct.
     */
    private val typePerspectiveX = 1
    private val typeRotate = 2
    private val typePerspectiveY = 3
    /**
     * The first mode is horizontal perspective, so the observer selects that icon and label as
     * soon as initView starts observing.
     */
    private var rotateTypeLiveData: MutableLiveData<Int> = MutableLiveData(typePerspectiveX)
    /**
     * Defaults to a no-op, so exporting without a listener still navigates back.
     */
    var saveListener: ((Bitmap) -> Unit) = {}


    private var inputBitmap: Bitmap? = null


    /**
     * A fragment built with the no-argument constructor keeps inputBitmap null and shows no
     * GestureView.
     */
    constructor(inputBitmap: Bitmap) : this() {
        this.inputBitmap = inputBitmap
    }

    override fun initView(rootView: View) {
        if (inputBitmap != null) {
            gestureView = GestureView(requireContext(), inputBitmap!!)
            fl_crop_perspective_content.removeAllViews()
            fl_crop_perspective_content.addView(gestureView)
        }
        view_loading?.let { it.isGone = true }

        // Tied to viewLifecycleOwner, so the observer stops when the view is destroyed. Everything
        // is cleared first, so exactly one icon and label pair stays selected.
        rotateTypeLiveData.observe(viewLifecycleOwner, Observer {
            iv_perspective_x.isSelected = false
            iv_rotate.isSelected = false
            iv_perspective_y.isSelected = false

            tv_perspective_x.isSelected = false
            tv_rotate.isSelected = false
            tv_perspective_y.isSelected = false
            when (it) {
                typePerspectiveX -> {
                    iv_perspective_x.isSelected = true
                    tv_perspective_x.isSelected = true

                    ruler_view.setCurrentValue(perspectiveXValue)
                }
                typeRotate -> {
                    iv_rotate.isSelected = true
                    tv_rotate.isSelected = true

                    ruler_view.setCurrentValue(rotateValue)
                }
                typePerspectiveY -> {
                    iv_perspective_y.isSelected = true
                    tv_perspective_y.isSelected = true

                    ruler_view.setCurrentValue(perspectiveYValue)
                }
            }
        })


        iv_perspective_x.setOnClickListener(this)
        iv_perspective_y.setOnClickListener(this)
        iv_back.setOnClickListener(this)
        iv_export.setOnClickListener(this)
        iv_rotate.setOnClickListener(this)
        iv_reset_degree.setOnClickListener(this)

        ruler_view.setOnValueChangedListener(object : RuleView.OnValueChangedListener {
            @SuppressLint("SetTextI18n")
            override fun onValueChanged(value: Float, fromUser: Boolean) {
                Timber.d("fromUser:" + fromUser)

                // For example, a ruler value of 1.5 gives an angle of 15.0, which is shown as
                // "15.0°".
                val angle = value * 10
                when (rotateTypeLiveData.value) {
                    typePerspectiveX -> {
                        perspectiveXValue = value
                        // Only user drags reach the GestureView. Values set from code are stored
                        // and displayed but not applied to the image.
                        if (fromUser)
                            gestureView?.setPerspectiveX(angle)
                    }
                    typePerspectiveY -> {
                        perspectiveYValue = value
                        if (fromUser)
                            gestureView?.setPerspectiveY(angle)
                    }
                    typeRotate -> {
                        rotateValue = value
                        if (fromUser)
                            gestureView?.setRotate(angle)
                    }
                }
                tv_degree.text = angle.toString() + "°"
            }

        })
    }

    override fun getLayoutId(): Int {
        return R.layout.e_fragment_crop_perspective_item
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                activity?.onBackPressed()
            }
            R.id.iv_perspective_x -> {
                rotateTypeLiveData.value = typePerspectiveX
            }
            R.id.iv_perspective_y -> {
                rotateTypeLiveData.value = typePerspectiveY
            }
            R.id.iv_rotate -> {
                rotateTypeLiveData.value = typeRotate
            }
            // Sets the ruler and the GestureView to zero for the active mode only. The other modes
            // keep their values.
            R.id.iv_reset_degree -> {
                ruler_view.setCurrentValue(0f)
                when (rotateTypeLiveData.value) {
                    typePerspectiveX -> {
                        gestureView?.setPerspectiveX(0f)
                    }
                    typePerspectiveY -> {
                        gestureView?.setPerspectiveY(0f)
                    }
                    typeRotate -> {
                        gestureView?.setRotate(0f)
                    }
                }
            }
            R.id.iv_export -> {
                // The null check runs inside the coroutine, so nothing is saved and the screen
                // stays open when no GestureView exists.
                launch {
                    if (gestureView != null) {
                        saveListener(gestureView!!.save())
                        activity?.onBackPressed()
                    }
                }
            }
        }
    }

    override fun loadData() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
