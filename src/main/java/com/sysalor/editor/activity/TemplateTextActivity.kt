/*
 * Hosts a text-template editor built from an EditorView over an 1800×1800 canvas with a background
 * layer, a material list that replaces the editor's layers with a chosen template, a text-editing
 * panel and a color picker. Layer selection drives the UI: the select listener swaps the text
 * panel in or out and enables collect and export only while more than one layer exists. Export
 * hands a scaled, cropped render back through BitmapCache with RESULT_OK. Collect writes the
 * layers and a preview under a timestamp folder and appends the result to the material list. The
 * working project folder is deleted when the activity is destroyed.
 */
package com.sysalor.editor.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.FileUtil
import com.sysalor.component.bean.material.EditorMaterialJumpData
import com.sysalor.editor.EditorLib
import com.sysalor.editor.R
import com.sysalor.editor.cache.BitmapCache
import com.sysalor.editor.fragment.ColorPickerFragment
import com.sysalor.editor.fragment.template.text.TemplateTextFragment
import com.sysalor.editor.fragment.template.text.TemplateTextMaterialFragment
import com.sysalor.editor.util.ThreadPoolUtil
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.BackgroundLayer
import com.sysalor.editor.view.editor.layer.Layer
import com.sysalor.editor.view.editor.template.Template
import com.sysalor.editor.viewmodel.text.TemplateTextViewModel
import com.sysalor.material.ui.dialog.MaterialNewAlertDialog
import java.io.File
import kotlinx.android.synthetic.main.e_activity_text_template.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class TemplateTextActivity : BaseActivity() {

    companion object {
        const val EXTRA_MATERIAL_DATA = "extra_material_data"

        /**
         * Opens the editor with no material extra, so onCreate passes null to the material
         * fragment.
         */
        fun startActivityForResult(fragment: Fragment, requestCode: Int) {
            val intent = Intent(fragment.context, TemplateTextActivity::class.java)
            fragment.startActivityForResult(intent, requestCode)
        }

        /**
         * Puts the jump data under EXTRA_MATERIAL_DATA, which onCreate reads back with a safe
         * cast.
         */
        fun startActivityForResult(
            fragment: Fragment,
            editorMaterialJumpData: EditorMaterialJumpData,
            requestCode: Int
        ) {
            val intent = Intent(fragment.context, TemplateTextActivity::class.java)
            intent.putExtra(EXTRA_MATERIAL_DATA, editorMaterialJumpData)
            fragment.startActivityForResult(intent, requestCode)
        }
    }

    private val requestCode = 0x1c2b

    /**
     * Stays null until onCreate builds it, so callers use safe calls.
     */
    var editorView: EditorView? = null
        private set

    var colorPickerFragment: ColorPickerFragment? = null
    private var textFragment: TemplateTextFragment? = null
    private var materialFragment: TemplateTextMaterialFragment? = null

    /**
     * Mirrors the picker container's visibility and is kept in step only by showColorPicker and
     * hideColorPicker.
     */
    var colorPickerShowing = false

    private val viewModel by viewModels<TemplateTextViewModel>()

    /**
     * Working folder for the EditorView, resolved on first use and removed in onDestroy.
     */
    private val projectPath by lazy { EditorLib.getFilesDir().absolutePath + "/project-template-text" }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.e_activity_text_template)

        analysis(R.string.anal_template_1, R.string.anal_page_start)

        // Collecting starts disabled until the select listener sees more than one layer.
        iv_collect.isEnabled = false

        iv_back.setOnClickListener {
            analysis(R.string.anal_template_1, R.string.anal_page_close)
            finish()
        }
        iv_export.setOnClickListener {
            // A fresh editor holds only the background layer, so export is ignored until at least
            // one more layer exists.
            if ((editorView?.layers?.size ?: 0) <= 1) {
                return@setOnClickListener
            }

            val dialog = MaterialNewAlertDialog.newInstance(
                getString(R.string.a205),
                "",
                getString(R.string.app_yes),
                getString(R.string.app_no)
            )
            dialog.positiveCallback = {
                launch {
                    analysis(
                        R.string.anal_template_1,
                        R.string.anal_save_click1
                    )
                    //export temp preview
                    val bitmap = withContext(Dispatchers.IO) {
                        // Renders the editor on the IO dispatcher, scales it to fit 1000×1000,
                        // then trims transparent edges.
                        BitmapUtil.cropTransparent(
                            BitmapUtil.scaleBitmap(
                                editorView?.save(),
                                1000,
                                1000
                            )
                        )
                    }
                    // The bitmap goes back through this shared cache rather than the result
                    // intent, so setResult carries no data.
                    BitmapCache.outputBitmap = bitmap

                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
            dialog.show(supportFragmentManager, "exportDialog")
        }
        iv_collect.setOnClickListener {
            analysis(R.string.anal_template_text_2)

            // The count shown in the confirmation comes from the view model before anything is
            // saved.
            val availableCount = viewModel.getCustomTemplateTextAvailableCount()
            val content = getString(R.string.a204, availableCount)

            val dialog = MaterialNewAlertDialog.newInstance(
                getString(R.string.a203),
                content,
                getString(R.string.app_yes),
                getString(R.string.app_no)
            )
            dialog.positiveCallback = {
                analysis(R.string.anal_template_text_3)
                launch {
                    try {
                        // The loading overlay is hidden on both the success path and the catch
                        // path.
                        cl_loading?.isVisible = true
                        val customMaterialBean = withContext(Dispatchers.IO) {
                            val customTemplateTextSaveRootPath =
                                viewModel.getCustomTemplateTextSaveRootPath()

                            // The timestamp names the folder holding both the template files and
                            // preview.png, and it is also the key passed to
                            // saveCurrentCustomTemplateText.
                            val timestamp = System.currentTimeMillis().toString()
                            Template.saveToFile(
                                editorView!!.layers,
                                customTemplateTextSaveRootPath,
                                timestamp
                            )

                            val bitmap = editorView?.save()
                            bitmap?.let {
                                // The preview is scaled to fit 500×500, trimmed, padded by the x27
                                // dimension and drawn over the e_color_4A4A4A color before saving.
                                val scaleBitmap = BitmapUtil.scaleBitmap(it, 500, 500)
                                val cropBitmap = BitmapUtil.cropTransparent(scaleBitmap)
                                val paddingBitmap = BitmapUtil.bitmapPadding(
                                    cropBitmap,
                                    resources.getDimension(R.dimen.x27).toInt()
                                )
                                val resultBitmap = BitmapUtil.createBitmap(
                                    paddingBitmap,
                                    ContextCompat.getColor(
                                        this@TemplateTextActivity,
                                        R.color.e_color_4A4A4A
                                    )
                                )
                                BitmapUtil.saveBitmap(
                                    resultBitmap,
                                    customTemplateTextSaveRootPath + File.separator + timestamp + File.separator + "preview.png"
                                )
                            }
                            viewModel.saveCurrentCustomTemplateText(timestamp)
                        }
                        // A null result from the view model leaves the material list unchanged.
                        customMaterialBean?.let { materialFragment?.addCustomMaterialToList(it) }

                        cl_loading?.isVisible = false
                    } catch (e: Exception) {
                        e.printStackTrace()
                        cl_loading?.isVisible = false
                    }
                }
            }
            dialog.negativeCallback = {
                analysis(R.string.anal_template_text_4)
            }
            dialog.show(supportFragmentManager, "alertDialog")
        }

        // One ARGB_8888 bitmap is shared by the EditorView and its background layer.
        val bitmap = Bitmap.createBitmap(
            1800,
            1800,
            Bitmap.Config.ARGB_8888
        )
        editorView =
            EditorView(this, bitmap, projectPath)
        // Adding a layer reuses the selection path by passing the new layer's index to the select
        // listener.
        editorView?.onLayerAddListener = { layer ->
            val index = editorView?.layers?.indexOf(layer) ?: 0
            editorView?.onLayerSelectListener?.invoke(index)
        }
        // Text layers show the refreshed text panel. Other layers remove it and also hide the seek
        // bar. Both paths close the color picker.
        editorView?.onLayerSelectListener = { index ->
            val layer = editorView?.layers?.get(index)
            if (layer?.layerType == Layer.TYPE_TEXT) {
                //如果是模板文字，则显示文字编辑
                textFragment?.let { fragment ->
                    fragment.refresh()
                    supportFragmentManager.commit {
                        replace(R.id.fl_container, fragment)
                    }
                    hideColorPicker()
                }
            } else {
                //否则不显示文字编辑
                textFragment?.let { fragment ->
                    supportFragmentManager.commit {
                        remove(fragment)
                    }
                    hideColorPicker()
                    seek_bar?.isVisible = false
                }
            }

            val layerSize = editorView?.layers?.size
            if (layerSize != null) {
                Timber.tag("文本模板").d("数量：$layerSize")
                // With the single background layer present, layerSize is 1, so both buttons stay
                // disabled.
                iv_collect.isEnabled = layerSize > 1
                iv_export.isEnabled = layerSize > 1

                if (layerSize == 0 || layerSize == 1) {
                    // Zero or one layer means no template is on the canvas, so the material list's
                    // selection is cleared.
                    materialFragment?.resetAllMaterialSelect()
                }
            }
        }
        fl_editor.addView(editorView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The background is added after both listeners are set. The text and material fragments
        // are still null at this point, so any selection it causes only updates the buttons.
        editorView?.let {
            val backgroudLayer = BackgroundLayer(it, bitmap, true).init()
            it.addLayer(backgroudLayer)
        }

        val data = intent.getSerializableExtra(EXTRA_MATERIAL_DATA) as? EditorMaterialJumpData
        materialFragment = TemplateTextMaterialFragment.newInstance(data)
        // A chosen template replaces every layer on the IO dispatcher, then returns to Main to
        // redraw and select the last added layer.
        materialFragment?.setTemplateTextMaterialListener { layerList ->
            launch(Dispatchers.IO) {
                try {
                    //清空旧的图层
                    editorView?.layers?.clear()
                    editorView?.refresh()
                    //添加新的图层
                    editorView?.let { editorView ->
                        layerList.forEach {
                            // Each material entry is turned into a live layer bound to this editor
                            // before it is added.
                            val layer = it.transform(editorView)
                            editorView.addLayer(layer)
                        }
                    }

                    withContext(Dispatchers.Main) {
                        editorView?.refresh()
                        editorView?.onLayerSelectListener?.invoke((editorView?.layers!!.size) - 1)
                        textFragment?.refresh()
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
        // The material panel is committed with state loss allowed, unlike the color picker commit.
        supportFragmentManager.commit(allowStateLoss = true) {
            replace(R.id.fragment_material, materialFragment!!)
        }

        // The text fragment is only created here. The select listener attaches it to fl_container
        // later.
        colorPickerFragment = ColorPickerFragment()
        textFragment = TemplateTextFragment()
        supportFragmentManager.commit {
            replace(R.id.fl_color_picker, colorPickerFragment!!)
        }
        // The picker fragment stays attached; showing and hiding only toggle its container.
        hideColorPicker()
    }

    /**
     * A null color is passed through to the picker's adapter unchanged.
     */
    fun showColorPicker(color: Int? = null) {
        fl_color_picker?.isVisible = true
        colorPickerFragment?.selectAdapterItemByColor(color)
        colorPickerShowing = true
    }

    fun hideColorPicker() {
        fl_color_picker?.isVisible = false
        colorPickerShowing = false
    }

    override fun onBackPressed() {
        analysis(R.string.anal_template_1, R.string.anal_page_close)
        super.onBackPressed()
    }

    override fun onDestroy() {
        // The project folder is deleted on a pool thread so destruction does not wait for file
        // I/O.
        ThreadPoolUtil.execute {
            FileUtil.deleteFile(projectPath)
        }
        editorView?.release()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            this.requestCode -> {

            }
        }
    }
}
