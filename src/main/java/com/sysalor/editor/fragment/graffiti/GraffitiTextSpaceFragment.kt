/*
 * Shows a seek bar for graffiti text spacing and passes only user drags to the onSpaceChanged
 * callback as a float; progress changes made in code are dropped.
 */
package com.sysalor.editor.fragment.graffiti

import android.view.View
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R
import com.sysalor.editor.fragment.BaseFragment
import kotlinx.android.synthetic.main.e_fragment_graffiti_text_space.*

class GraffitiTextSpaceFragment : BaseFragment(), GreatSeekBar.OnSeekBarChangeListener {

    companion object {
        fun newInstance() = GraffitiTextSpaceFragment()
    }

    // Starts as the no-op OnSpaceChangedDefault until a host assigns a handler.
    var onSpaceChanged: (Float) -> Unit = OnSpaceChangedDefault

    override fun getLayoutId() = R.layout.e_fragment_graffiti_text_space

    override fun initView(view: View) {
        seek_bar.setOnSeekBarChangeListener(this)
    }

    override fun loadData() {

    }

    override fun onProgressChanged(seekBar: GreatSeekBar?, progress: Int, fromUser: Boolean) {
        if (!fromUser) {
            return
        }
        // Progress is divided by 50, so progress 100 sends 2.0 and progress 25 sends 0.5.
        onSpaceChanged.invoke(progress / 50F)
    }

    override fun onStartTrackingTouch(seekBar: GreatSeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: GreatSeekBar?) {

    }
}
