/*
 * Connects a map-packages fragment to its inflated layout: the constructor looks up the recycler,
 * empty and progress views by id and stores them in the fragment's fields, and unbind clears those
 * fields again. Each binding can be unbound once; a second call throws.
 */
package com.pelvotix.eddmapspro.mapmanager;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvotix.eddmapspro.R;

public class MapPackagesFragment_ViewBinding implements Unbinder {
  private MapPackagesFragment target;

  /**
   * Each lookup throws if its id is absent from source, so source must already hold the inflated
   * layout.
   */
  public MapPackagesFragment_ViewBinding(MapPackagesFragment target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'listView'", RecyclerView.class);
    target.emptyView = Utils.findRequiredView(source, R.id.empty, "field 'emptyView'");
    target.progressView = Utils.findRequiredView(source, R.id.progress, "field 'progressView'");
  }

  @Override
  public void unbind() {
    MapPackagesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.emptyView = null;
    target.progressView = null;
  }
}
