/*
 * Connects SettingsFragment to its layout. The constructor looks up sixteen views by id and stores
 * them in the fragment's fields. It then attaches click listeners to eight more views, and those
 * listeners forward taps to the fragment's handler methods. The eight clickable views are also
 * kept in this object's own fields, because unbind needs them to detach the listeners. unbind may
 * succeed only once, and it clears both the fragment's fields and those listener references.
 */
package com.pelvotix.eddmapspro.settings;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvotix.eddmapspro.R;

import info.hoang8f.android.segmented.SegmentedGroup;

public class SettingsFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value marks the bindings as already
   * cleared.
   */
  private SettingsFragment target;

  /**
   * The clickable views are held only so unbind can remove their listeners. Each listener refers
   * to the fragment, so leaving one attached would keep the fragment reachable from the view.
   */
  private View standardView;
  private View metricView;
  private View aboutPrivacyView;
  private View projectView;
  private View stateView;
  private View subjectView;
  private View loginUserView;
  private View feedbackView;

  public SettingsFragment_ViewBinding(SettingsFragment target, View source) {
    this.target = target;

    // Reused for each clickable view in turn; its value is copied into a dedicated field before
    // the next lookup overwrites it.
    View view;
    // Each lookup throws if the id is absent from source, so the layout must contain every view
    // bound here.
    target.loginUserValueView = Utils.findRequiredViewAsType(source, R.id.login_user_value, "field 'loginUserValueView'", TextView.class);
    target.versionView = Utils.findRequiredViewAsType(source, R.id.version, "field 'versionView'", TextView.class);
    target.s = Utils.findRequiredViewAsType(source, R.id.switch1, "field 's'", SwitchCompat.class);
    target.stateProg = Utils.findRequiredViewAsType(source, R.id.stateProgress, "field 'stateProg'", ProgressBar.class);
    target.subjectProg = Utils.findRequiredViewAsType(source, R.id.subjectProgress, "field 'subjectProg'", ProgressBar.class);
    target.mappingsCountView = Utils.findRequiredViewAsType(source, R.id.mappings_count, "field 'mappingsCountView'", TextView.class);
    target.revisitsCountView = Utils.findRequiredViewAsType(source, R.id.revisits_count, "field 'revisitsCountView'", TextView.class);
    target.pMappingsCountView = Utils.findRequiredViewAsType(source, R.id.pending_mappings_count, "field 'pMappingsCountView'", TextView.class);
    target.pRevisitsCountView = Utils.findRequiredViewAsType(source, R.id.pending_revisits_count, "field 'pRevisitsCountView'", TextView.class);
    target.currentMappingsCountView = Utils.findRequiredViewAsType(source, R.id.current_mappings_count, "field 'currentMappingsCountView'", TextView.class);
    target.currentRevisitsCountView = Utils.findRequiredViewAsType(source, R.id.current_revisits_count, "field 'currentRevisitsCountView'", TextView.class);
    target.currentMappingsLabel = Utils.findRequiredViewAsType(source, R.id.mappingYearLabel, "field 'currentMappingsLabel'", TextView.class);
    target.currentRevisitsLabel = Utils.findRequiredViewAsType(source, R.id.revisitYearLabel, "field 'currentRevisitsLabel'", TextView.class);
    target.switchReminder = Utils.findRequiredViewAsType(source, R.id.switchReminder, "field 'switchReminder'", SwitchCompat.class);
    target.unitGroup = Utils.findRequiredViewAsType(source, R.id.unit_type, "field 'unitGroup'", SegmentedGroup.class);
    target.projectProg = Utils.findRequiredViewAsType(source, R.id.projectProgress, "field 'projectProg'", ProgressBar.class);
    // The standard and metric buttons share one handler. castParam hands the clicked view to it as
    // a RadioButton and fails if the view is another type.
    view = Utils.findRequiredView(source, R.id.standard, "method 'onUnitTypeChanged'");
    standardView = view;
    // DebouncingOnClickListener drops clicks that arrive before it re-enables itself, so a quick
    // double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUnitTypeChanged(Utils.castParam(p0, "doClick", 0, "onUnitTypeChanged", 0, RadioButton.class));
      }
    });
    // Same handler and cast as the standard button above; only the source view differs.
    view = Utils.findRequiredView(source, R.id.metric, "method 'onUnitTypeChanged'");
    metricView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUnitTypeChanged(Utils.castParam(p0, "doClick", 0, "onUnitTypeChanged", 0, RadioButton.class));
      }
    });
    // The remaining six listeners call handlers that take no argument, so the clicked view is not
    // passed on.
    view = Utils.findRequiredView(source, R.id.about_privacy, "method 'onPrivacyClicked'");
    aboutPrivacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrivacyClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.project, "method 'onProjectRefreshClicked'");
    projectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProjectRefreshClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.state, "method 'onStateRefreshClicked'");
    stateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStateRefreshClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.subject, "method 'onSubjectRefreshClicked'");
    subjectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubjectRefreshClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_user, "method 'onLoginUserClicked'");
    loginUserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginUserClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.feedback, "method 'onFeedbackClicked'");
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFeedbackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Copying to a local and nulling the field first makes a second call throw
    // IllegalStateException instead of clearing again.
    SettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's view fields keeps it from holding views of a layout it no longer
    // uses.
    target.loginUserValueView = null;
    target.versionView = null;
    target.s = null;
    target.stateProg = null;
    target.subjectProg = null;
    target.mappingsCountView = null;
    target.revisitsCountView = null;
    target.pMappingsCountView = null;
    target.pRevisitsCountView = null;
    target.currentMappingsCountView = null;
    target.currentRevisitsCountView = null;
    target.currentMappingsLabel = null;
    target.currentRevisitsLabel = null;
    target.switchReminder = null;
    target.unitGroup = null;
    target.projectProg = null;

    // Each listener is removed before its field is dropped, because once the field is nulled no
    // reference is left to detach it with.
    standardView.setOnClickListener(null);
    standardView = null;
    metricView.setOnClickListener(null);
    metricView = null;
    aboutPrivacyView.setOnClickListener(null);
    aboutPrivacyView = null;
    projectView.setOnClickListener(null);
    projectView = null;
    stateView.setOnClickListener(null);
    stateView = null;
    subjectView.setOnClickListener(null);
    subjectView = null;
    loginUserView.setOnClickListener(null);
    loginUserView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
  }
}
