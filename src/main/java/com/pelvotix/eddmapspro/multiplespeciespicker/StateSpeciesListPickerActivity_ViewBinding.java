/*
 * Binds the single expandable list of a StateSpeciesListPickerActivity and nulls it on unbind,
 * after which the base binding's unbind runs.
 */
package com.pelvotix.eddmapspro.multiplespeciespicker;

import android.view.View;
import android.widget.ExpandableListView;

import butterknife.internal.Utils;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity_ViewBinding;

public class StateSpeciesListPickerActivity_ViewBinding extends BaseActivity_ViewBinding {
  private StateSpeciesListPickerActivity target;

  public StateSpeciesListPickerActivity_ViewBinding(StateSpeciesListPickerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public StateSpeciesListPickerActivity_ViewBinding(StateSpeciesListPickerActivity target,
      View source) {
    super(target, source);

    this.target = target;

    // Throws if the layout lacks R.id.expandableListView or if that view is not an
    // ExpandableListView, so a renamed id fails at bind time.
    target.listView = Utils.findRequiredViewAsType(source, R.id.expandableListView, "field 'listView'", ExpandableListView.class);
  }

  @Override
  public void unbind() {
    StateSpeciesListPickerActivity target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;

    super.unbind();
  }
}
