/*
 * Fills a RevisitViewFragment's read-only display fields, five text views and a photo container,
 * from the fragment's view and nulls them on unbind. No listeners are attached, so unbind has
 * nothing to detach, and there is no base binding to hand off to.
 */
package com.pelvotix.eddmapspro.revisit;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvotix.eddmapspro.R;

public class RevisitViewFragment_ViewBinding implements Unbinder {
  private RevisitViewFragment target;

  /**
   * Needs the root view passed in; if any id is missing, the lookup throws and the fields after it
   * stay unset.
   */
  public RevisitViewFragment_ViewBinding(RevisitViewFragment target, View source) {
    this.target = target;

    target.objectIdView = Utils.findRequiredViewAsType(source, R.id.object_id, "field 'objectIdView'", TextView.class);
    // visit_type is a plain TextView here, unlike the Spinner bound under the same id on the
    // revisit form.
    target.visitTypeView = Utils.findRequiredViewAsType(source, R.id.visit_type, "field 'visitTypeView'", TextView.class);
    target.revisitDateView = Utils.findRequiredViewAsType(source, R.id.revisit_date, "field 'revisitDateView'", TextView.class);
    target.reporterView = Utils.findRequiredViewAsType(source, R.id.reporter, "field 'reporterView'", TextView.class);
    target.notesView = Utils.findRequiredViewAsType(source, R.id.notes, "field 'notesView'", TextView.class);
    target.photosContainerView = Utils.findRequiredViewAsType(source, R.id.photos_container, "field 'photosContainerView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    RevisitViewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.objectIdView = null;
    target.visitTypeView = null;
    target.revisitDateView = null;
    target.reporterView = null;
    target.notesView = null;
    target.photosContainerView = null;
  }
}
