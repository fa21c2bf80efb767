/*
 * Binds the map screen: text, progress, map container and radio group views into the activity's
 * fields, optional drawer and navigation views, six click handlers, and a list of the three
 * panels. Each clicked view is also kept in a private field, so unbind can detach its listener
 * after clearing the activity's fields. The two radio buttons share one handler that receives the
 * clicked button. The info and add panels are both click targets and members of panelViews.
 */
package com.pelvotix.eddmapspro.map;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity_ViewBinding;
import com.google.android.material.navigation.NavigationView;

public class MainActivity_ViewBinding extends BaseActivity_ViewBinding {
  private MainActivity target;

  private View freeformButton;

  private View verticesButton;

  private View polygonDeleteButton;

  private View polygonDoneButton;

  /**
   * The info panel held here for its listener is the same view that is later placed in panelViews.
   */
  private View mappingInfoPanel;

  private View addPanel;

  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.progressView = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressView'", ProgressBar.class);
    target.zoomLevelView = Utils.findRequiredViewAsType(source, R.id.zoom_level, "field 'zoomLevelView'", TextView.class);
    target.mapContainerView = Utils.findRequiredViewAsType(source, R.id.map_container, "field 'mapContainerView'", MapWrapper.class);
    target.polygonDrawingModeView = Utils.findRequiredViewAsType(source, R.id.polygon_drawing_mode, "field 'polygonDrawingModeView'", RadioGroup.class);
    target.objectIdView = Utils.findRequiredViewAsType(source, R.id.object_id, "field 'objectIdView'", TextView.class);
    target.commonNameView = Utils.findRequiredViewAsType(source, R.id.common_name, "field 'commonNameView'", TextView.class);
    target.scientificNameView = Utils.findRequiredViewAsType(source, R.id.scientific_name, "field 'scientificNameView'", TextView.class);
    // These two lookups are optional, so if the layout lacks drawer_layout or left_nav_view the
    // field is left null rather than throwing. Code reading these fields has to allow for null.
    target.drawerLayout = Utils.findOptionalViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.leftnavView = Utils.findOptionalViewAsType(source, R.id.left_nav_view, "field 'leftnavView'", NavigationView.class);
    view = Utils.findRequiredView(source, R.id.freeform, "method 'onPolygonDrawModeClicked'");
    freeformButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // castParam checks that the clicked view is a RadioButton before passing it on and throws,
        // naming the method, if it is not. The freeform and vertices views must therefore be
        // RadioButtons.
        target.onPolygonDrawModeClicked(Utils.castParam(clicked, "doClick", 0, "onPolygonDrawModeClicked", 0, RadioButton.class));
      }
    });
    // Same handler as freeform; the only difference between the two calls is the RadioButton
    // passed in.
    view = Utils.findRequiredView(source, R.id.vertices, "method 'onPolygonDrawModeClicked'");
    verticesButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPolygonDrawModeClicked(Utils.castParam(clicked, "doClick", 0, "onPolygonDrawModeClicked", 0, RadioButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.polygon_delete, "method 'onPolygonDeleteClicked'");
    polygonDeleteButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPolygonDeleteClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.polygon_done, "method 'onPolygonDoneClicked'");
    polygonDoneButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPolygonDoneClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.mapping_info_panel, "method 'onInfoPanelClicked'");
    mappingInfoPanel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onInfoPanelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_panel, "method 'onAddPanelClicked'");
    addPanel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAddPanelClicked();
      }
    });
    // listFilteringNull builds the list in the order mapping_info_panel, add_panel, polygon_panel
    // and leaves out nulls. Each lookup here is required and throws when its view is missing, so
    // the list always has three entries.
    target.panelViews = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.mapping_info_panel, "field 'panelViews'", ViewGroup.class),
        Utils.findRequiredViewAsType(source, R.id.add_panel, "field 'panelViews'", ViewGroup.class), 
        Utils.findRequiredViewAsType(source, R.id.polygon_panel, "field 'panelViews'", ViewGroup.class));
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressView = null;
    target.zoomLevelView = null;
    target.mapContainerView = null;
    target.polygonDrawingModeView = null;
    target.objectIdView = null;
    target.commonNameView = null;
    target.scientificNameView = null;
    // drawerLayout and leftnavView are cleared whether or not they were found.
    target.drawerLayout = null;
    target.leftnavView = null;
    target.panelViews = null;

    // Each stored view has its listener removed before its reference is dropped, so after unbind
    // no click reaches the activity.
    freeformButton.setOnClickListener(null);
    freeformButton = null;
    verticesButton.setOnClickListener(null);
    verticesButton = null;
    polygonDeleteButton.setOnClickListener(null);
    polygonDeleteButton = null;
    polygonDoneButton.setOnClickListener(null);
    polygonDoneButton = null;
    mappingInfoPanel.setOnClickListener(null);
    mappingInfoPanel = null;
    addPanel.setOnClickListener(null);
    addPanel = null;

    // The parent unbind runs last, after this class has cleared its own fields and listeners.
    super.unbind();
  }
}
