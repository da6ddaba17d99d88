/*
 * Full-screen color chooser that lets the user pick from a ColorPicker widget, an 8-column palette
 * grid or a hex keypad, and reports the result through ColorPickedListener. setupViews binds the
 * views, observes two LiveData values, restores the last confirmed color saved under
 * "history_color" and seeds every display from it. selectedColor is the color that gets returned,
 * while hexValue is the keypad's text buffer. Picker and palette changes go through colorLiveData
 * into updateColor, and keypad presses go through hexInputLiveData into the picker and preview.
 * Pressing btn_ok notifies the listener, saves the color and dismisses.
 */
package com.prirara.retouch.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sysalor.common.util.ColorUtil;
import com.sysalor.common.util.SPUtil;
import com.sysalor.common.util.ToastUtil;
import com.prirara.retouch.adapter.ColorListAdapter;
import com.prirara.retouch.ui.base.BaseDialogFragment;
import com.prirara.retouch.view.ColorPicker;
import com.touchretouch.remove.photoretouch.retouch.R;

import java.util.Arrays;

import app.util.CommonUtils;
import androidx.lifecycle.MutableLiveData;

public class ColorPickerDialog extends BaseDialogFragment {


    /**
     * All view fields are assigned by ButterKnife in setupViews, stay null until then, and are
     * released through unbinder in onDestroyView.
     */
    @BindView(R.id.colorpicker)
    public ColorPicker colorPicker;
    @BindView(R.id.iv_currentColor)
    public AppCompatImageView mCurrentColor;
    @BindView(R.id.rv_color)
    public RecyclerView mRvColor;
    @BindView(R.id.close)
    public AppCompatImageView mClose;

    @BindView(com.sysalor.editor.R.id.cl_root)
    public ConstraintLayout clRoot;
    @BindView(R.id.cl_input_color_value)
    public ConstraintLayout clInput;
    @BindView(R.id.tv_color_value)
    public AppCompatTextView tvColorValue;
    @BindView(R.id.tv_input_color_value)
    public AppCompatTextView tvInputColorValue;
    @BindView(R.id.btn_ok)
    public AppCompatButton btnOk;
    @BindView(R.id.btn_cancel)
    public AppCompatTextView tvCancel;
    @BindView(R.id.tv_ok)
    public AppCompatTextView tvOk;
    @BindView(R.id.iv_delete)
    public AppCompatImageView ivDelete;

    /**
     * Keypad keys for the sixteen hex digits; each press appends its digit to hexValue in
     * onViewClicked.
     */
    @BindView(R.id.tv_0)
    public AppCompatButton tv0;
    @BindView(R.id.tv_1)
    public AppCompatButton tv1;
    @BindView(R.id.tv_2)
    public AppCompatButton tv2;
    @BindView(R.id.tv_3)
    public AppCompatButton tv3;
    @BindView(R.id.tv_4)
    public AppCompatButton tv4;
    @BindView(R.id.tv_5)
    public AppCompatButton tv5;
    @BindView(R.id.tv_6)
    public AppCompatButton tv6;
    @BindView(R.id.tv_7)
    public AppCompatButton tv7;
    @BindView(R.id.tv_8)
    public AppCompatButton tv8;
    @BindView(R.id.tv_9)
    public AppCompatButton tv9;
    @BindView(R.id.tv_A)
    public AppCompatButton tvA;
    @BindView(R.id.tv_B)
    public AppCompatButton tvB;
    @BindView(R.id.tv_C)
    public AppCompatButton tvC;
    @BindView(R.id.tv_D)
    public AppCompatButton tvD;
    @BindView(R.id.tv_E)
    public AppCompatButton tvE;
    @BindView(R.id.tv_F)
    public AppCompatButton tvF;
    @BindView(R.id.iv_color_preview)
    public AppCompatImageView ivColorPreview;


