/*
 * Binds a location-editing activity's map container, coordinate readout and two radio groups, and
 * routes seven buttons to it: two radio buttons pick the shape mode, two pick how a polygon is
 * drawn, and three finish or delete. The constructor keeps each clicked view in a field so unbind
 * can detach exactly the listeners it attached; unbind then nulls the activity's fields and
 * finally hands over to the parent binding. Calling unbind twice throws.
 */
package com.pelvotix.eddmapspro.mapping;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity_ViewBinding;
import com.pelvotix.eddmapspro.map.MapWrapper;

public class LocationEditActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Non-null from construction until unbind; null afterwards marks the binding as released.
   */
  private LocationEditActivity target;

  /**
   * Views kept only so unbind can remove their click listeners.
   */
  private View pointClick;
  private View polygonClick;
  private View freeformClick;
  private View verticesClick;
  private View pointDoneClick;
  private View polygonDeleteClick;
  private View polygonDoneClick;

  /**
   * Searches the whole window's decor view, so the activity's content must already be set.
   */
  public LocationEditActivity_ViewBinding(LocationEditActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LocationEditActivity_ViewBinding(final LocationEditActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mapContainerView = Utils.findRequiredViewAsType(source, R.id.map_container, "field 'mapContainerView'", MapWrapper.class);
    target.latLngDisplayView = Utils.findRequiredViewAsType(source, R.id.latlng_display, "field 'latLngDisplayView'", TextView.class);
    target.shapeModeView = Utils.findRequiredViewAsType(source, R.id.shape_mode, "field 'shapeModeView'", RadioGroup.class);
    target.polygonDrawingModeView = Utils.findRequiredViewAsType(source, R.id.polygon_drawing_mode, "field 'polygonDrawingModeView'", RadioGroup.class);
    View view;
    view = Utils.findRequiredView(source, R.id.point, "method 'onShapeModeClicked'");
    pointClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam checks that the clicked view is a RadioButton and throws with a message naming
        // both methods if not; point and polygon share one handler, which tells them apart by the
        // button it receives.
        target.onShapeModeClicked(Utils.castParam(p0, "doClick", 0, "onShapeModeClicked", 0, RadioButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.polygon, "method 'onShapeModeClicked'");
    polygonClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShapeModeClicked(Utils.castParam(p0, "doClick", 0, "onShapeModeClicked", 0, RadioButton.class));
      }
    });
    // Freeform and vertices share one handler in the same way as the two shape buttons.
    view = Utils.findRequiredView(source, R.id.freeform, "method 'onPolygonDrawModeClicked'");
    freeformClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPolygonDrawModeClicked(Utils.castParam(p0, "doClick", 0, "onPolygonDrawModeClicked", 0, RadioButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.vertices, "method 'onPolygonDrawModeClicked'");
    verticesClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPolygonDrawModeClicked(Utils.castParam(p0, "doClick", 0, "onPolygonDrawModeClicked", 0, RadioButton.class));
      }
    });
    // The done and delete handlers take no argument, so the clicked view is not passed on.
    view = Utils.findRequiredView(source, R.id.point_done, "method 'onPointDoneClicked'");
    pointDoneClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPointDoneClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.polygon_delete, "method 'onPolygonDeleteClicked'");
    polygonDeleteClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPolygonDeleteClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.polygon_done, "method 'onPolygonDoneClicked'");
    polygonDoneClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPolygonDoneClicked();
      }
    });
    // Collects the coordinate readout and the polygon button bar into one list; since
    // findRequiredView throws instead of returning null, the filtering keeps both, and the latlng
    // view ends up bound both here and as latLngDisplayView.
    target.panelViews = Utils.listFilteringNull(
        Utils.findRequiredView(source, R.id.latlng_display, "field 'panelViews'"), 
        Utils.findRequiredView(source, R.id.polygon_buttons, "field 'panelViews'"));
  }

  @Override
  public void unbind() {
    LocationEditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapContainerView = null;
    target.latLngDisplayView = null;
    target.shapeModeView = null;
    target.polygonDrawingModeView = null;
    target.panelViews = null;

    // Removing each listener stops the views from holding the anonymous listeners, and through
    // them the activity.
    pointClick.setOnClickListener(null);
    pointClick = null;
    polygonClick.setOnClickListener(null);
    polygonClick = null;
    freeformClick.setOnClickListener(null);
    freeformClick = null;
    verticesClick.setOnClickListener(null);
    verticesClick = null;
    pointDoneClick.setOnClickListener(null);
    pointDoneClick = null;
    polygonDeleteClick.setOnClickListener(null);
    polygonDeleteClick = null;
    polygonDoneClick.setOnClickListener(null);
    polygonDoneClick = null;

    // Parent bindings are released last, reversing the constructor's order.
    super.unbind();
  }
}
