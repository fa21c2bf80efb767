/*
 * Binds a contest form activity to its layout: the object id text, the reason input, and a save
 * button whose debounced click calls onSaveClick with the clicked view. The parent binding's
 * constructor runs first and its unbind runs last, so this class's work sits inside the parent's.
 */
package com.pelvotix.eddmapspro.mapping;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity_ViewBinding;

public class ContestFormActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ContestFormActivity target;

  private View saveClick;

  /**
   * Searches the window's decor view, so the activity's content must be set before this runs or
   * the required lookups throw.
   */
  public ContestFormActivity_ViewBinding(ContestFormActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ContestFormActivity_ViewBinding(final ContestFormActivity target, View source) {
    super(target, source);

    this.target = target;

    target.objectId = Utils.findRequiredViewAsType(source, R.id.object_id, "field 'objectId'", TextView.class);
    target.contestReason = Utils.findRequiredViewAsType(source, R.id.contest_reason, "field 'contestReason'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.save_button, "method 'onSaveClick'");
    saveClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ContestFormActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.objectId = null;
    target.contestReason = null;

    // Detaching the listener drops the button's hold on the anonymous class, which captures the
    // activity.
    saveClick.setOnClickListener(null);
    saveClick = null;

    super.unbind();
  }
}
