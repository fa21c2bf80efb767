/*
 * Binds an ImagesModule's photo container and wires the add-photo button to onAddPhotoClicked,
 * passing the tapped view along. It implements Unbinder directly with no base binding, so there is
 * no window-based constructor and the caller must supply the root view.
 */
package com.pelvotix.eddmapspro.oneform;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvotix.eddmapspro.R;

public class ImagesModule_ViewBinding implements Unbinder {
  private ImagesModule target;

  private View addPhotoClickView;

  public ImagesModule_ViewBinding(final ImagesModule target, View source) {
    this.target = target;

    View view;
    target.photosContainerView = Utils.findRequiredViewAsType(source, R.id.photos_container, "field 'photosContainerView'", LinearLayout.class);
    // The add-photo button is found only to attach its listener; no field on the module holds it.
    view = Utils.findRequiredView(source, R.id.add_photo, "method 'onAddPhotoClicked'");
    addPhotoClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAddPhotoClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    ImagesModule target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.photosContainerView = null;

    addPhotoClickView.setOnClickListener(null);
    addPhotoClickView = null;
  }
}
