/*
 * Binds the mapping activity's add button and wires clicks on three views to the activity's
 * handlers: the add button, the eddmaps view and the google_map view. The base binding runs first
 * and binds its own views. The three views are kept in fields only so unbind can detach their
 * listeners, and only addButtonView is written into the activity. unbind reverses this work and
 * may run only once.
 */
package com.pelvotix.eddmapspro.mapping;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity_ViewBinding;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class MappingViewActivity_ViewBinding extends BaseActivity_ViewBinding {
  private MappingViewActivity target;

  private View view7f09005b;

  private View view7f0900f0;

  private View view7f09011b;

  public MappingViewActivity_ViewBinding(MappingViewActivity target) {
    // Searches the whole window's decor view, so the activity's content must already be set or the
    // required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  public MappingViewActivity_ViewBinding(final MappingViewActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.add_button, "field 'addButtonView' and method 'onAddClicked'");
    target.addButtonView = Utils.castView(view, R.id.add_button, "field 'addButtonView'", FloatingActionButton.class);
    view7f09005b = view;
    // Debounced, so a quick repeat tap is dropped before onAddClicked runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.eddmaps, "method 'onEddmapsClicked'");
    view7f0900f0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEddmapsClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.google_map, "method 'onGoogleButtonClicked'");
    view7f09011b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGoogleButtonClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MappingViewActivity target = this.target;
    // A second unbind fails here instead of touching fields that are already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addButtonView = null;

    view7f09005b.setOnClickListener(null);
    view7f09005b = null;
    view7f0900f0.setOnClickListener(null);
    view7f0900f0 = null;
    view7f09011b.setOnClickListener(null);
    view7f09011b = null;

    // Runs last, so the base clears its own bindings after this class's.
    super.unbind();
  }
}
