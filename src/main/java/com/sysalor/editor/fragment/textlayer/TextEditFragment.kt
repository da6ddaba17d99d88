/*
 * Runs a full-screen dialog for editing the text layer currently selected in the host
 * EditorActivity's EditorView. initView loads that layer's text, typeface and alignment into the
 * edit field. It then wires the alignment buttons and embeds a typeface picker and an emoticon
 * picker as child fragments. The Done button writes the text and, when needed, the typeface back
 * to the layer, and in add mode reports the layer to the editor through onLayerAddListener.
 * onActivityCreated builds a PanelSwitchHelper that keeps the typeface and emoticon icons in step
 * with whichever input panel is showing.
 */
package com.sysalor.editor.fragment.textlayer

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.effective.android.panel.view.panel.PanelView
import com.sysalor.common.analytics.analysis
import com.sysalor.editor.R
import com.sysalor.editor.activity.EditorActivity
import com.sysalor.editor.dialog.BaseDialogFragment
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.TextLayer
import com.sysalor.editor.view.editor.model.TypefaceData
import com.effective.android.panel.PanelSwitchHelper

/**
 * The layer being edited is not passed in; it is read from editorView.selectedLayer, so that layer
 * must be selected before this dialog is shown.
 */
class TextEditFragment : BaseDialogFragment() {

    companion object {
        const val TAG = "TextEditDialog"
        /**
         * The flag travels in the arguments Bundle and is read back in initView. Pass false when
         * the layer is new: Done then always applies the typeface and hands the layer to the
         * editor's add listener.
         */
        fun newInstance(isEditMode: Boolean): TextEditFragment {
            val textEditFragment = TextEditFragment()


            val bundle = Bundle()
            bundle.putBoolean("isEditMode", isEditMode)
            textEditFragment.arguments = bundle
            return textEditFragment
        }
    }

    /**
     * Stays null when the host is not an EditorActivity or the selected layer is not a TextLayer,
     * so every write to the layer is then skipped silently.
     */
    private var textLayer: TextLayer? = null

    /**
     * The pending typeface choice is held in these fields and reaches the layer only on Done.
     * Until the picker reports a choice, typeface keeps Typeface.DEFAULT even if the layer uses
     * another one.
     */
    private var typeface = Typeface.DEFAULT
    private var typefaceId = ""
    private var typefacePath = ""
    private var typefaceStyle = Typeface.NORMAL
    /**
     * Set only by the typeface picker's listener; on Done it decides whether an existing layer
     * gets its typeface replaced.
     */
    private var typefacePicked = false

    private var permissionHelper: PanelSwitchHelper? = null

    /**
     * Null when no arguments were set. Both checks below test for exactly false, so a null value
     * behaves like edit mode.
     */
    private var editMode: Boolean? = null

    private var editorView: EditorView? = null

    override fun getLayoutId(): Int {
        return R.layout.e_dialog_text_edit
    }

