/*
 * Binds every view of the color picker dialog layout into the dialog's fields and sends each
 * clickable one to the dialog's single onViewClicked handler, using ButterKnife's Unbinder
 * pattern. The constructor does all lookups against the given source view. It also keeps a second
 * reference to each clickable view in this object, and at the end it loads the default palette
 * strings from resources. unbind is the only teardown and must run once. After it, the dialog's
 * view fields are null and no bound view still has a listener that points at the dialog.
 */
package com.prirara.retouch.ui.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prirara.retouch.view.ColorPicker;
import com.touchretouch.remove.photoretouch.retouch.R;

/**
 * Between construction and unbind this object does nothing; it only holds the references that
 * teardown needs.
 */
public class ColorPickerDialog_ViewBinding implements Unbinder {
  /**
   * The dialog being bound. It is set in the constructor and cleared by unbind, which takes a null
   * value to mean the binding was already cleared.
   */
  public ColorPickerDialog target;

  /**
   * Kept apart from the dialog's typed fields so that unbind can still reach the view and remove
   * its listener after those fields are nulled. Every other View field below follows the same
   * rule.
   */
  public View btnOkView;

  public View closeView;

  public View tvColorValueView;

  public View ivDeleteView;

  public View tv1View;

  public View tv2View;

  public View tv3View;

  public View tv4View;

  public View tv5View;

  public View tv6View;

  public View tv7View;

  public View tv8View;

  public View tv9View;

  public View tv0View;

  public View tvAView;

  public View tvBView;

  public View tvCView;

  public View tvDView;

  public View tvEView;

  public View tvFView;

  public View cancelView;

  public View okView;

  /**
   * The layout's root container is clickable too, so a tap that no child view consumes reaches
   * onViewClicked with the root as its argument.
   */
  public View rootView;

