/*
 * Routes drags of the HSL seek bar to the adjustment for the selected color band and HSL
 * component. Each user-driven progress change first writes the raw number into the value label for
 * the component chosen by fragment.hslMode. It then picks one of eight band branches from
 * fragment.channelIndex and, inside it, one of three component actions. The listener keeps no
 * state of its own and reads both selectors from the fragment on every event, so the fragment must
 * set them before the bar is dragged. Actions are fragment methods, small callable objects built
 * per event, or, for band index 2, inline code.
 */
package com.sysalor.editor.fragment.adjust

import androidx.appcompat.widget.AppCompatTextView
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R
import com.brarazo.gles.GLImageView
import kotlinx.coroutines.Dispatchers

class HslProgressListener(private val fragment: AdjustFragment) : GreatSeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: GreatSeekBar?, progress: Int, fromUser: Boolean) {
        // Changes made from code return here without touching the label or the filter, so
        // restoring a bar position programmatically does not reapply the adjustment.
        if (!fromUser) {
            return
        }
        // hslMode: 11 = hue, 12 = saturation, 13 = lightness
        when (fragment.hslMode) {
            11 -> {
                fragment.requireView().findViewById<AppCompatTextView>(R.id.tv_hue_value).text = "$progress"
            }
            12 -> {
                fragment.requireView().findViewById<AppCompatTextView>(R.id.tv_sat_value).text = "$progress"
            }
            13 -> {
                fragment.requireView().findViewById<AppCompatTextView>(R.id.tv_lum_value).text = "$progress"
            }
        }
        // The value label above is set on the calling thread. Filter work is launched in
        // coroutines, so this callback does not wait for it.
        when (fragment.channelIndex) {
            0 -> {
                when (fragment.hslMode) {
                    11 -> fragment.launch(Dispatchers.Main) {
                        fragment.applyHueAdjust1(progress)
                    }
                    12 -> fragment.launch(Dispatchers.Main) {
                        // SetSatBand1 and the other Set...Band classes are constructed with the
                        // fragment and the progress and then invoked at once with ().
                        SetSatBand1(fragment, progress)()
                    }
                    13 -> fragment.launch(Dispatchers.Main) {
                        fragment.setHslLum1(progress)
                    }
                }
            }
            1 -> {
                when (fragment.hslMode) {
                    11 -> fragment.launch(Dispatchers.Main) {
                        fragment.setHslHue2(progress)
                    }
                    12 -> fragment.launch(Dispatchers.Main) {
                        fragment.setHslSat2(progress)
                    }
                    13 -> fragment.launch(Dispatchers.Main) {
                        fragment.setHslLum2(progress)
                    }
                }
            }
            2 -> {
                when (fragment.hslMode) {
                    11 -> fragment.launch(Dispatchers.Main) {
                        fragment.setHslHue3(progress)
                    }
                    12 -> fragment.launch(Dispatchers.Main) {
                        // Progress is scaled by 1/200, so a progress of 100 becomes 0.5f and 200
                        // becomes 1.0f. The same value goes to the saved params and to the
                        // filter's slot 3.
                        val temp = progress / 200.0f
                        // If adjustParams or hslParams is null, the value is not stored, but the
                        // filter call below still runs.
                        fragment.adjustParams?.hslParams?.satAdjust3 = temp
                        fragment.hslFilter.setSat(3, temp)
                        // requestRender asks the GL view to redraw with the new filter value. It
                        // is skipped when the fragment has no view.
                        fragment.view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
                    }
                    13 -> fragment.launch(Dispatchers.Main) {
                        // This uses the same 1/200 scaling as the saturation branch, stored as
                        // lumAdjust3 and sent to the filter's lightness slot 3.
                        val temp = progress / 200.0f
                        fragment.adjustParams?.hslParams?.lumAdjust3 = temp
                        fragment.hslFilter.setLum(3, temp)
                        fragment.view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
                    }
                }
            }
            3 -> {
                when (fragment.hslMode) {
                    11 -> fragment.launch(Dispatchers.Main) {
                        fragment.applyHueAdjust4(progress)
                    }
                    12 -> fragment.launch(Dispatchers.Main) {
                        fragment.applySatAdjust4(progress)
                    }
                    13 -> fragment.launch(Dispatchers.Main) {
                        fragment.applyLumAdjust4(progress)
                    }
                }
            }
            4 -> {
                when (fragment.hslMode) {
                    11 -> fragment.launch(Dispatchers.Main) {
                        SetHueBand5(fragment, progress)()
                    }
                    12 -> fragment.launch(Dispatchers.Main) {
                        SetSatBand5(fragment, progress)()
                    }
                    13 -> fragment.launch(Dispatchers.Main) {
                        SetLumBand5(fragment, progress)()
                    }
                }
            }
            5 -> {
                when (fragment.hslMode) {
                    11 -> fragment.launch(Dispatchers.Main) {
                        SetHueBand6(fragment, progress)()
                    }
                    12 -> fragment.launch(Dispatchers.Main) {
                        SetSatBand6(fragment, progress)()
                    }
                    13 -> fragment.launch(Dispatchers.Main) {
                        SetLumBand6(fragment, progress)()
                    }
                }
            }
            6 -> {
                when (fragment.hslMode) {
                    11 -> fragment.launch(Dispatchers.Main) {
                        SetHueBand7(fragment, progress)()
                    }
                    12 -> fragment.launch(Dispatchers.Main) {
                        SetSatBand7(fragment, progress)()
                    }
                    13 -> fragment.launch(Dispatchers.Main) {
                        fragment.setHslLum7(progress)
                    }
                }
            }
            7 -> {
                when (fragment.hslMode) {
                    11 -> fragment.launch(Dispatchers.Main) {
                        fragment.setHslHue8(progress)
                    }
                    12 -> fragment.launch(Dispatchers.Main) {
                        fragment.setHslSat8(progress)
                    }
                    13 -> fragment.launch(Dispatchers.Main) {
                        fragment.setHslLum8(progress)
                    }
                }
            }
        }
    }

    /**
     * Touch start and end need no handling, because all work happens on each progress change.
     */
    override fun onStartTrackingTouch(seekBar: GreatSeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: GreatSeekBar?) {
    }
}