    /**
     * Every lookup goes through requireView(), so this must run after the fragment's view exists;
     * the click and picker callbacks rely on that too.
     */
    override fun initView(rootView: View) {
        context?.analysis(
            R.string.anal_com_editor,
            R.string.anal_word,
            R.string.anal_page_start
        )

        val arguments = arguments
        // getBoolean returns false for a missing key, so an arguments Bundle without the flag puts
        // the dialog in add mode.
        editMode = arguments?.getBoolean("isEditMode")

        editorView = (activity as? EditorActivity)?.editorView
        textLayer = editorView?.selectedLayer as? TextLayer
        // This local shadows the typeface field: it only previews the layer's current font in the
        // edit field and is never written back. typefaceId, by contrast, is copied from the layer
        // into the field.
        val typeface = textLayer?.typeFace
        typefaceId = textLayer?.typefaceId ?: ""


        // ADJUST_RESIZE shrinks the dialog window when the soft keyboard opens, so the bottom
        // controls stay visible above it.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        val text = textLayer?.text
        requireView().findViewById<AppCompatEditText>(R.id.et_text).hint =
            getString(R.string.e_input_text_tip)
        requireView().findViewById<AppCompatEditText>(R.id.et_text).setText(text)
        typeface?.also {
            requireView().findViewById<AppCompatEditText>(R.id.et_text).typeface = it
        }
        // The field gets focus and the cursor is placed after the last character, so typing
        // continues the existing text.
        requireView().findViewById<AppCompatEditText>(R.id.et_text).requestFocus()
        requireView().findViewById<AppCompatEditText>(R.id.et_text)
            .setSelection(requireView().findViewById<AppCompatEditText>(R.id.et_text).text.toString().length)

        // The alignment is applied in a posted block, so it runs after the field has been set up.
        // Codes 0, 1 and 2 map to start, center and end; any other code leaves the default gravity
        // and selects no icon.
        requireView().findViewById<AppCompatEditText>(R.id.et_text).post {
            when (textLayer?.textAlign) {
                0 -> {
                    requireView().findViewById<AppCompatEditText>(R.id.et_text)
                        .gravity = Gravity.START
                    requireView().findViewById<AppCompatImageView>(R.id.iv_left).isSelected = true
                    requireView().findViewById<AppCompatImageView>(R.id.iv_center).isSelected = false
                    requireView().findViewById<AppCompatImageView>(R.id.iv_right).isSelected = false
                }
                1 -> {
                    requireView().findViewById<AppCompatEditText>(R.id.et_text)
                        .gravity = Gravity.CENTER_HORIZONTAL
                    requireView().findViewById<AppCompatImageView>(R.id.iv_left).isSelected = false
                    requireView().findViewById<AppCompatImageView>(R.id.iv_center).isSelected = true
                    requireView().findViewById<AppCompatImageView>(R.id.iv_right).isSelected = false
                }
                2 -> {
                    requireView().findViewById<AppCompatEditText>(R.id.et_text)
                        .gravity = Gravity.END
                    requireView().findViewById<AppCompatImageView>(R.id.iv_left).isSelected = false
                    requireView().findViewById<AppCompatImageView>(R.id.iv_center).isSelected = false
                    requireView().findViewById<AppCompatImageView>(R.id.iv_right).isSelected = true
                }
            }
        }

        // Each alignment button selects only its own icon and writes the code to the layer at
        // once. Alignment changes therefore reach the layer even if the dialog closes without
        // Done.
        requireView().findViewById<AppCompatImageView>(R.id.iv_left)
            .setOnClickListener {
                requireView().findViewById<AppCompatImageView>(R.id.iv_left).isSelected = true
                requireView().findViewById<AppCompatImageView>(R.id.iv_center).isSelected = false
                requireView().findViewById<AppCompatImageView>(R.id.iv_right).isSelected = false
                requireView().findViewById<AppCompatEditText>(R.id.et_text)
                    .gravity = Gravity.START
                textLayer?.textAlign = 0
            }
        requireView().findViewById<AppCompatImageView>(R.id.iv_center)
            .setOnClickListener {
                requireView().findViewById<AppCompatImageView>(R.id.iv_left).isSelected = false
                requireView().findViewById<AppCompatImageView>(R.id.iv_center).isSelected = true
                requireView().findViewById<AppCompatImageView>(R.id.iv_right).isSelected = false
                requireView().findViewById<AppCompatEditText>(R.id.et_text)
                    .gravity = Gravity.CENTER_HORIZONTAL
                textLayer?.textAlign = 1
            }
        requireView().findViewById<AppCompatImageView>(R.id.iv_right)
            .setOnClickListener {
                requireView().findViewById<AppCompatImageView>(R.id.iv_left).isSelected = false
                requireView().findViewById<AppCompatImageView>(R.id.iv_center).isSelected = false
                requireView().findViewById<AppCompatImageView>(R.id.iv_right).isSelected = true
                requireView().findViewById<AppCompatEditText>(R.id.et_text)
                    .gravity = Gravity.END
                textLayer?.textAlign = 2
            }

        // Records the analytics event, then commits the edit and closes the dialog.
        requireView().findViewById<AppCompatTextView>(R.id.iv_done).setOnClickListener {
            context?.analysis(
                R.string.anal_editor,
                R.string.anal_text_input,
                R.string.anal_complete,
                R.string.anal_click,
            )

            // An empty field puts the hint string into the layer as its text. Text made only of
            // spaces is not empty and is kept as typed.
            if (!TextUtils.isEmpty(requireView().findViewById<AppCompatEditText>(R.id.et_text).text.toString())) {
                textLayer?.setText(
                    requireView().findViewById<AppCompatEditText>(R.id.et_text).text.toString())
            } else {
                textLayer?.setText(getString(R.string.e_input_text_tip))
            }
            // An existing layer keeps its typeface unless one was picked; a new layer always
            // receives the fragment's typeface data. With no pick, that data combines
            // Typeface.DEFAULT, the layer's former typefaceId and an empty path.
            if (typefacePicked || editMode == false) {
                // The elvis operator guards the platform-typed field before it is passed to the
                // non-null TypefaceData constructor.
                textLayer?.setTypeface(this@TextEditFragment.typeface)
                textLayer?.setTextTypefaceData(TypefaceData(
                    this@TextEditFragment.typeface ?: Typeface.DEFAULT,
                    typefaceId,
                    typefacePath,
                    typefaceStyle,
                    false
                ))
            }


            // Only add mode notifies the editor, and only after the text and typeface are set, so
            // the listener receives a finished layer.
            if (editMode == false) {
                textLayer?.let {
                    editorView?.onLayerAddListener?.invoke(it)
                }
            }
            dismiss()
        }

        // The picker receives the current id so it can show that font as the current choice. Its
        // callback stores all four values and previews the font in the edit field.
        val typefaceFragment = TextTypefaceFragment.newInstance(typefaceId)
        typefaceFragment.addClickTypefaceListener { id, typeface, path, style ->
            typefaceId = id
            this@TextEditFragment.typeface = typeface
            typefacePath = path
            typefaceStyle = style
            typefacePicked = true
            requireView().findViewById<AppCompatEditText>(R.id.et_text).typeface = typeface
        }
        childFragmentManager.beginTransaction()
            .replace(requireView().findViewById<FrameLayout>(R.id.fl_typeface_content).id, typefaceFragment, null)
            .commit()

        // The chosen emoticon is always appended after the existing text, whatever the cursor
        // position. The text is rebuilt as a SpannedString so existing spans survive, and the
        // cursor is then moved to the new end.
        val emoticonsFragment = TextEditorFunEmoticonsFragment.newInstance()
        emoticonsFragment.addEmoticonsListener {
            val spannableStringBuilder = SpannableStringBuilder()
            spannableStringBuilder.append(requireView().findViewById<AppCompatEditText>(R.id.et_text).text)
            spannableStringBuilder.append(it)
            val spannedString = SpannedString(spannableStringBuilder)
            requireView().findViewById<AppCompatEditText>(R.id.et_text).setText(spannedString)
            requireView().findViewById<AppCompatEditText>(R.id.et_text).setSelection(spannedString.length)
        }
        childFragmentManager.beginTransaction()
            .replace(
                requireView().findViewById<FrameLayout>(R.id.fl_emoticons_content).id,
                emoticonsFragment,
                null
            )
            .commit()
    }

