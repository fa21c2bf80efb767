/*
 * Binds UploadQueueFragment's list and empty-state views from its layout by id and releases them
 * on unbind, which can succeed only once.
 */
package com.pelvotix.eddmapspro.upload;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvotix.eddmapspro.R;

public class UploadQueueFragment_ViewBinding implements Unbinder {
  private UploadQueueFragment target;

  public UploadQueueFragment_ViewBinding(UploadQueueFragment target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'listView'", RecyclerView.class);
    // Looked up as a plain View with no type cast, so any widget type placed at R.id.empty fits
    // this field.
    target.emptyView = Utils.findRequiredView(source, R.id.empty, "field 'emptyView'");
  }

  @Override
  public void unbind() {
    UploadQueueFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.emptyView = null;
  }
}
