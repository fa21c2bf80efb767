/*
 * Shows a form for entering the reason a record is contested, then saves it. The ContestReview
 * comes from the launching intent, built by newIntent, or from saved state after recreation.
 * Without a review the screen closes at once. On save, an empty reason opens an error dialog.
 * Otherwise the reason is written to the review, a Mapping with the same object id gets review
 * status 15, and both are persisted through Data's database. A toast then says whether the report
 * was added or updated, the QueueObservable flag is set, and the screen finishes.
 */
package com.pelvotix.eddmapspro.mapping;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.model.ContestReview;
import com.pelvotix.eddmapspro.data.model.Mapping;
import com.pelvotix.eddmapspro.event.QueueObservable;
import com.pelvotix.eddmapspro.util.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContestFormActivity extends BaseActivity{
    /**
     * The same key names the intent extra and the saved-state entry, so onCreate reads the review
     * the same way from either source.
     */
    public static final String EXTRA_CONTEST = "contest";
    private Data data;

    public static Intent newIntent(Context context, ContestReview contestReview) {
        Intent intent = new Intent(context, ContestFormActivity.class);
        intent.putExtra(EXTRA_CONTEST, contestReview);
        return intent;
    }

    private ContestReview mContestReview;
    TextView objectId;
    EditText contestReason;

    @Override
    protected  void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contest_form);
        objectId=(TextView) findViewById(R.id.object_id);
        contestReason=(EditText) findViewById(R.id.contest_reason);
        findViewById(R.id.save_button).setOnClickListener(this::onSaveClick);


        data = new Data(this);

        // A fresh launch takes the review from the intent. A recreated activity takes the copy
        // that onSaveInstanceState stored, which keeps the current object instead of the original
        // extra.
        if (savedInstanceState == null) {
            mContestReview = getIntent().getParcelableExtra(EXTRA_CONTEST);

        } else {
            mContestReview = savedInstanceState.getParcelable(EXTRA_CONTEST);
        }

        // With no review there is nothing to show or save, so the activity finishes and returns
        // before any field is read from mContestReview.
        if (mContestReview == null) {
            finish();
            Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            return;
        }

        // For example, object id 42 is shown as "#42".
        objectId.setText(String.format(Locale.US, "#%s", mContestReview.getObjectId()));
        // Only a review that is already saved has a stored reason to prefill; a new review starts
        // with an empty field.
        if(mContestReview.isSaved()){
            populateViews();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_CONTEST, mContestReview);
    }

    public void populateViews(){
        contestReason.setText(mContestReview.getContestReason());
    }

    public void onSaveClick(View view){
        List<String> errors = new ArrayList<String>();

        // TextUtils.isEmpty tests only for zero length, so text made only of spaces passes this
        // check.
        if(TextUtils.isEmpty(contestReason.getText().toString())){
            errors.add("Please add reason of contest.");
        }

        // Errors are gathered in a list, so every message shows in a single dialog, one per line.
        if(errors.size() > 0){
            new AlertDialog.Builder(this)
                    .setMessage(TextUtils.join("\n", errors))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else{
            mContestReview.setContestReason(contestReason.getText().toString());
            // isSaved is read before persisting, so the toast can tell a new report from an update
            // to an existing one.
            boolean because_new = ! mContestReview.isSaved();


            // Mark the contested mapping with review status 15
            Mapping mapping = data.getDb().fetchByCriterion(Mapping.class, Mapping.OBJECT_ID.eq(mContestReview.getObjectId()));
            if(mapping != null){
                mapping.setReviewstatus(15);
                data.getDb().persist(mapping);
            }

            data.getDb().persist(mContestReview);

            UiUtils.showLongToast(this, because_new ? R.string.report_added_msg : R.string.report_updated_msg);
            QueueObservable.getInstance().setFlag();
            // Finish activity
            finish();
        }
    }
}
