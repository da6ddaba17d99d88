/*
 * Test screen that builds an editor over a blank 1800x1800 bitmap. On preview, it parses template
 * layers from a root path and folder name given as intent extras, and adds them to that editor.
 * The editor is created inside a coroutine, so a preview tap that comes before it exists adds no
 * layers.
 */
package com.sysalor.editor.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.view.ViewGroup
import com.sysalor.editor.R
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.template.Template
import kotlinx.android.synthetic.main.e_activity_template_text_test.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TemplateTextTestActivity : BaseActivity() {

    private var editorView: EditorView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.e_activity_template_text_test)

        launch {
            // The bitmap is allocated off the main thread, and the view is attached back on the
            // launch context.
            val bitmap = withContext(Dispatchers.IO) {
                Bitmap.createBitmap(1800, 1800, Bitmap.Config.ARGB_8888)
            }
            editorView = EditorView(this@TemplateTextTestActivity, bitmap)
            fl_editor.addView(editorView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        btn_finish.setOnClickListener {
            finish()
        }
        btn_preview.setOnClickListener {
            // If either extra is missing, the tap does nothing.
            val rootPath = intent?.getStringExtra("root_path") ?: return@setOnClickListener
            val folderName = intent?.getStringExtra("folder_name") ?: return@setOnClickListener

            launch {
                withContext(Dispatchers.IO) {
                    Template.parseToLayer(rootPath, folderName).forEach {
                        // Each parsed layer is dropped rather than queued if the editor is still
                        // null.
                        val editView = editorView ?: return@forEach
                        editView.addLayer(it.transform(editView))
                    }
                }
                // Refresh runs only after the IO block returns, so the redraw comes after every
                // layer is added.
                editorView?.refresh()
                editorView?.refresh()
            }
        }
    }
}
