/*
 * Looks up the recycler list, progress bar and empty-state text of an MBTilesActivity layout,
 * stores them in the activity's fields, and clears those fields again on unbind. A missing id or a
 * view of the wrong type makes the lookup throw while the binding is built, not later when the
 * field is first used.
 */
package com.pelvotix.eddmapspro.mbtiles;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity_ViewBinding;

public class MBTilesActivity_ViewBinding extends BaseActivity_ViewBinding {
  private MBTilesActivity target;

  public MBTilesActivity_ViewBinding(MBTilesActivity target) {
    // Searches the whole window from the decor view, so the activity's content view must already
    // be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  public MBTilesActivity_ViewBinding(MBTilesActivity target, View source) {
    super(target, source);

    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty, "field 'emptyView'", TextView.class);
  }

  @Override
  public void unbind() {
    MBTilesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.progressBar = null;
    target.emptyView = null;

    super.unbind();
  }
}
