/*
 * Binds a RevisitsFragment's recycler list and empty-state text from the given root view and nulls
 * both on unbind.
 */
package com.pelvotix.eddmapspro.revisit;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvotix.eddmapspro.R;

public class RevisitsFragment_ViewBinding implements Unbinder {
  private RevisitsFragment target;

  public RevisitsFragment_ViewBinding(RevisitsFragment target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'listView'", RecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty, "field 'emptyView'", TextView.class);
  }

  @Override
  public void unbind() {
    RevisitsFragment target = this.target;
    // A second unbind throws here, because target is set to null before the fields are cleared and
    // the check sees it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.emptyView = null;
  }
}
