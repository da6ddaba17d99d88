/*
 * Edits the text, alignment and typeface of the text layer selected in the host activity's editor
 * view, inside a full-screen dialog. initView copies the layer's text, typeface and alignment into
 * the input. It wires alignment buttons that write to the layer at once, and a Done button that
 * writes the text and, only after a pick, the typeface. Two child fragments fill the typeface and
 * emoticon containers and report back through callbacks, storing picks in fields that Done reads
 * later. onActivityCreated builds a panel switch helper that keeps the typeface and emoticon
 * buttons selected in step with the keyboard and the open panel.
 */
package com.sysalor.editor.fragment.template.text

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.effective.android.panel.view.panel.PanelView
import com.sysalor.common.analytics.analysis
import com.sysalor.editor.R
import com.sysalor.editor.activity.TemplateTextActivity
import com.sysalor.editor.dialog.BaseDialogFragment
import com.sysalor.editor.fragment.template.text.children.TTEditorFunEmoticonsFragment
import com.sysalor.editor.fragment.template.text.children.TTTypefaceFragment
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.TextLayer
import com.sysalor.editor.view.editor.model.TypefaceData
import com.effective.android.panel.PanelSwitchHelper
import kotlinx.android.synthetic.main.e_dialog_text_edit.*

class TemplateTextEditFragment : BaseDialogFragment() {

    companion object {
        const val TAG = "TextTemplateEditFragment"

        /**
         * Stores the flag under the same key that initView reads back, so it lives in the fragment
         * arguments rather than in a field.
         */
        fun newInstance(isEditMode: Boolean): TemplateTextEditFragment {
            val templateTextEditFragment = TemplateTextEditFragment()
            val bundle = Bundle()
            bundle.putBoolean("isEditMode", isEditMode)
            templateTextEditFragment.arguments = bundle
            return templateTextEditFragment
        }
    }

    // Nullable because it is read through the nullable arguments; Done treats only an explicit
    // false as add mode, so a null here behaves like edit mode.
    private var editMode: Boolean? = null
    private var editorView: EditorView? = null
    private var textLayer: TextLayer? = null

    private var dialogHelper: PanelSwitchHelper? = null

    // These typeface fields start from the layer's id and defaults and are overwritten together by
    // the typeface list callback; Done uses them only once typefacePicked is true.
    private var typefaceId = ""
    private var typeface: Typeface = Typeface.DEFAULT
    private var typefacePath: String = ""  //字体路径
    private var typefaceStyle: Int = -1  //字体样式
    private var typefacePicked = false

    override fun getLayoutId() = R.layout.e_dialog_text_edit

    override fun initView(rootView: View) {
        context?.analysis(R.string.anal_com_editor, R.string.anal_word, R.string.anal_page_start)

        editMode = arguments?.getBoolean("isEditMode")

        // Null when the host is not TemplateTextActivity; then textLayer stays null and every
        // layer write below is skipped by the safe calls, while the dialog still shows.
        editorView = (activity as? TemplateTextActivity)?.editorView

        // A selected layer that is not a TextLayer also gives null here.
        textLayer = editorView?.selectedLayer
            ?.let {
                return@let it as? TextLayer
            }

        // This local shadows the typeface field and only styles the input; the field stays DEFAULT
        // until the typeface list reports a pick, and Done applies it only after a pick.
        val typeface = textLayer?.typeFace
        typefaceId = textLayer?.typefaceId ?: ""

        dialog?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )

        val text = textLayer?.text

        et_text.hint = getString(R.string.e_input_text_tip)
        et_text.setText(text)

        if (typeface != null) {
            et_text.typeface = typeface
        }

        et_text.requestFocus()
        // Places the cursor after the existing text, so typing continues at the end.
        et_text.setSelection(
            et_text.text.toString().length
        )

        // text align: 0 left, 1 center, 2 right
        et_text.post {
            // Runs after the input is posted to its view; a null layer or any textAlign outside 0
            // to 2 keeps the default gravity and leaves all three buttons unselected.
            when (textLayer?.textAlign) {
                0 -> {
                    et_text.gravity = Gravity.START
                    iv_left.isSelected = true
                    iv_center.isSelected = false
                    iv_right.isSelected = false
                }
                1 -> {
                    et_text.gravity = Gravity.CENTER_HORIZONTAL
                    iv_left.isSelected = false
                    iv_center.isSelected = true
                    iv_right.isSelected = false
                }
                2 -> {
                    et_text.gravity = Gravity.END
                    iv_left.isSelected = false
                    iv_center.isSelected = false
                    iv_right.isSelected = true
                }
            }
        }

        // Alignment is written to the layer on click, not on Done, so it stays changed even if the
        // dialog closes without Done.
        iv_left.setOnClickListener {
            iv_left.isSelected = true
            iv_center.isSelected = false
            iv_right.isSelected = false

            et_text.gravity = Gravity.START

            textLayer?.textAlign = 0
        }