    /**
     * Palette entries are parsed with Color.parseColor when tapped, so each must be in a form that
     * method accepts, such as "#RRGGBB".
     */
    @BindArray(com.sysalor.common.R.array.default_palette)
    public String[] defaultPalettes;
    /**
     * Color passed to pickListener and saved on confirm; set by picker changes, palette taps and
     * the restore in setupViews.
     */
    public int selectedColor = Color.WHITE;
    public MutableLiveData<Integer> colorLiveData = new MutableLiveData<>();
    /**
     * Keypad buffer: digits are appended until it reaches 7 characters ('#' plus six digits),
     * delete never removes the first character, and updateColor overwrites it with the hex form of
     * the current color.
     */
    public String hexValue = "#";//当前输入的值
    /**
     * Each value posted here is shown, handed to the picker and parsed for the preview; a partial
     * value such as "#12" fails to parse and the preview turns white.
     */
    public MutableLiveData<String> hexInputLiveData = new MutableLiveData<>();

    public Unbinder unbinder;

    /**
     * The bundle stays empty; this dialog reads no arguments.
     */
    public static ColorPickerDialog newInstance() {
        Bundle bundle = new Bundle();
        ColorPickerDialog fragment = new ColorPickerDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Set by the caller; when non-null it receives selectedColor on btn_ok.
     */
    public ColorPickedListener pickListener;

    public interface ColorPickedListener {
        void onColorPicked(int color);
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_color_picker;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only affects the dialog if it is called before the dialog is created, and
        // onCreate runs before that point.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ColorPickerStyle_Light);
    }

    @Override
    public void setupViews(View view) {
        // Binding must come first, because every view field used below is null until ButterKnife
        // assigns it.
        unbinder = ButterKnife.bind(this, view);
        // Observers are bound to this fragment's lifecycle, so the values set later in this method
        // are delivered once the fragment is started.
        colorLiveData.observe(this, this::updateColor);
        hexInputLiveData.observe(this, (inputValue) -> {
            // Color.parseColor throws for incomplete input like "#A1", and the catch turns that
            // into a white preview; the label and picker have already received the partial text by
            // then.
            try {
                tvInputColorValue.setText(inputValue);
                colorPicker.setColor(inputValue);
                int inputColor = Color.parseColor(inputValue);
                ivColorPreview.setBackgroundColor(inputColor);
            } catch (Exception e) {
                ivColorPreview.setBackgroundColor(Color.WHITE);
            }

        });

        // Each picker change updates selectedColor and the hex label, then goes through
        // colorLiveData to updateColor for the remaining views.
        colorPicker.setOnColorChangedListener((int color) -> {
            // Handle on color change
            selectedColor = color;
            tvColorValue.setText(ColorUtil.getHexString(selectedColor));
            colorLiveData.setValue(color);
        });
        // Restores the last confirmed color, white on first use, and feeds it to the label, keypad
        // buffer, picker and observers so they all start from the same value.
        selectedColor = SPUtil.getSP("history_color", Color.WHITE);
        String hexString = ColorUtil.getHexString(selectedColor);
        hexInputLiveData.setValue(hexString);
        tvColorValue.setText(hexString);
        tvInputColorValue.setText(hexString);
        hexValue = hexString;
        colorPicker.setColor(selectedColor);
        colorLiveData.setValue(selectedColor);

        BaseQuickAdapter adapter = new ColorListAdapter(R.layout.rv_item_color_picker_color, Arrays.asList(defaultPalettes));
        mRvColor.setLayoutManager(new GridLayoutManager(getContext(), 8));
        mRvColor.setAdapter(adapter);
        // A tap parses the tapped palette string, moves the picker to it and refreshes the other
        // views through colorLiveData.
        adapter.setOnItemClickListener((quickAdapter, itemView, position) -> {
            selectedColor = Color.parseColor((String) quickAdapter.getItem(position));
            colorPicker.setColor(selectedColor);
            colorLiveData.setValue(selectedColor);
        });
    }

    /**
     * Refreshes the confirm button, swatch, preview and keypad text for a color; it ignores null
     * and returns when there is no Context to resolve text colors from.
     */
    public void updateColor(Integer color) {
        if (color == null) {
            return;
        }
        if (getContext() == null) {
            return;
        }
        btnOk.setBackgroundColor(color);
        // Only exact opaque white (0xFFFFFFFF) gets black text; a near-white such as 0xFFFEFEFE
        // gets the light primary color instead.
        if (color == Color.WHITE) {
            btnOk.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.color_000000));
        } else {
            btnOk.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), com.sysalor.common.R.color.colorPrimaryLight));
        }
        ((GradientDrawable) mCurrentColor.getBackground()).setColor(color);
        ivColorPreview.setBackgroundColor(color);
        // Replaces any partial keypad entry with the current color's hex, so every color change
        // resets the keypad buffer.
        hexValue = ColorUtil.getHexString(color);
        tvInputColorValue.setText(hexValue);
    }


    /**
     * ButterKnife routes clicks from all these views here; the cases collapse or expand the hex
     * input panel, confirm, dismiss, or edit hexValue.
     */
    @OnClick({R.id.btn_cancel, R.id.btn_ok,
            com.sysalor.editor.R.id.cl_root, R.id.close, R.id.tv_color_value,
            R.id.tv_ok, R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3,
            R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_7, R.id.tv_8,
            R.id.tv_9, R.id.tv_A, R.id.tv_B, R.id.tv_C, R.id.tv_D,
            R.id.tv_E, R.id.tv_F, R.id.iv_delete
    })
    public void onViewClicked(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_cancel:
                clInput.setVisibility(View.GONE); //色值输入框的收缩
                break;
            // The listener is notified before the color is saved and the dialog dismissed; the
            // saved value is what setupViews restores the next time.
            case R.id.btn_ok:
                if (pickListener != null) {
                    pickListener.onColorPicked(selectedColor);
                }
                SPUtil.setSP("history_color", selectedColor);
                dismiss();
                break;
            // Tapping the background only collapses an open input panel; it never dismisses the
            // dialog.
            case com.sysalor.editor.R.id.cl_root:
                if (clInput.getVisibility() == View.VISIBLE) {
                    clInput.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_delete:
                // Length 2 or more keeps the leading '#': "#1A" becomes "#1", while "#" alone is
                // left as it is.
                if (hexValue.length() >= 2) {
                    hexValue = hexValue.substring(0, hexValue.length() - 1);
                    hexInputLiveData.setValue(hexValue);
                }
                break;

            case R.id.tv_color_value:
                if (clInput.getVisibility() == View.VISIBLE) {
                    clInput.setVisibility(View.GONE); //色值输入框的收缩
                } else {
                    clInput.setVisibility(View.VISIBLE); //色值输入框的展开
                }
                break;
            // With the input panel open, close only collapses it, so a second tap is needed to
            // dismiss.
            case R.id.close:
                if (clInput.getVisibility() == View.VISIBLE) {
                    clInput.setVisibility(View.GONE); //色值输入框的收缩
                } else {
                    dismiss();
                }
                break;
            case R.id.tv_ok:
                // Needs a full "#RRGGBB"; for example "#12AB" has 5 characters, so the incomplete
                // toast shows and the panel stays open. This case does not itself set
                // selectedColor.
                if (hexValue.length() == 7) {
                    clInput.setVisibility(View.GONE);
                } else {
                    ToastUtil.longTop(getString(com.sysalor.common.R.string.color_value_incomplete));
                }
                break;
            case R.id.tv_0:
                // At 7 characters further digits are ignored; return leaves the handler just as
                // break would. Every digit case below follows this same pattern.
                if (hexValue.length() >= 7) {
                    return;
                }
                hexValue = CommonUtils.appendTwoStrings(new StringBuilder(), hexValue, "0");
                // Posting the new buffer makes the hexInputLiveData observer show it, hand it to
                // the picker and update the preview.
                hexInputLiveData.setValue(hexValue);
                break;
            case R.id.tv_1:
                if (hexValue.length() >= 7) {
                    return;
                }
                hexValue = CommonUtils.appendTwoStrings(new StringBuilder(), hexValue, "1");
                hexInputLiveData.setValue(hexValue);
                break;
            case R.id.tv_2:
                if (hexValue.length() >= 7) {
                    return;
                }
                hexValue = CommonUtils.appendTwoStrings(new StringBuilder(), hexValue, "2");
                hexInputLiveData.setValue(hexValue);
                break;
            // tv_4 is listed before tv_3; the order of cases in a switch does not change which
            // branch runs.
            case R.id.tv_4:
                if (hexValue.length() >= 7) {
                    return;
                }
                hexValue = CommonUtils.appendTwoStrings(new StringBuilder(), hexValue, "4");
                hexInputLiveData.setValue(hexValue);
                break;
            case R.id.tv_3:
                if (hexValue.length() >= 7) {
                    return;
                }
                hexValue = CommonUtils.appendTwoStrings(new StringBuilder(), hexValue, "3");
                hexInputLiveData.setValue(hexValue);
                break;
            case R.id.tv_5:
                if (hexValue.length() >= 7) {
                    return;
                }
                hexValue = CommonUtils.appendTwoStrings(new StringBuilder(), hexValue, "5");
                hexInputLiveData.setValue(hexValue);
                break;
            case R.id.tv_6:
                if (hexValue.length() >= 7) {
                    return;
                }
                hexValue = CommonUtils.appendTwoStrings(new StringBuilder(), hexValue, "6");
                hexInputLiveData.setValue(hexValue);
                break;
            case R.id.tv_7:
                if (hexValue.length() >= 7) {
                    return;
                }
                hexValue = CommonUtils.appendTwoStrings(new StringBuilder(), hexValue, "7");
                hexInputLiveData.setValue(hexValue);
                break;
            case R.id.tv_8:
                if (hexValue.length() >= 7) {
                    return;
                }
                hexValue = CommonUtils.appendTwoStrings(new StringBuilder(), hexValue, "8");
                hexInputLiveData.setValue(hexValue);
                break;

            case R.id.tv_9:
                if (hexValue.length() >= 7) {
                    return;
                }
                hexValue = CommonUtils.appendTwoStrings(new StringBuilder(), hexValue, "9");
                hexInputLiveData.setValue(hexValue);
                break;
            case R.id.tv_A:
                if (hexValue.length() >= 7) {
                    return;
                }
                hexValue = CommonUtils.appendTwoStrings(new StringBuilder(), hexValue, "A");
                hexInputLiveData.setValue(hexValue);
                break;
            case R.id.tv_B:
                if (hexValue.length() >= 7) {
                    return;
                }
                hexValue = CommonUtils.appendTwoStrings(new StringBuilder(), hexValue, "B");
                hexInputLiveData.setValue(hexValue);
                break;
            case R.id.tv_C:
                if (hexValue.length() >= 7) {
                    return;
                }
                hexValue = CommonUtils.appendTwoStrings(new StringBuilder(), hexValue, "C");
                hexInputLiveData.setValue(hexValue);
                break;
            case R.id.tv_D:
                if (hexValue.length() >= 7) {
                    return;
                }
                hexValue = CommonUtils.appendTwoStrings(new StringBuilder(), hexValue, "D");
                hexInputLiveData.setValue(hexValue);
                break;

            case R.id.tv_E:
                if (hexValue.length() >= 7) {
                    return;
                }
                hexValue = CommonUtils.appendTwoStrings(new StringBuilder(), hexValue, "E");
                hexInputLiveData.setValue(hexValue);
                break;
            case R.id.tv_F:
                if (hexValue.length() >= 7) {
                    return;
                }
                hexValue = CommonUtils.appendTwoStrings(new StringBuilder(), hexValue, "F");
                hexInputLiveData.setValue(hexValue);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings once the view is gone; unbinder is assigned in
        // setupViews.
        unbinder.unbind();
    }
}
