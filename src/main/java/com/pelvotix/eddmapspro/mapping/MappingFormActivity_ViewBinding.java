/*
 * Binds the mapping form activity's views and forwards user input to it through three kinds of
 * listener: debounced clicks for the subject, date, location, add-photo and save controls; text
 * watchers for the notes, treatment comments and amount inputs; and item-selected listeners for
 * seven spinners. Segmented groups, the checkbox and the containers are bound as plain fields.
 * Each view that gets a listener is also kept in a field here so unbind can remove that exact
 * listener. The parent binding is set up first and released last.
 */
package com.pelvotix.eddmapspro.mapping;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity_ViewBinding;

import info.hoang8f.android.segmented.SegmentedGroup;

public class MappingFormActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Set by the constructor and nulled by unbind; a null value means this binding has already been
   * released.
   */
  private MappingFormActivity target;

  private View subjectClick;
  private View observationDateClick;
  private View locationClick;
  /**
   * Watcher instances are kept because removeTextChangedListener needs the same object that was
   * added; a TextView can hold several watchers, so setting null would not remove one.
   */
  private TextWatcher notesWatcher;
  /**
   * The notes view, kept so unbind can remove notesWatcher from it.
   */
  private View notesClick;
  private TextWatcher treatmentCommentsWatcher;
  private View treatmentCommentsClick;
  /**
   * Holds the habitat spinner so unbind can clear its item-selected listener.
   */
  private View habitatClick;
  private TextWatcher amountWatcher;
  private View amountClick;
  private View hostSpeciesClick;
  private View hostHabitatClick;
  private View damageTypeClick;
  private View damageSeverityClick;
  private View damageSeverityInAreaClick;
  private View damagePatternClick;
  /**
   * Kept only so unbind can clear their click listeners.
   */
  private View addPhotoClick;
  private View saveClick;

  /**
   * Searches the window's decor view, so the activity's content must be set before binding.
   */
  public MappingFormActivity_ViewBinding(MappingFormActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MappingFormActivity_ViewBinding(final MappingFormActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // One lookup serves both the field and the click listener; the message names both so a missing
    // id reports what needed it.
    view = Utils.findRequiredView(source, R.id.subject, "field 'subjectView' and method 'onSubjectClicked'");
    // castView throws if the view under this id is not a ViewGroup, before any listener is
    // attached.
    target.subjectView = Utils.castView(view, R.id.subject, "field 'subjectView'", ViewGroup.class);
    subjectClick = view;
    // Debounced, so taps arriving before the main thread has handled the previous one are dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubjectClicked();
      }
    });
    target.commonNameView = Utils.findRequiredViewAsType(source, R.id.common_name, "field 'commonNameView'", TextView.class);
    target.scientificNameView = Utils.findRequiredViewAsType(source, R.id.scientific_name, "field 'scientificNameView'", TextView.class);
    target.photosContainerView = Utils.findRequiredViewAsType(source, R.id.photos_container, "field 'photosContainerView'", LinearLayout.class);
    // Observation date and location follow the subject pattern: the TextView is both a bound field
    // and a debounced click target.
    view = Utils.findRequiredView(source, R.id.observation_date, "field 'observationDateView' and method 'onObservationDateClicked'");
    target.observationDateView = Utils.castView(view, R.id.observation_date, "field 'observationDateView'", TextView.class);
    observationDateClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onObservationDateClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.location, "field 'locationView' and method 'onLocationClicked'");
    target.locationView = Utils.castView(view, R.id.location, "field 'locationView'", TextView.class);
    locationClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLocationClicked();
      }
    });
    // A segmented group with no listener; its choice is not forwarded from here.
    target.timeSpentView = Utils.findRequiredViewAsType(source, R.id.time_spent, "field 'timeSpentView'", SegmentedGroup.class);
    // The EditText is cast through TextView below because addTextChangedListener is declared on
    // TextView.
    view = Utils.findRequiredView(source, R.id.notes, "field 'notesView' and method 'onNotesChanged'");
    target.notesView = Utils.castView(view, R.id.notes, "field 'notesView'", EditText.class);
    notesClick = view;
    // Only afterTextChanged forwards; it passes the live Editable and also fires when the text is
    // set in code, so onNotesChanged runs for those changes too.
    notesWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.onNotesChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(notesWatcher);
    // Same pattern as notes: afterTextChanged on the treatment comments box calls
    // onCommentsChanged with the current Editable.
    view = Utils.findRequiredView(source, R.id.treatment_comments, "field 'tCommentsView' and method 'onCommentsChanged'");
    target.tCommentsView = Utils.castView(view, R.id.treatment_comments, "field 'tCommentsView'", EditText.class);
    treatmentCommentsClick = view;
    treatmentCommentsWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.onCommentsChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(treatmentCommentsWatcher);
    target.plantFieldsContainerView = Utils.findRequiredViewAsType(source, R.id.plant_fields_container, "field 'plantFieldsContainerView'", ViewGroup.class);
    target.animalFieldsContainerView = Utils.findRequiredViewAsType(source, R.id.animal_fields_container, "field 'animalFieldsContainerView'", ViewGroup.class);
    target.pathogenFieldsContainerView = Utils.findRequiredViewAsType(source, R.id.pathogen_fields_container, "field 'pathogenFieldsContainerView'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.habitat, "field 'habitatView' and method 'onHabitatChanged'");
    target.habitatView = Utils.castView(view, R.id.habitat, "field 'habitatView'", Spinner.class);
    habitatClick = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onHabitatChanged(p2);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    // Amount uses a text watcher, while its units, density, quantity and life status below are
    // segmented groups that get no listener here.
    view = Utils.findRequiredView(source, R.id.amount, "field 'amountView' and method 'onAmountChanged'");
    target.amountView = Utils.castView(view, R.id.amount, "field 'amountView'", EditText.class);
    amountClick = view;
    amountWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.onAmountChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(amountWatcher);
    target.amountUnitsView = Utils.findRequiredViewAsType(source, R.id.amount_units, "field 'amountUnitsView'", SegmentedGroup.class);
    target.densityView = Utils.findRequiredViewAsType(source, R.id.density, "field 'densityView'", SegmentedGroup.class);
    target.amountQtyView = Utils.findRequiredViewAsType(source, R.id.amount_qty, "field 'amountQtyView'", SegmentedGroup.class);
    target.lifeStatusView = Utils.findRequiredViewAsType(source, R.id.life_status, "field 'lifeStatusView'", SegmentedGroup.class);
    target.hostSpeciesLinearView = Utils.findRequiredViewAsType(source, R.id.host_species_view, "field 'hostSpeciesLinearView'", LinearLayout.class);
    // Host species forwards its position to onHostSpeciesChanged; its surrounding layout was bound
    // just above as hostSpeciesLinearView.
    view = Utils.findRequiredView(source, R.id.host_species, "field 'hostSpeciesView' and method 'onHostSpeciesChanged'");
    target.hostSpeciesView = Utils.castView(view, R.id.host_species, "field 'hostSpeciesView'", Spinner.class);
    hostSpeciesClick = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onHostSpeciesChanged(p2);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    view = Utils.findRequiredView(source, R.id.host_habitat, "field 'hostHabitatView' and method 'onHostHabitatChanged'");
    target.hostHabitatView = Utils.castView(view, R.id.host_habitat, "field 'hostHabitatView'", Spinner.class);
    hostHabitatClick = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onHostHabitatChanged(p2);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    // Each of the four damage spinners gets its own listener instance, so each handler sees only
    // its own spinner's positions.
    view = Utils.findRequiredView(source, R.id.damage_type, "field 'damageTypeView' and method 'onDamageTypeChanged'");
    target.damageTypeView = Utils.castView(view, R.id.damage_type, "field 'damageTypeView'", Spinner.class);
    damageTypeClick = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onDamageTypeChanged(p2);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    view = Utils.findRequiredView(source, R.id.damage_severity, "field 'damageSeverityView' and method 'onDamageSeverityChanged'");
    target.damageSeverityView = Utils.castView(view, R.id.damage_severity, "field 'damageSeverityView'", Spinner.class);
    damageSeverityClick = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onDamageSeverityChanged(p2);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    view = Utils.findRequiredView(source, R.id.damage_severity_in_area, "field 'damageSeverityInAreaView' and method 'onDamageSeverityInAreaChanged'");
    target.damageSeverityInAreaView = Utils.castView(view, R.id.damage_severity_in_area, "field 'damageSeverityInAreaView'", Spinner.class);
    damageSeverityInAreaClick = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onDamageSeverityInAreaChanged(p2);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    view = Utils.findRequiredView(source, R.id.damage_pattern, "field 'damagePatternView' and method 'onDamagePatternChanged'");
    target.damagePatternView = Utils.castView(view, R.id.damage_pattern, "field 'damagePatternView'", Spinner.class);
    damagePatternClick = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onDamagePatternChanged(p2);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    // These four views are bound as plain fields with no listener.
    target.privateChk = Utils.findRequiredViewAsType(source, R.id.privateChk, "field 'privateChk'", CheckBox.class);
    target.eradicationStatus = Utils.findRequiredViewAsType(source, R.id.eradication_status, "field 'eradicationStatus'", SegmentedGroup.class);
    target.projectLinearView = Utils.findRequiredViewAsType(source, R.id.project_layout, "field 'projectLinearView'", LinearLayout.class);
    target.projectView = Utils.findRequiredViewAsType(source, R.id.project, "field 'projectView'", TextView.class);
    // Add photo and save are bound by method only, so the activity keeps no field for these
    // buttons.
    view = Utils.findRequiredView(source, R.id.add_photo, "method 'onAddPhotoClicked'");
    addPhotoClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddPhotoClicked();
      }
    });
    // Save calls onSaveClicked with no argument, unlike the contest form's save handler, which
    // receives the view.
    view = Utils.findRequiredView(source, R.id.save_button, "method 'onSaveClicked'");
    saveClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Reading target into a local first lets the null check reject a second unbind before anything
    // is cleared.
    MappingFormActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field lets the activity outlive its views without holding them; code
    // that touches these fields after unbind sees null.
    target.subjectView = null;
    target.commonNameView = null;
    target.scientificNameView = null;
    target.photosContainerView = null;
    target.observationDateView = null;
    target.locationView = null;
    target.timeSpentView = null;
    target.notesView = null;
    target.tCommentsView = null;
    target.plantFieldsContainerView = null;
    target.animalFieldsContainerView = null;
    target.pathogenFieldsContainerView = null;
    target.habitatView = null;
    target.amountView = null;
    target.amountUnitsView = null;
    target.densityView = null;
    target.amountQtyView = null;
    target.lifeStatusView = null;
    target.hostSpeciesLinearView = null;
    target.hostSpeciesView = null;
    target.hostHabitatView = null;
    target.damageTypeView = null;
    target.damageSeverityView = null;
    target.damageSeverityInAreaView = null;
    target.damagePatternView = null;
    target.privateChk = null;
    target.eradicationStatus = null;
    target.projectLinearView = null;
    target.projectView = null;

    // Each listener is detached the way it was attached: click and item-selected listeners are set
    // to null, text watchers removed by identity.
    subjectClick.setOnClickListener(null);
    subjectClick = null;
    observationDateClick.setOnClickListener(null);
    observationDateClick = null;
    locationClick.setOnClickListener(null);
    locationClick = null;
    ((TextView) notesClick).removeTextChangedListener(notesWatcher);
    notesWatcher = null;
    notesClick = null;
    ((TextView) treatmentCommentsClick).removeTextChangedListener(treatmentCommentsWatcher);
    treatmentCommentsWatcher = null;
    treatmentCommentsClick = null;
    ((AdapterView<?>) habitatClick).setOnItemSelectedListener(null);
    habitatClick = null;
    ((TextView) amountClick).removeTextChangedListener(amountWatcher);
    amountWatcher = null;
    amountClick = null;
    ((AdapterView<?>) hostSpeciesClick).setOnItemSelectedListener(null);
    hostSpeciesClick = null;
    ((AdapterView<?>) hostHabitatClick).setOnItemSelectedListener(null);
    hostHabitatClick = null;
    ((AdapterView<?>) damageTypeClick).setOnItemSelectedListener(null);
    damageTypeClick = null;
    ((AdapterView<?>) damageSeverityClick).setOnItemSelectedListener(null);
    damageSeverityClick = null;
    ((AdapterView<?>) damageSeverityInAreaClick).setOnItemSelectedListener(null);
    damageSeverityInAreaClick = null;
    ((AdapterView<?>) damagePatternClick).setOnItemSelectedListener(null);
    damagePatternClick = null;
    // Add photo and save are released last among the listeners, matching the order they were
    // bound.
    addPhotoClick.setOnClickListener(null);
    addPhotoClick = null;
    saveClick.setOnClickListener(null);
    saveClick = null;

    // Parent bindings go last, reversing the constructor, which called super first.
    super.unbind();
  }
}
