/*
 * Looks up the ImageView with id image in the activity's view tree, stores it in the activity's
 * imageView field, and sets that field back to null on unbind before the parent binding is
 * released.
 */
package com.pelvotix.eddmapspro.images;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity_ViewBinding;

public class PhotoViewActivity_ViewBinding extends BaseActivity_ViewBinding {
  private PhotoViewActivity target;

  /**
   * With no source view given, the window's decor view is the search root, so the activity's
   * layout must already be set before this runs.
   */
  public PhotoViewActivity_ViewBinding(PhotoViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PhotoViewActivity_ViewBinding(PhotoViewActivity target, View source) {
    super(target, source);

    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    PhotoViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;

    super.unbind();
  }
}
