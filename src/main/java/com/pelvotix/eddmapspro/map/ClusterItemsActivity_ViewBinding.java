/*
 * Binds the activity's RecyclerView from id recycler and sets it back to null on unbind, after
 * which the parent binding is unbound.
 */
package com.pelvotix.eddmapspro.map;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity_ViewBinding;

public class ClusterItemsActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ClusterItemsActivity target;

  public ClusterItemsActivity_ViewBinding(ClusterItemsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ClusterItemsActivity_ViewBinding(ClusterItemsActivity target, View source) {
    super(target, source);

    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ClusterItemsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any later unbind throw at the check above rather than clear the
    // field a second time.
    this.target = null;

    target.recyclerView = null;

    super.unbind();
  }
}
