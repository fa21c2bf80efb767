/*
 * Binds a SiteMonitoringActivity's main form layout and title, and makes the save button call
 * onSave with the tapped view. unbind clears both fields, detaches the save listener through the
 * kept view, and then lets the base binding finish.
 */
package com.pelvotix.eddmapspro.oneform;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity_ViewBinding;

public class SiteMonitoringActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SiteMonitoringActivity target;

  private View saveButtonClickView;

  public SiteMonitoringActivity_ViewBinding(SiteMonitoringActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SiteMonitoringActivity_ViewBinding(final SiteMonitoringActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.oneform_view, "field 'mainLayout'", LinearLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    View view;
    // Save has no field on the activity, so saveButtonClickView is the only reference that lets
    // unbind remove its listener.
    view = Utils.findRequiredView(source, R.id.save_button, "method 'onSave'");
    saveButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSave(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    SiteMonitoringActivity target = this.target;
    // Throwing on a repeated unbind keeps the code below from calling setOnClickListener on a view
    // reference that is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainLayout = null;
    target.title = null;

    saveButtonClickView.setOnClickListener(null);
    saveButtonClickView = null;

    super.unbind();
  }
}