    /**
     * The null check means the panel helper is built only once, even if this callback runs again
     * for the same fragment instance.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        //setup inputPanel
        if (permissionHelper==null){
            permissionHelper = PanelSwitchHelper.Builder(this)
                .addKeyboardStateListener {
                    onKeyboardChange { _, _ ->

                    }
                }
                .addEditTextFocusChangeListener {

                }
                .addViewClickListener {

                }
                .addPanelChangeListener {
                    // When the keyboard shows or every panel closes, both panel icons are
                    // deselected.
                    onKeyboard {
                        this@TextEditFragment.view?.findViewById<AppCompatImageView>(R.id.iv_typeface)?.isSelected = false
                        this@TextEditFragment.view?.findViewById<AppCompatImageView>(R.id.iv_emoticons)?.isSelected = false
                    }
                    onNone {
                        this@TextEditFragment.view?.findViewById<AppCompatImageView>(R.id.iv_typeface)?.isSelected = false
                        this@TextEditFragment.view?.findViewById<AppCompatImageView>(R.id.iv_emoticons)?.isSelected = false
                    }
                    // Each icon is selected only while its matching panel is open. For example,
                    // opening panel_emoticons selects iv_emoticons and deselects iv_typeface.
                    // Triggers that are not PanelViews are ignored.
                    onPanel {
                            trigger ->
                        val panelView = trigger as? PanelView ?: return@onPanel
                        this@TextEditFragment.view?.findViewById<AppCompatImageView>(R.id.iv_typeface)?.isSelected =
                            panelView.id == R.id.panel_typeface
                        this@TextEditFragment.view?.findViewById<AppCompatImageView>(R.id.iv_emoticons)?.isSelected =
                            panelView.id == R.id.panel_emoticons
                    }
                    onPanelSizeChange {
                            trigger, _, _, _, _, _ ->
                        (trigger as? PanelView)?.also {
                            when (it.id) {
                                R.id.iv_typeface -> {
                                }
                            }
                        }
                    }
                }
                .addContentScrollMeasurer {
                    // A scroll distance of 0 means the scroll_view content is not shifted when a
                    // panel or the keyboard opens.
                    getScrollDistance {
                        0
                    }
                    getScrollViewId {
                        requireView().findViewById<ScrollView>(R.id.scroll_view).id
                    }
                }
                .logTrack(true)
                .build(true)
        }

    }

    /**
     * The full-screen dialog style has to be set here, before the dialog is created, to take
     * effect.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.e_Dialog_FullScreen)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
