/*
 * Fills a MonitoringZonesActivity's list, empty-state text and progress bar from its layout and
 * releases them on unbind. The shared base binding runs first in the constructor and last in
 * unbind.
 */
package com.pelvotix.eddmapspro.monitoring;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity_ViewBinding;

public class MonitoringZonesActivity_ViewBinding extends BaseActivity_ViewBinding {
  private MonitoringZonesActivity target;

  public MonitoringZonesActivity_ViewBinding(MonitoringZonesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MonitoringZonesActivity_ViewBinding(MonitoringZonesActivity target, View source) {
    super(target, source);

    this.target = target;

    // The list is found under R.id.list here, not R.id.recycler as in the tiles screen.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty, "field 'emptyView'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    MonitoringZonesActivity target = this.target;
    // A second unbind call fails here, before any field is touched, because the first call already
    // set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.emptyView = null;
    target.progress = null;

    super.unbind();
  }
}
