/*
 * Binds the subject picker's list, empty-state text and progress bar into the activity after the
 * base binding, with no listeners. unbind nulls the three fields before the base clears its own.
 */
package com.pelvotix.eddmapspro.mapping;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity_ViewBinding;

public class SubjectPickerActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SubjectPickerActivity target;

  public SubjectPickerActivity_ViewBinding(SubjectPickerActivity target) {
    // Looks in the window's decor view, so the content must be set first.
    this(target, target.getWindow().getDecorView());
  }

  public SubjectPickerActivity_ViewBinding(SubjectPickerActivity target, View source) {
    super(target, source);

    this.target = target;

    // Typed as RecyclerView, so a different view under recycler fails during binding.
    target.listView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'listView'", RecyclerView.class);
    target.empty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'empty'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    SubjectPickerActivity target = this.target;
    // A second call throws here instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.empty = null;
    target.progress = null;

    super.unbind();
  }
}
