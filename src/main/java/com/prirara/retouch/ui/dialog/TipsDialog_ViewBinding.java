/*
 * Binds TipsDialog's message view and its two clickable text views, and sends taps on either
 * clickable view to the dialog's onViewClicked through a debouncing listener. ButterKnife.bind in
 * TipsDialog.setupViews returns this object as the Unbinder that onDestroyView later calls. unbind
 * nulls the three fields, removes both listeners, and throws if it runs a second time.
 */
package com.prirara.retouch.ui.dialog;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sysalor.component.R;

public class TipsDialog_ViewBinding implements Unbinder {
  public TipsDialog target;

  public View cancelView;

  public View sureView;

  /**
   * The content id comes from the component module's R class and the two button ids from the
   * editor module's, so the layout must contain all three ids or findRequiredView throws.
   */
  public TipsDialog_ViewBinding(TipsDialog target, View source) {
    this.target = target;

    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", AppCompatTextView.class);
    View view;
    view = Utils.findRequiredView(source, com.sysalor.editor.R.id.tv_cancel, "field 'tvCancel' and method 'onViewClicked'");
    target.tvCancel = Utils.castView(view, com.sysalor.editor.R.id.tv_cancel, "field 'tvCancel'", AppCompatTextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, com.sysalor.editor.R.id.tv_sure, "field 'tvSure' and method 'onViewClicked'");
    target.tvSure = Utils.castView(view, com.sysalor.editor.R.id.tv_sure, "field 'tvSure'", AppCompatTextView.class);
    sureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    TipsDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvContent = null;
    target.tvCancel = null;
    target.tvSure = null;

    // The listeners reach the dialog through the constructor parameter they captured, so they are
    // removed here; clearing the fields alone would not stop them.
    cancelView.setOnClickListener(null);
    cancelView = null;
    sureView.setOnClickListener(null);
    sureView = null;
  }
}
