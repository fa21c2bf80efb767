/*
 * Binds a MultipleSpeciesPickerActivity's empty-state text, species list and select-all checkbox,
 * and routes taps on the checkbox to the activity's onSelectAllClicked. The tapped view is kept in
 * selectAllClickView so unbind can still detach the listener after the activity's own selectAll
 * field has been nulled.
 */
package com.pelvotix.eddmapspro.multiplespeciespicker;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity_ViewBinding;

public class MultipleSpeciesPickerActivity_ViewBinding extends BaseActivity_ViewBinding {
  private MultipleSpeciesPickerActivity target;

  private View selectAllClickView;

  public MultipleSpeciesPickerActivity_ViewBinding(MultipleSpeciesPickerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MultipleSpeciesPickerActivity_ViewBinding(final MultipleSpeciesPickerActivity target, View source) {
    super(target, source);

    this.target = target;

    target.empty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'empty'", TextView.class);
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    View view;
    // One lookup serves both the field and the click handler, so the same view object is cast to
    // CheckedTextView and also receives the listener.
    view = Utils.findRequiredView(source, R.id.select_all, "field 'selectAll' and method 'onSelectAllClicked'");
    target.selectAll = Utils.castView(view, R.id.select_all, "field 'selectAll'", CheckedTextView.class);
    selectAllClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // castParam casts the tapped view to CheckedTextView and throws if it is another type; the
        // debouncing listener drops repeat taps that arrive before it re-enables itself.
        target.onSelectAllClicked(Utils.castParam(clicked, "doClick", 0, "onSelectAllClicked", 0, CheckedTextView.class));
      }
    });
  }

  @Override
  public void unbind() {
    MultipleSpeciesPickerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.empty = null;
    target.list = null;
    target.selectAll = null;

    selectAllClickView.setOnClickListener(null);
    selectAllClickView = null;

    super.unbind();
  }
}
