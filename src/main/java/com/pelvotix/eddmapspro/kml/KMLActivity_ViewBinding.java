/*
 * Binds three views of the activity into its fields: a RecyclerView from recycler, a ProgressBar
 * from progress and a TextView from empty. Unbind nulls all three before releasing the parent
 * binding.
 */
package com.pelvotix.eddmapspro.kml;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity_ViewBinding;

public class KMLActivity_ViewBinding extends BaseActivity_ViewBinding {
  private KMLActivity target;

  public KMLActivity_ViewBinding(KMLActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public KMLActivity_ViewBinding(KMLActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has a different type, so the
    // layout must hold all three ids with matching view types.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty, "field 'emptyView'", TextView.class);
  }

  @Override
  public void unbind() {
    KMLActivity target = this.target;
    // A second unbind finds target already null and throws here, so each binding can be unbound
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.progressBar = null;
    target.emptyView = null;

    super.unbind();
  }
}
