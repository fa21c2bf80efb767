/*
 * Binds a StateSpeciesPickerActivity's empty-state text, list and select-all checkbox the same way
 * the multiple-species picker does, and sends checkbox taps to onSelectAllClicked. Only the
 * checkbox carries a listener, so it is the only view kept beyond the activity's fields.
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

public class StateSpeciesPickerActivity_ViewBinding extends BaseActivity_ViewBinding {
  private StateSpeciesPickerActivity target;

  private View selectAllClickView;

  public StateSpeciesPickerActivity_ViewBinding(StateSpeciesPickerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public StateSpeciesPickerActivity_ViewBinding(final StateSpeciesPickerActivity target,
      View source) {
    super(target, source);

    this.target = target;

    target.empty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'empty'", TextView.class);
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    View view;
    // The description string names both the field and the method, so the error for a missing
    // select_all view reports both uses.
    view = Utils.findRequiredView(source, R.id.select_all, "field 'selectAll' and method 'onSelectAllClicked'");
    target.selectAll = Utils.castView(view, R.id.select_all, "field 'selectAll'", CheckedTextView.class);
    selectAllClickView = view;
    // Debounced: a second tap that arrives before the listener re-enables itself is ignored.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSelectAllClicked(Utils.castParam(clicked, "doClick", 0, "onSelectAllClicked", 0, CheckedTextView.class));
      }
    });
  }

  @Override
  public void unbind() {
    StateSpeciesPickerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.empty = null;
    target.list = null;
    target.selectAll = null;

    // The listener is detached through the saved view because target.selectAll has already been
    // cleared above.
    selectAllClickView.setOnClickListener(null);
    selectAllClickView = null;

    super.unbind();
  }
}