        iv_center.setOnClickListener {
            iv_left.isSelected = false
            iv_center.isSelected = true
            iv_right.isSelected = false

            et_text.gravity = Gravity.CENTER_HORIZONTAL

            textLayer?.textAlign = 1
        }

        iv_right.setOnClickListener {
            iv_left.isSelected = false
            iv_center.isSelected = false
            iv_right.isSelected = true

            et_text.gravity = Gravity.END

            textLayer?.textAlign = 2
        }


        iv_done.setOnClickListener {
            context?.analysis(
                R.string.anal_editor,
                R.string.anal_text_input,
                R.string.anal_complete,
                R.string.anal_click
            )

            // Empty input falls back to the hint string, so the layer never ends up blank; for
            // example "" becomes the e_input_text_tip text.
            if (!TextUtils.isEmpty(et_text.text.toString())) {
                textLayer?.setText(et_text.text.toString())
            } else {
                textLayer?.setText(getString(R.string.e_input_text_tip))
            }

            // Without a pick the layer keeps its own typeface, because the typeface field would
            // still be DEFAULT here.
            if (typefacePicked) {
                textLayer?.setTypeface(this.typeface)
                textLayer?.setTextTypefaceData(
                    TypefaceData(this.typeface ?: Typeface.DEFAULT, typefaceId, typefacePath, typefaceStyle, false))
            }

            // In add mode the edited layer is handed to the editor's add listener; nothing is
            // called if either the layer or the listener is null.
            if (editMode == false) {
                textLayer?.let { editorView?.onLayerAddListener?.invoke(it) }
            }

            dismiss()
        }

        // The list is opened with the layer's current typeface id.
        val typefaceFragment =
            TTTypefaceFragment.newInstance(typefaceId)
        // A null typeface from the list is stored as DEFAULT in the field, but the input receives
        // the null as given.
        typefaceFragment.addClickTypefaceListener { typefaceId1, typeface1, typefacePath, typefaceStyle ->
            this.typefaceId = typefaceId1
            this.typeface = typeface1 ?: Typeface.DEFAULT
            this.typefacePath = typefacePath
            this.typefaceStyle = typefaceStyle
            this.typefacePicked = true
            et_text.typeface = typeface1
        }

        // replace leaves only this fragment in the container, so running initView again does not
        // stack copies.
        val typefaceTransaction = childFragmentManager.beginTransaction()
        typefaceTransaction.replace(fl_typeface_content.id, typefaceFragment, null)
        typefaceTransaction.commit()

        val emoticonsFragment = TTEditorFunEmoticonsFragment.newInstance()
        // Appends after the whole text, not at the cursor, then moves the cursor to the end; with
        // "ab" and the cursor after "a", a pick gives "ab" followed by the emoticon.
        emoticonsFragment.addEmoticonsListener {
            val spannableStringBuilder = SpannableStringBuilder()
            spannableStringBuilder.append(et_text.text).append(it)
            val spannedString = SpannedString(spannableStringBuilder)
            et_text.setText(
                spannedString
            )
            et_text.setSelection(spannedString.length)
        }

        val emoticonsTransaction = childFragmentManager.beginTransaction()
        emoticonsTransaction.replace(fl_emoticons_content.id, emoticonsFragment, null)
        emoticonsTransaction.commit()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // panel switching between the keyboard and the typeface / emoticons panels
        if (dialogHelper == null) {
            // Built only while dialogHelper is null, so a second onActivityCreated call reuses the
            // helper.
            dialogHelper = PanelSwitchHelper.Builder(this).apply {
                addKeyboardStateListener {
                    onKeyboardChange { _, _ -> }
                }
                addEditTextFocusChangeListener { }
                addViewClickListener { }
                addPanelChangeListener {
                    // Showing the keyboard or closing all panels deselects both buttons; onPanel
                    // selects only the button whose panel id matches the panel shown.
                    onKeyboard {
                        iv_typeface?.isSelected = false
                        iv_emoticons?.isSelected = false
                    }
                    onNone {
                        iv_typeface?.isSelected = false
                        iv_emoticons?.isSelected = false
                    }
                    onPanel { panel ->
                        if (panel is PanelView) {
                            iv_typeface?.isSelected = panel.id == R.id.panel_typeface
                            iv_emoticons?.isSelected = panel.id == R.id.panel_emoticons
                        }
                    }
                    onPanelSizeChange { panel, _, _, _, _, _ ->
                        if (panel is PanelView) {
                            when (panel.id) {
                                R.id.iv_typeface -> {
                                }
                            }
                        }
                    }
                }
                // Gives the helper a scroll distance of 0 for scroll_view.
                addContentScrollMeasurer {
                    getScrollDistance { 0 }
                    getScrollViewId { scroll_view.id }
                }
                logTrack(true)
            }.build(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The full-screen style is set in onCreate so it is in place before the dialog is created.
        setStyle(
            DialogFragment.STYLE_NORMAL,
            R.style.e_Dialog_FullScreen
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
