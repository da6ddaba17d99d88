/*
 * Shows the list of languages the user can pick from. onCreate flips the back arrow for
 * right-to-left layouts and hands back and item clicks to listener classes. It then puts a
 * SettingLanguageAdapter with no data into a vertical RecyclerView. The languages come from
 * MiscViewModel inside launchInLifecycle and reach the adapter on the main thread.
 */
package com.prirara.retouch.ui.activity

import android.os.Bundle
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysalor.common.util.AppUtil
import com.prirara.retouch.R
import com.prirara.retouch.adapter.language.SettingLanguageAdapter
import com.prirara.retouch.ui.base.BaseActivity
import app.ui.listener.LanguageItemClickListener
import app.ui.listener.SettingsBackClickListener
import app.viewmodel.misc.MiscViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SettingsLanguageActivity : BaseActivity() {
    private val viewModel: MiscViewModel by viewModels()
    /**
     * This is assigned in onCreate before any use, yet it is still read through safe calls.
     */
    var languageAdapter: SettingLanguageAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.touchretouch.remove.photoretouch.retouch.R.layout.activity_settings_language)

        // Rotating by 180 degrees mirrors the arrow for right-to-left languages, and both branches
        // set the rotation explicitly.
        if (AppUtil.isRtl()) {
            findViewById<ImageView>(R.id.iv_back).rotation = 180.0f
        } else {
            findViewById<ImageView>(R.id.iv_back).rotation = 0.0f
        }

        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener(SettingsBackClickListener(this))

        // The adapter is created with null data, so the list stays empty until getLanguages
        // returns.
        languageAdapter = SettingLanguageAdapter(
            com.touchretouch.remove.photoretouch.retouch.R.layout.rv_item_language_item,
            null
        )

        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)

        findViewById<RecyclerView>(R.id.recycler_view).adapter = languageAdapter

        // The listener receives this activity, so selection handling runs against it.
        languageAdapter?.setOnItemClickListener(LanguageItemClickListener(this))
        launchInLifecycle {
            val languages = viewModel.getLanguages()
            // setNewData updates views, so the call is forced onto Dispatchers.Main. toMutableList
            // gives the adapter a new list separate from the one the view model returned.
            withContext(Dispatchers.Main) {
                languageAdapter?.setNewData(languages.toMutableList())
            }
        }
    }
}
