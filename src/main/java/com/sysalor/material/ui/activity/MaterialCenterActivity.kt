/*
 * Hosts the material center. It reads MaterialOptions from the intent, publishes them to
 * MaterialManager and places the list fragment chosen by MaterialListFragmentFactory into
 * fragment_content. The manager button stacks a manager fragment over fl_detail_content on the
 * back stack, and back pops that stack before it considers leaving. It registers an ad receiver on
 * the "material_store" name that preloads the next ad whenever one closes, and it shows an
 * interstitial on entry if one is ready. ResultData is cleared both when the screen starts and
 * when it is destroyed.
 */
package com.sysalor.material.ui.activity

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.ad.listener.AdBroadcaster
import app.config.Selectable
import com.sysalor.ad.AdLoad
import com.sysalor.ad.AdManager
import com.sysalor.ad.adbase.AdBroadcastReceiver
import com.sysalor.material.MaterialManager
import com.sysalor.material.MaterialOptions
import com.sysalor.material.R
import com.sysalor.material.service.MaterialCenterLocalDataRepository
import com.sysalor.material.ui.fragment.MaterialCenterManagerFragment
import com.sysalor.material.util.MaterialListFragmentFactory
import com.sysalor.material.util.ResultData
import kotlinx.coroutines.launch

class MaterialCenterActivity : BaseMaterialActivity(), Selectable {
    private var options: MaterialOptions? = null
    private var contentFragment: Fragment? = null

    override fun pageName(): Int {
        return R.string.material_page_material_center
    }

    /**
     * Type 0 goes back, and any other type opens the manager fragment; both branches cast target,
     * so it must be this activity.
     */
    private class ClickListener(private val type: Int, val target: Any) : View.OnClickListener {
        override fun onClick(v: View?) {
            if (type == 0) {
                (target as MaterialCenterActivity).onBackPressed()
            } else {
                val activity = (target as MaterialCenterActivity)
                val options = activity.options
                // Nothing opens when options or their categoryIds are null.
                options?.categoryIds?.let {
                    val fragment = MaterialCenterManagerFragment.newInstance(it, false, true)
                    // material_slide_in plays on enter and material_slide_out when the back stack
                    // pops, with no animation for the fragment underneath.
                    activity.supportFragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.material_slide_in, 0, 0, R.anim.material_slide_out)
                        .add(R.id.fl_detail_content, fragment)
                        .addToBackStack(MaterialCenterManagerFragment::class.java.simpleName)
                        .commit()
                }
            }
        }
    }

    override fun initLayout() {
        setContentView(R.layout.material_activity_material_center)

    }

    override fun init() {
        ResultData.clearResultData()
        // The cast is to a non-null type, so the intent must carry this extra or init throws.
        options = intent.getSerializableExtra("com.sysalor.material.material_options") as MaterialOptions
        MaterialManager.instance.materialResult = options
        options?.analPrefix?.let { MaterialManager.instance.analPrefix = it }
        contentFragment = options?.let { MaterialListFragmentFactory().getMaterialListFragment(it) }


        // commitNow attaches the list fragment at once, before the toolbar and ad setup below run.
        contentFragment?.let {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragment_content, it)
                .commitNow()
        }

        findViewById<AppCompatTextView>(R.id.tv_title).text = options?.toolBarTitle
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener(ClickListener(0, this))
        findViewById<AppCompatImageView>(R.id.iv_manager).setOnClickListener(ClickListener(1, this))
        // On each ad close, "EnterMaterialStore" is preloaded again so the next entry can show an
        // ad.
        adReceiver = AdBroadcastReceiver.register(this, "material_store").apply {
            configureListener { onAdClose { lifecycleScope.launch { AdManager.getInstance().preloadAd("EnterMaterialStore") } } }
        }
        // The ad is shown only when it is already ready, and it is broadcast on "material_store"
        // so the receiver above sees it close.
        options?.apply {
            lifecycleScope.launch {
                if (AdManager.getInstance().isAdReady("EnterMaterialStore")) {
                    AdManager.getInstance().takeAd("EnterMaterialStore")?.let { ad ->
                        AdLoad.showInterstitialAd(this@MaterialCenterActivity, ad, AdBroadcaster("material_store"))
                    }
                }
            }
        }

    }

    /**
     * Results are passed to every fragment the manager currently holds, not only to the one that
     * started the request.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        supportFragmentManager.fragments.forEach { fragment ->
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * With an empty back stack, a change status of type 1 or 2 marks the results for update before
     * closing; any other type, or no status, just closes.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            val materialChangeStatus = MaterialCenterLocalDataRepository.getInstance().materialChangeLiveData.value
            if (materialChangeStatus != null) {
                if (materialChangeStatus.type == 2 || materialChangeStatus.type == 1) {
                    ResultData.updateMaterialChangeStatusToUpdate()
                    super.onBackPressed()
                } else {
                    super.onBackPressed()
                }
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * Set in init and nulled once unregistered, so a second onDestroy pass does nothing.
     */
    private var adReceiver: AdBroadcastReceiver? = null
    override fun onDestroy() {
        // A failure to unregister is only printed, so the cleanup that follows still runs.
        try {
            adReceiver?.let {
                unregisterReceiver(it)
                adReceiver = null
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }

        // Runs before super.onDestroy disposes the subscriptions and cancels the Job.
        ResultData.clearResultData()
        super.onDestroy()
    }

    /**
     * This screen always reports itself as selected.
     */
    override fun isSelected(): Boolean {
        return true
    }
}
