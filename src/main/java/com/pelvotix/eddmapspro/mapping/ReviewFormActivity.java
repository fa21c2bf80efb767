/*
 * Edits a review of a mapped record that arrives as a parcelable extra, then validates it and
 * stores it along with a status change on the matching mapping. The spinner listeners write each
 * choice into the review as soon as the user picks it. The check boxes and comment fields are
 * copied in only at save time. Choosing the "Change Subject" credibility shows a subject card that
 * opens SubjectPickerActivity, and the picked subject comes back through onActivityResult into the
 * review. The review and the subject id it opened with survive recreation through the
 * saved-instance bundle.
 */
package com.pelvotix.eddmapspro.mapping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.model.Mapping;
import com.pelvotix.eddmapspro.data.model.Review;
import com.pelvotix.eddmapspro.data.model.Subject;
import com.pelvotix.eddmapspro.event.QueueObservable;
import com.pelvotix.eddmapspro.util.FormUtils;
import com.pelvotix.eddmapspro.util.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ReviewFormActivity extends BaseActivity {
  private static final int REQUEST_SUBJECT_PICKER = 1;
  private static final String STATE_CURRENT_SUB_ID = "current_sub_id";
  public static final String EXTRA_REVIEW = "review";
  TextView objectId;
  Spinner credibilitySpinner;
  Spinner ownershipSpinner;
  Spinner verificationSpinner;
  EditText reviewerComments;
  EditText publicComments;
  CheckBox privateCheck;
  CheckBox releaseCheck;
  CardView subjectView;
  TextView commonNameView;
  TextView scientificNameView;

  private Data data;
  private Review mReview;

  /**
   * Subject id the review had when the form first opened; save compares against it to tell whether
   * the user really picked a new subject.
   */
  private int currentSubId = 0;

  /**
   * Builds the launch intent; onCreate closes the screen if this extra is missing.
   */
  public static Intent newIntent(Context context, Review review) {
    Intent intent = new Intent(context, ReviewFormActivity.class);
    intent.putExtra(EXTRA_REVIEW, review);
    return intent;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_review_form);
    objectId = findViewById(R.id.object_id);
    credibilitySpinner = findViewById(R.id.credibility);
    ownershipSpinner = findViewById(R.id.ownership);
    verificationSpinner = findViewById(R.id.verification_method);
    reviewerComments = findViewById(R.id.reviewer_comments);
    publicComments = findViewById(R.id.public_comments);
    privateCheck = findViewById(R.id.private_check);
    releaseCheck = findViewById(R.id.release_check);
    subjectView = findViewById(R.id.subject);
    commonNameView = findViewById(R.id.common_name);
    scientificNameView = findViewById(R.id.scientific_name);
    findViewById(R.id.save_button).setOnClickListener(this::onSaveClick);
    subjectView.setOnClickListener(this::onSubjectClicked);
    credibilitySpinner.setOnItemSelectedListener(onCredibilityChanged);
    ownershipSpinner.setOnItemSelectedListener(onOwnershipChanged);
    verificationSpinner.setOnItemSelectedListener(onVerificationMethodChanged);

    data = new Data(this);
    // The review is read from the intent when the activity starts fresh, otherwise from the saved state.
    if(savedInstanceState == null) {
      mReview = getIntent().getParcelableExtra(EXTRA_REVIEW);
    } else {
      mReview = savedInstanceState.getParcelable(EXTRA_REVIEW);
    }
    // Without a review there is nothing to edit, so the screen closes and a short error toast is
    // shown.
    if(mReview == null) {
      finish();
      Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
      return;
    }
    objectId.setText(String.format(Locale.US, "#%s", mReview.getObjectId()));
    commonNameView.setText(mReview.getSubjectCommonName());
    scientificNameView.setText(mReview.getSubjectScientificName());
    if(mReview.getSubId() != null) currentSubId = mReview.getSubId();
    // Runs after the previous line so the restored original id wins over the review's id, which
    // after recreation may already hold a newly picked subject.
    if(savedInstanceState != null) currentSubId = savedInstanceState.getInt(STATE_CURRENT_SUB_ID, currentSubId);
    // Only a review that was saved before has values to show; a new one leaves the widgets at
    // their defaults.
    if(mReview.isSaved()) populateViews();
  }

  @Override protected void onResume() {
    super.onResume();
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable(EXTRA_REVIEW, mReview);
    outState.putInt(STATE_CURRENT_SUB_ID, currentSubId);
  }

  /**
   * Selects each spinner entry whose value in the matching resource array equals the review's
   * stored value, then copies the flags and comments into their widgets.
   */
  public void populateViews() {
    FormUtils.setValue(credibilitySpinner, getResources().getStringArray(R.array.credibility_values), mReview.getCredibility());
    FormUtils.setValue(ownershipSpinner, getResources().getStringArray(R.array.ownership_values), mReview.getOwnershipId());
    FormUtils.setValue(verificationSpinner, getResources().getStringArray(R.array.verification_method_values), mReview.getVerificationMethod());
    privateCheck.setChecked(mReview.isPrivateRecord());
    releaseCheck.setChecked(mReview.isReleaseRecord());
    publicComments.setText(mReview.getPublicComments());
    reviewerComments.setText(mReview.getReviewerComments());
  }

  /**
   * Collects every validation message before showing any, so the user sees all missing fields in
   * one dialog. Only when there are none does it copy the check boxes and comments into the
   * review, update the linked mapping and persist both.
   */
  public void onSaveClick(View view) {

    List<String> messages = new ArrayList<>();
    // With credibility "Change Subject", the review's subject must also differ from the one the
    // form opened with: a form opened with subId 42 still fails if the review's subId is 42 at
    // save time.
    if(TextUtils.isEmpty(mReview.getCredibility())) {
      messages.add("Please choose credibility.");
    } else if("Change Subject".equalsIgnoreCase(mReview.getCredibility()) && (mReview.getSubId() == null || currentSubId == mReview.getSubId())){
      messages.add("Please change subject.");
    }

    if(TextUtils.isEmpty(mReview.getVerificationMethod())) {
      messages.add("Please choose verification method.");
    }
    if(TextUtils.isEmpty(mReview.getOwnershipId())) {
      messages.add("Please choose report source.");
    }

    if(messages.size() > 0) {
      new AlertDialog.Builder(this)
          .setMessage(TextUtils.join("\n", messages))
          .setPositiveButton(android.R.string.ok, null)
          .show();
      return;
    }

    mReview.setIsPrivateRecord(privateCheck.isChecked());
    mReview.setIsReleaseRecord(releaseCheck.isChecked());
    mReview.setPublicComments(publicComments.getText().toString());
    mReview.setReviewerComments(reviewerComments.getText().toString());
    // Read before persist so the toast reflects whether the review was new when save was pressed.
    boolean isNew = !mReview.isSaved();

    // If a mapping with the review's object id is stored, it gets review status 13 when the
    // release box is ticked and 14 otherwise; if there is none, only the review is stored.
    Mapping m = data.getDb().fetchByCriterion(Mapping.class, Mapping.OBJECT_ID.eq(mReview.getObjectId()));
    if(m != null) {
      m.setReviewstatus((releaseCheck.isChecked() ? 13 : 14));
      data.getDb().persist(m);
    }

    data.getDb().persist(mReview);

    UiUtils.showLongToast(this, (isNew) ? R.string.report_added_msg : R.string.report_updated_msg);
    // Raised only after both writes, so anything reading the flag finds the review already
    // persisted.
    QueueObservable.getInstance().setFlag();
    finish();
  }

  public void onSubjectClicked(View view) {
    startActivityForResult(new Intent(this, SubjectPickerActivity.class), REQUEST_SUBJECT_PICKER);
  }

  /**
   * Maps the chosen position into the parallel credibility_values array. An empty entry is stored
   * as null so that save's emptiness check flags it. The subject card is visible only while
   * "Change Subject" (in any case) is selected.
   */
  public AdapterView.OnItemSelectedListener onCredibilityChanged = new AdapterView.OnItemSelectedListener() {
    @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      String result = getResources().getStringArray(R.array.credibility_values)[position];
      result = TextUtils.isEmpty(result) ? null : result;
      mReview.setCredibility(result);
      if("Change Subject".equalsIgnoreCase(mReview.getCredibility())) {
        subjectView.setVisibility(View.VISIBLE);
      } else {
        subjectView.setVisibility(View.GONE);
      }
    }

    @Override public void onNothingSelected(AdapterView<?> parent) {
    }
  };

  /**
   * Same position-to-value mapping as credibility, against ownership_values; save reports a null
   * here as a missing report source.
   */
  public AdapterView.OnItemSelectedListener onOwnershipChanged = new AdapterView.OnItemSelectedListener() {
    @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      String result = getResources().getStringArray(R.array.ownership_values)[position];
      result = TextUtils.isEmpty(result) ? null : result;
      mReview.setOwnershipId(result);
    }

    @Override public void onNothingSelected(AdapterView<?> parent) {
    }
  };

  /**
   * Stores the verification_method_values entry at the chosen position, with empty entries turned
   * into null.
   */
  public AdapterView.OnItemSelectedListener onVerificationMethodChanged = new AdapterView.OnItemSelectedListener() {
    @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      String result = getResources().getStringArray(R.array.verification_method_values)[position];
      result = TextUtils.isEmpty(result) ? null : result;
      mReview.setVerificationMethod(result);
    }

    @Override public void onNothingSelected(AdapterView<?> parent) {
    }
  };

  /**
   * Here data is the result intent, not the Data field it shadows. A picked subject replaces the
   * review's subject id and both names and refreshes the card; any other result code leaves the
   * review unchanged.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case REQUEST_SUBJECT_PICKER:
        if(resultCode == Activity.RESULT_OK) {
          // Reads the Subject that SubjectPickerActivity puts under its EXTRA_RESULT key.
          Subject subject = data.getParcelableExtra(SubjectPickerActivity.EXTRA_RESULT);
          mReview.setSubId(subject.getSubId());
          mReview.setSubjectCommonName(subject.getCommonName());
          mReview.setSubjectScientificName(subject.getScientificName());
          commonNameView.setText(subject.getCommonName());
          scientificNameView.setText(subject.getScientificName());
        }
        break;
    }
  }
}