  /**
   * findRequiredView throws an IllegalStateException, quoting the description string, when an id
   * is absent. castView throws when the view is not of the requested class. As a result, a layout
   * change that drops or retypes one of these ids fails here at bind time rather than later
   * through a null field.
   */
  public ColorPickerDialog_ViewBinding(ColorPickerDialog target, View source) {
    this.target = target;

    // A view without a click binding goes through findRequiredViewAsType, which does the lookup
    // and the cast in one step and stores nothing in this object.
    target.colorPicker = Utils.findRequiredViewAsType(source, R.id.colorpicker, "field 'colorPicker'", ColorPicker.class);
    View view;
    // The same local is reused for each clickable view in turn, so each view must be copied into
    // its own field before the next lookup overwrites the local.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'onViewClicked'");
    target.btnOk = Utils.castView(view, R.id.btn_ok, "field 'btnOk'", AppCompatButton.class);
    btnOkView = view;
    // ButterKnife's debouncing listener ignores a second click on any debounced view that arrives
    // before the main thread runs its re-enable step, so a rapid double tap gives one
    // onViewClicked call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The anonymous listener reads the constructor's target parameter, not this.target.
        // Nulling the field in unbind would therefore not stop clicks on its own, which is why
        // unbind also removes each listener.
        target.onViewClicked(v);
      }
    });
    target.mRvColor = Utils.findRequiredViewAsType(source, R.id.rv_color, "field 'mRvColor'", RecyclerView.class);
    target.mCurrentColor = Utils.findRequiredViewAsType(source, R.id.iv_currentColor, "field 'mCurrentColor'", AppCompatImageView.class);
    view = Utils.findRequiredView(source, R.id.close, "field 'mClose' and method 'onViewClicked'");
    target.mClose = Utils.castView(view, R.id.close, "field 'mClose'", AppCompatImageView.class);
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Every handler passes the clicked view to the same onViewClicked, so the dialog can tell
    // these sources apart only by the view it receives.
    view = Utils.findRequiredView(source, R.id.tv_color_value, "field 'tvColorValue' and method 'onViewClicked'");
    target.tvColorValue = Utils.castView(view, R.id.tv_color_value, "field 'tvColorValue'", AppCompatTextView.class);
    tvColorValueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvInputColorValue = Utils.findRequiredViewAsType(source, R.id.tv_input_color_value, "field 'tvInputColorValue'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.iv_delete, "field 'ivDelete' and method 'onViewClicked'");
    target.ivDelete = Utils.castView(view, R.id.iv_delete, "field 'ivDelete'", AppCompatImageView.class);
    ivDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Sixteen keys, tv0 to tv9 and tvA to tvF, are bound the same way: each is an AppCompatButton
    // whose clicks go to the shared handler.
    view = Utils.findRequiredView(source, R.id.tv_1, "field 'tv1' and method 'onViewClicked'");
    target.tv1 = Utils.castView(view, R.id.tv_1, "field 'tv1'", AppCompatButton.class);
    tv1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_2, "field 'tv2' and method 'onViewClicked'");
    target.tv2 = Utils.castView(view, R.id.tv_2, "field 'tv2'", AppCompatButton.class);
    tv2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_3, "field 'tv3' and method 'onViewClicked'");
    target.tv3 = Utils.castView(view, R.id.tv_3, "field 'tv3'", AppCompatButton.class);
    tv3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_4, "field 'tv4' and method 'onViewClicked'");
    target.tv4 = Utils.castView(view, R.id.tv_4, "field 'tv4'", AppCompatButton.class);
    tv4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_5, "field 'tv5' and method 'onViewClicked'");
    target.tv5 = Utils.castView(view, R.id.tv_5, "field 'tv5'", AppCompatButton.class);
    tv5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_6, "field 'tv6' and method 'onViewClicked'");
    target.tv6 = Utils.castView(view, R.id.tv_6, "field 'tv6'", AppCompatButton.class);
    tv6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_7, "field 'tv7' and method 'onViewClicked'");
    target.tv7 = Utils.castView(view, R.id.tv_7, "field 'tv7'", AppCompatButton.class);
    tv7View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_8, "field 'tv8' and method 'onViewClicked'");
    target.tv8 = Utils.castView(view, R.id.tv_8, "field 'tv8'", AppCompatButton.class);
    tv8View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_9, "field 'tv9' and method 'onViewClicked'");
    target.tv9 = Utils.castView(view, R.id.tv_9, "field 'tv9'", AppCompatButton.class);
    tv9View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_0, "field 'tv0' and method 'onViewClicked'");
    target.tv0 = Utils.castView(view, R.id.tv_0, "field 'tv0'", AppCompatButton.class);
    tv0View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_A, "field 'tvA' and method 'onViewClicked'");
    target.tvA = Utils.castView(view, R.id.tv_A, "field 'tvA'", AppCompatButton.class);
    tvAView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_B, "field 'tvB' and method 'onViewClicked'");
    target.tvB = Utils.castView(view, R.id.tv_B, "field 'tvB'", AppCompatButton.class);
    tvBView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_C, "field 'tvC' and method 'onViewClicked'");
    target.tvC = Utils.castView(view, R.id.tv_C, "field 'tvC'", AppCompatButton.class);
    tvCView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_D, "field 'tvD' and method 'onViewClicked'");
    target.tvD = Utils.castView(view, R.id.tv_D, "field 'tvD'", AppCompatButton.class);
    tvDView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_E, "field 'tvE' and method 'onViewClicked'");
    target.tvE = Utils.castView(view, R.id.tv_E, "field 'tvE'", AppCompatButton.class);
    tvEView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_F, "field 'tvF' and method 'onViewClicked'");
    target.tvF = Utils.castView(view, R.id.tv_F, "field 'tvF'", AppCompatButton.class);
    tvFView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // These two are cast to AppCompatTextView rather than a button class, so the layout must
    // declare a view of that type or a subclass under each of these ids.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'tvCancel' and method 'onViewClicked'");
    target.tvCancel = Utils.castView(view, R.id.btn_cancel, "field 'tvCancel'", AppCompatTextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_ok, "field 'tvOk' and method 'onViewClicked'");
    target.tvOk = Utils.castView(view, R.id.tv_ok, "field 'tvOk'", AppCompatTextView.class);
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // clInput gets no listener; of the two constraint layouts, only the root one is clickable.
    target.clInput = Utils.findRequiredViewAsType(source, R.id.cl_input_color_value, "field 'clInput'", ConstraintLayout.class);
    // The root id comes from a different module's R class than the other ids, so the dialog's
    // layout must contain a view with that module's cl_root id.
    view = Utils.findRequiredView(source, com.sysalor.editor.R.id.cl_root, "field 'clRoot' and method 'onViewClicked'");
    target.clRoot = Utils.castView(view, com.sysalor.editor.R.id.cl_root, "field 'clRoot'", ConstraintLayout.class);
    rootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.ivColorPreview = Utils.findRequiredViewAsType(source, R.id.iv_color_preview, "field 'ivColorPreview'", AppCompatImageView.class);

    // The palette is read through the source view's context, so the string array resolves against
    // that view's resources and configuration. It holds plain strings, not a view, and unbind
    // leaves it on the dialog.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.defaultPalettes = res.getStringArray(com.sysalor.common.R.array.default_palette);
  }

  /**
   * Teardown runs in three steps: mark the binding cleared, null the dialog's view fields, then
   * remove the listener from each stored clickable view and drop the reference.
   */
  @Override
  public void unbind() {
    ColorPickerDialog target = this.target;
    // A second call finds target already null and throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared before any other step, so even if a later step throws, a retry still
    // reports the binding as cleared.
    this.target = null;

    // Every bound view field of the target is cleared here, so none keeps its view reference after
    // unbind.
    target.colorPicker = null;
    target.btnOk = null;
    target.mRvColor = null;
    target.mCurrentColor = null;
    target.mClose = null;
    target.tvColorValue = null;
    target.tvInputColorValue = null;
    target.ivDelete = null;
    target.tv1 = null;
    target.tv2 = null;
    target.tv3 = null;
    target.tv4 = null;
    target.tv5 = null;
    target.tv6 = null;
    target.tv7 = null;
    target.tv8 = null;
    target.tv9 = null;
    target.tv0 = null;
    target.tvA = null;
    target.tvB = null;
    target.tvC = null;
    target.tvD = null;
    target.tvE = null;
    target.tvF = null;
    target.tvCancel = null;
    target.tvOk = null;
    target.clInput = null;
    target.clRoot = null;
    target.ivColorPreview = null;

    // Removing the listener cuts the link from the view, which may outlive the dialog's fields,
    // back to the dialog captured inside the anonymous listener.
    btnOkView.setOnClickListener(null);
    btnOkView = null;
    closeView.setOnClickListener(null);
    closeView = null;
    tvColorValueView.setOnClickListener(null);
    tvColorValueView = null;
    ivDeleteView.setOnClickListener(null);
    ivDeleteView = null;
    tv1View.setOnClickListener(null);
    tv1View = null;
    tv2View.setOnClickListener(null);
    tv2View = null;
    tv3View.setOnClickListener(null);
    tv3View = null;
    tv4View.setOnClickListener(null);
    tv4View = null;
    tv5View.setOnClickListener(null);
    tv5View = null;
    tv6View.setOnClickListener(null);
    tv6View = null;
    tv7View.setOnClickListener(null);
    tv7View = null;
    tv8View.setOnClickListener(null);
    tv8View = null;
    tv9View.setOnClickListener(null);
    tv9View = null;
    tv0View.setOnClickListener(null);
    tv0View = null;
    tvAView.setOnClickListener(null);
    tvAView = null;
    tvBView.setOnClickListener(null);
    tvBView = null;
    tvCView.setOnClickListener(null);
    tvCView = null;
    tvDView.setOnClickListener(null);
    tvDView = null;
    tvEView.setOnClickListener(null);
    tvEView = null;
    tvFView.setOnClickListener(null);
    tvFView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    okView.setOnClickListener(null);
    okView = null;
    // rootView is the last stored reference. After this line the object holds neither the dialog
    // nor any view.
    rootView.setOnClickListener(null);
    rootView = null;
  }
}
