/*
 * Connects a RevisitFormActivity to its form layout. It stores ten views in the activity's fields
 * and routes user input to the activity's handlers: taps on the object id, date, location,
 * add-photo and save controls, spinner selections of visit type, and edits to notes, treatment
 * comments and amount. Every view that gets a listener is also kept in a field here, and each text
 * watcher is kept alongside its view. That lets unbind detach exactly those listeners after the
 * activity's fields are nulled, and unbind may run only once.
 */
package com.pelvotix.eddmapspro.revisit;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity_ViewBinding;

import info.hoang8f.android.segmented.SegmentedGroup;

public class RevisitFormActivity_ViewBinding extends BaseActivity_ViewBinding {
  private RevisitFormActivity target;

  /**
   * Views that carry a listener, held so unbind can reach them without relying on the activity's
   * fields.
   */
  private View objectIdClickView;
  private View visitTypeSelectView;
  private View revisitDateClickView;
  private View notesEditView;
  /**
   * Watchers are kept because removeTextChangedListener needs the same instance that was added; a
   * new watcher would not match.
   */
  private TextWatcher notesTextWatcher;
  private View treatmentCommentsEditView;
  private TextWatcher treatmentCommentsTextWatcher;
  private View amountEditView;
  private TextWatcher amountTextWatcher;
  private View locationClickView;
  private View addPhotoClickView;
  private View saveButtonClickView;

  public RevisitFormActivity_ViewBinding(RevisitFormActivity target) {
    // Uses the decor view as the search root, so setContentView must have run before this
    // constructor.
    this(target, target.getWindow().getDecorView());
  }

  public RevisitFormActivity_ViewBinding(final RevisitFormActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The local view is reused for each lookup below; once the next lookup replaces it, only the
    // per-view fields keep a reference.
    view = Utils.findRequiredView(source, R.id.object_id, "field 'objectIdView' and method 'onObjectIdClicked'");
    target.objectIdView = Utils.castView(view, R.id.object_id, "field 'objectIdView'", TextView.class);
    objectIdClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // The handler takes no arguments, so the tapped view is dropped here.
        target.onObjectIdClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.visit_type, "field 'visitTypeView' and method 'onVisitTypeSelected'");
    target.visitTypeView = Utils.castView(view, R.id.visit_type, "field 'visitTypeView'", Spinner.class);
    visitTypeSelectView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
        target.onVisitTypeSelected(position);
      }

      // Clearing the selection is ignored, so the activity only ever receives positions.
      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    // The revisit date view triggers onObservationDateClicked, so the handler name differs from
    // the field name.
    view = Utils.findRequiredView(source, R.id.revisit_date, "field 'revisitDateView' and method 'onObservationDateClicked'");
    target.revisitDateView = Utils.castView(view, R.id.revisit_date, "field 'revisitDateView'", TextView.class);
    revisitDateClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onObservationDateClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.notes, "field 'notesView' and method 'onNotesChanged'");
    target.notesView = Utils.castView(view, R.id.notes, "field 'notesView'", EditText.class);
    notesEditView = view;
    // Only afterTextChanged forwards, handing over the live Editable after each edit, including
    // edits made in code through setText.
    notesTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.onNotesChanged(s);
      }
    };
    ((TextView) view).addTextChangedListener(notesTextWatcher);
    // The field is tCommentsView while the view id is treatment_comments; any error message uses
    // the field name.
    view = Utils.findRequiredView(source, R.id.treatment_comments, "field 'tCommentsView' and method 'onCommentsChanged'");
    target.tCommentsView = Utils.castView(view, R.id.treatment_comments, "field 'tCommentsView'", EditText.class);
    treatmentCommentsEditView = view;
    treatmentCommentsTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.onCommentsChanged(s);
      }
    };
    ((TextView) view).addTextChangedListener(treatmentCommentsTextWatcher);
    // Views without handlers, such as the photo container and the segmented groups, are bound by
    // type only and keep no extra reference.
    target.photosContainerView = Utils.findRequiredViewAsType(source, R.id.photos_container, "field 'photosContainerView'", LinearLayout.class);
    target.eradicationStatus = Utils.findRequiredViewAsType(source, R.id.eradication_status, "field 'eradicationStatus'", SegmentedGroup.class);
    view = Utils.findRequiredView(source, R.id.amount, "field 'amountView' and method 'onAmountChanged'");
    target.amountView = Utils.castView(view, R.id.amount, "field 'amountView'", EditText.class);
    amountEditView = view;
    amountTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.onAmountChanged(s);
      }
    };
    ((TextView) view).addTextChangedListener(amountTextWatcher);
    target.amountUnitsView = Utils.findRequiredViewAsType(source, R.id.amount_units, "field 'amountUnitsView'", SegmentedGroup.class);
    target.densityView = Utils.findRequiredViewAsType(source, R.id.density, "field 'densityView'", SegmentedGroup.class);
    // Location, add-photo and save have no activity fields; their views exist here only to carry
    // click listeners.
    view = Utils.findRequiredView(source, R.id.location, "method 'onLocationClicked'");
    locationClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onLocationClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_photo, "method 'onAddPhotoClicked'");
    addPhotoClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAddPhotoClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.save_button, "method 'onSaveClicked'");
    saveButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSaveClicked();
      }
    });
  }

  @Override
  public void unbind() {
    RevisitFormActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled before listeners are removed; the listeners capture target directly, so
    // they could still reach the activity until they are detached below.
    target.objectIdView = null;
    target.visitTypeView = null;
    target.revisitDateView = null;
    target.notesView = null;
    target.tCommentsView = null;
    target.photosContainerView = null;
    target.eradicationStatus = null;
    target.amountView = null;
    target.amountUnitsView = null;
    target.densityView = null;

    // Each listener is removed through its kept view, in the same order the constructor added
    // them.
    objectIdClickView.setOnClickListener(null);
    objectIdClickView = null;
    ((AdapterView<?>) visitTypeSelectView).setOnItemSelectedListener(null);
    visitTypeSelectView = null;
    revisitDateClickView.setOnClickListener(null);
    revisitDateClickView = null;
    ((TextView) notesEditView).removeTextChangedListener(notesTextWatcher);
    notesTextWatcher = null;
    notesEditView = null;
    ((TextView) treatmentCommentsEditView).removeTextChangedListener(treatmentCommentsTextWatcher);
    treatmentCommentsTextWatcher = null;
    treatmentCommentsEditView = null;
    ((TextView) amountEditView).removeTextChangedListener(amountTextWatcher);
    amountTextWatcher = null;
    amountEditView = null;
    locationClickView.setOnClickListener(null);
    locationClickView = null;
    addPhotoClickView.setOnClickListener(null);
    addPhotoClickView = null;
    saveButtonClickView.setOnClickListener(null);
    saveButtonClickView = null;

    // The base binding's unbind runs last, after all of this class's own references are gone.
    super.unbind();
  }
}
