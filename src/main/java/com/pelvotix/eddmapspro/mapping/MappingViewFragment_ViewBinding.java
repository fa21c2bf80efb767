/*
 * Binds a mapping fragment's detail views from a given root view and writes nineteen fields into
 * the fragment. The review and contest buttons also get click listeners that call the fragment's
 * handlers. There is no window-based constructor, so the fragment must pass its inflated root.
 * Every lookup is required, so a missing id or a view of the wrong type throws during
 * construction. unbind nulls every field and detaches both listeners, and may run only once.
 */
package com.pelvotix.eddmapspro.mapping;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvotix.eddmapspro.R;

/**
 * Implements Unbinder directly rather than extending a base binding, so unbind has no super call
 * and clears only what this class bound.
 */
public class MappingViewFragment_ViewBinding implements Unbinder {
  private MappingViewFragment target;

  private View view7f090224;

  private View view7f0900ad;

  public MappingViewFragment_ViewBinding(final MappingViewFragment target, View source) {
    this.target = target;

    View view;
    // Each of these casts to the named type, so binding fails at once if a layout gives the id to
    // another kind of view.
    target.objectIdView = Utils.findRequiredViewAsType(source, R.id.object_id, "field 'objectIdView'", TextView.class);
    target.commonNameView = Utils.findRequiredViewAsType(source, R.id.common_name, "field 'commonNameView'", TextView.class);
    target.scientificNameView = Utils.findRequiredViewAsType(source, R.id.scientific_name, "field 'scientificNameView'", TextView.class);
    target.observationDateView = Utils.findRequiredViewAsType(source, R.id.observation_date, "field 'observationDateView'", TextView.class);
    target.reporterView = Utils.findRequiredViewAsType(source, R.id.reporter, "field 'reporterView'", TextView.class);
    target.locationView = Utils.findRequiredViewAsType(source, R.id.location, "field 'locationView'", TextView.class);
    target.notesView = Utils.findRequiredViewAsType(source, R.id.notes, "field 'notesView'", TextView.class);
    target.photosContainerView = Utils.findRequiredViewAsType(source, R.id.photos_container, "field 'photosContainerView'", LinearLayout.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.stat, "field 'status'", TextView.class);
    target.density = Utils.findRequiredViewAsType(source, R.id.density, "field 'density'", TextView.class);
    target.area = Utils.findRequiredViewAsType(source, R.id.area, "field 'area'", TextView.class);
    target.coordinate = Utils.findRequiredViewAsType(source, R.id.coordinate, "field 'coordinate'", TextView.class);
    target.lastRevisitDate = Utils.findRequiredViewAsType(source, R.id.revisit_date, "field 'lastRevisitDate'", TextView.class);
    target.lastRevisitDateLabel = Utils.findRequiredViewAsType(source, R.id.revisit_date_label, "field 'lastRevisitDateLabel'", TextView.class);
    target.reporterLabel = Utils.findRequiredViewAsType(source, R.id.reporter_label, "field 'reporterLabel'", TextView.class);
    // Looked up once and used both as the reviewBtn field and as the click source, with the raw
    // View kept in view7f090224 for unbind.
    view = Utils.findRequiredView(source, R.id.review_btn, "field 'reviewBtn' and method 'onReviewButtonClick'");
    target.reviewBtn = Utils.castView(view, R.id.review_btn, "field 'reviewBtn'", Button.class);
    view7f090224 = view;
    // Debounced, so a fast second tap is dropped before onReviewButtonClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReviewButtonClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.contest_btn, "field 'contestBtn' and method 'onContestButtonClick'");
    target.contestBtn = Utils.castView(view, R.id.contest_btn, "field 'contestBtn'", Button.class);
    view7f0900ad = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContestButtonClick(p0);
      }
    });
    target.reviewStatus = Utils.findRequiredViewAsType(source, R.id.reviewstatus, "field 'reviewStatus'", TextView.class);
    // Bound as a plain View with no cast, so any view type under mapping_view is accepted.
    target.mappingViewContainer = Utils.findRequiredView(source, R.id.mapping_view, "field 'mappingViewContainer'");
  }

  @Override
  public void unbind() {
    MappingViewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a repeat call hits the check above instead of running again.
    this.target = null;

    target.objectIdView = null;
    target.commonNameView = null;
    target.scientificNameView = null;
    target.observationDateView = null;
    target.reporterView = null;
    target.locationView = null;
    target.notesView = null;
    target.photosContainerView = null;
    target.status = null;
    target.density = null;
    target.area = null;
    target.coordinate = null;
    target.lastRevisitDate = null;
    target.lastRevisitDateLabel = null;
    target.reporterLabel = null;
    target.reviewBtn = null;
    target.contestBtn = null;
    target.reviewStatus = null;
    target.mappingViewContainer = null;

    // Fields are nulled first, then the listeners are detached, so the buttons no longer hold a
    // reference to the fragment.
    view7f090224.setOnClickListener(null);
    view7f090224 = null;
    view7f0900ad.setOnClickListener(null);
    view7f0900ad = null;
  }
}
