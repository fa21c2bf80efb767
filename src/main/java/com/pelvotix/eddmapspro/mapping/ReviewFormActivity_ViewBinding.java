/*
 * Binds the review form activity's text and check views, three spinners, a clickable subject card
 * and a save action. Each spinner's selection is forwarded to a listener object held in one of the
 * activity's fields. The base binding runs first, then each required lookup throws if its id is
 * missing or holds the wrong type of view. unbind nulls eleven fields, detaches all five listeners
 * and then lets the base clear its own bindings, once only.
 */
package com.pelvotix.eddmapspro.mapping;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity_ViewBinding;

public class ReviewFormActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ReviewFormActivity target;

  private View view7f0900b8;

  private View view7f0901df;

  private View view7f0902d5;

  private View view7f090285;

  private View view7f090236;

  public ReviewFormActivity_ViewBinding(ReviewFormActivity target) {
    // Uses the decor view, so the content view must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  public ReviewFormActivity_ViewBinding(final ReviewFormActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.objectId = Utils.findRequiredViewAsType(source, R.id.object_id, "field 'objectId'", TextView.class);
    // Found as a View and then cast. A non-Spinner under this id throws here. The selection is
    // handed on whole to the activity's listener. Android spinners also report their initial
    // selection after layout, so onCredibilityChanged can run without any user input.
    view = Utils.findRequiredView(source, R.id.credibility, "field 'credibilitySpinner' and method 'onCredibilityChanged'");
    target.credibilitySpinner = Utils.castView(view, R.id.credibility, "field 'credibilitySpinner'", Spinner.class);
    // The raw view is kept so unbind can remove the selection listener.
    view7f0900b8 = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        // onCredibilityChanged is read from the activity on every selection, not at bind time, so
        // whichever listener that field holds at that moment receives the event.
        target.onCredibilityChanged.onItemSelected(p0, p1, p2, p3);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    // Works the same way as credibility: the selection is handed on, and the initial selection is
    // delivered too.
    view = Utils.findRequiredView(source, R.id.ownership, "field 'ownershipSpinner' and method 'onOwnershipChanged'");
    target.ownershipSpinner = Utils.castView(view, R.id.ownership, "field 'ownershipSpinner'", Spinner.class);
    view7f0901df = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        // Reads onOwnershipChanged afresh on each selection, as with credibility.
        target.onOwnershipChanged.onItemSelected(p0, p1, p2, p3);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    // Works the same way as credibility: the selection is handed on, and the initial selection is
    // delivered too.
    view = Utils.findRequiredView(source, R.id.verification_method, "field 'verificationSpinner' and method 'onVerificationMethodChanged'");
    target.verificationSpinner = Utils.castView(view, R.id.verification_method, "field 'verificationSpinner'", Spinner.class);
    view7f0902d5 = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        // Reads onVerificationMethodChanged afresh on each selection.
        target.onVerificationMethodChanged.onItemSelected(p0, p1, p2, p3);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    // Bound as fields only, with no listener attached here.
    target.reviewerComments = Utils.findRequiredViewAsType(source, R.id.reviewer_comments, "field 'reviewerComments'", EditText.class);
    target.publicComments = Utils.findRequiredViewAsType(source, R.id.public_comments, "field 'publicComments'", EditText.class);
    target.privateCheck = Utils.findRequiredViewAsType(source, R.id.private_check, "field 'privateCheck'", CheckBox.class);
    target.releaseCheck = Utils.findRequiredViewAsType(source, R.id.release_check, "field 'releaseCheck'", CheckBox.class);
    // The card is both stored in subjectView and given a debounced click handler, so a rapid
    // repeat tap is dropped before onSubjectClicked runs.
    view = Utils.findRequiredView(source, R.id.subject, "field 'subjectView' and method 'onSubjectClicked'");
    target.subjectView = Utils.castView(view, R.id.subject, "field 'subjectView'", CardView.class);
    view7f090285 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubjectClicked(p0);
      }
    });
    target.commonNameView = Utils.findRequiredViewAsType(source, R.id.common_name, "field 'commonNameView'", TextView.class);
    target.scientificNameView = Utils.findRequiredViewAsType(source, R.id.scientific_name, "field 'scientificNameView'", TextView.class);
    // Save has no field in the activity; only its listener is bound, and the view is kept solely
    // so unbind can detach it.
    view = Utils.findRequiredView(source, R.id.save_button, "method 'onSaveClick'");
    view7f090236 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ReviewFormActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a second call fails at the check above.
    this.target = null;

    // All fields are nulled before listeners are detached. The spinners are detached through
    // AdapterView.setOnItemSelectedListener, since an AdapterView throws if setOnClickListener is
    // called on it.
    target.objectId = null;
    target.credibilitySpinner = null;
    target.ownershipSpinner = null;
    target.verificationSpinner = null;
    target.reviewerComments = null;
    target.publicComments = null;
    target.privateCheck = null;
    target.releaseCheck = null;
    target.subjectView = null;
    target.commonNameView = null;
    target.scientificNameView = null;

    ((AdapterView<?>) view7f0900b8).setOnItemSelectedListener(null);
    view7f0900b8 = null;
    ((AdapterView<?>) view7f0901df).setOnItemSelectedListener(null);
    view7f0901df = null;
    ((AdapterView<?>) view7f0902d5).setOnItemSelectedListener(null);
    view7f0902d5 = null;
    view7f090285.setOnClickListener(null);
    view7f090285 = null;
    view7f090236.setOnClickListener(null);
    view7f090236 = null;

    // Last, so the base clears its own bindings after this class's.
    super.unbind();
  }
}
