/*
 * Shows a checkable list of species for the stored rank set and state filter, and saves the
 * checked IDs to shared preferences when the user taps Done. The caller passes the starting
 * selection as a JSON string array in the intent, and onCreate reads it back into a HashSet. That
 * same set object is handed to the adapter, so rows toggled in the adapter and the select-all
 * toggle here both change one shared collection. loadSubjects fills the adapter and sets up sticky
 * rank headers, and onOptionsItemSelected writes the set out before finishing.
 */
package com.pelvotix.eddmapspro.multiplespeciespicker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvotix.eddmaps.ui.widget.DividerItemDecoration;
import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.SharedPrefs;
import com.pelvotix.eddmapspro.data.model.StateList;
import com.pelvotix.eddmapspro.data.model.Subject;
import com.pelvotix.eddmapspro.di.ActivityComponent;
import com.eowise.recyclerview.stickyheaders.StickyHeadersBuilder;
import com.eowise.recyclerview.stickyheaders.StickyHeadersItemDecoration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import rx.Observable;
import rx.subscriptions.CompositeSubscription;

@Deprecated public class StateSpeciesPickerActivity extends BaseActivity {

  private CompositeSubscription subscriptions = new CompositeSubscription();

  public static final String EXTRA_RESULT = "result";

  protected TextView empty;
  protected RecyclerView list;
  protected CheckedTextView selectAll;

  @Inject Data data;
  @Inject SharedPrefs prefs;

  StateSpeciesPickerAdapter adapter;
  int sortOrder;
  private HashSet<String> subjects;
  private Observable<Subject> getSubjects;
  private StickyHeadersItemDecoration mHeaders;

  /**
   * Serializes the filter set with Gson; for example {"12","40"} becomes ["12","40"], which
   * onCreate reads back from the same extra.
   */
  public static Intent newIntent(Context context, Set<String> filters) {
    Intent intent = new Intent(context, StateSpeciesPickerActivity.class);
    Gson gson = new Gson();
    intent.putExtra(Intent.EXTRA_SUBJECT, gson.toJson(filters));
    return intent;
  }

  @Override protected void inject(ActivityComponent component) {
    component.inject(this);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_state_species_picker);

    empty = (TextView) findViewById(R.id.empty);
    list = (RecyclerView) findViewById(R.id.list);
    selectAll = (CheckedTextView) findViewById(R.id.select_all);

    Gson gson = new Gson();
    // The TypeToken keeps the generic type, so Gson builds a HashSet<String> rather than a bare
    // list; a missing extra makes Gson return null here.
    subjects =
        gson.fromJson(getIntent().getStringExtra(Intent.EXTRA_SUBJECT),
            new TypeToken<HashSet<String>>() {}.getType());

    // The adapter keeps this exact set reference, so its row clicks change the selection that
    // getSelection later returns.
    adapter = new StateSpeciesPickerAdapter(this, getSelection());

    list.setLayoutManager(new LinearLayoutManager(this));
    // 1 = vertical divider orientation
    list.addItemDecoration(new DividerItemDecoration(this, 1));
    list.setAdapter(adapter);

    sortOrder = 1;

    loadSubjects(null);

  }



  /**
   * Flips the toggle before reading it, so the loop adds every listed item's ID when it has just
   * become checked and removes them when it has just become unchecked. Only items currently in the
   * adapter are affected; IDs selected earlier but not listed stay as they are.
   */
  public void onSelectAllClicked(View view) {
    CheckedTextView selectAll = (CheckedTextView) view;
    HashSet<String> selection = getSelection();

    selectAll.setChecked(!selectAll.isChecked());
    selectAll.setText((selectAll.isChecked() ? R.string.deselect_all : R.string.select_all));

    for (int i = 0; i < adapter.getItemCount(); i++) {
      StateList subject = adapter.getItem(i);

      if (selectAll.isChecked()) {

        selection.add(subject.getSubId().toString());
      } else {
        selection.remove(subject.getSubId().toString());
      }
    }
    // Rebinding every row makes each checkbox read its state again from the updated set.
    adapter.notifyDataSetChanged();
  }

  /**
   * Species are loaded only when a rank set has been saved under "RANK"; with none, the list stays
   * empty and the empty view is shown. The state filter falls back to an empty string when no
   * state is stored.
   */
  private void loadSubjects(String rankCategory) {
    SharedPreferences preferencesState = getSharedPreferences("STATE", Context.MODE_PRIVATE);
    String stateFilter = preferencesState.getString("state", "");
    SharedPreferences sharedPreferences = getSharedPreferences("RANK", MODE_PRIVATE);
    Set<String> rankSet = sharedPreferences.getStringSet("rank", null);

    List subjects = new ArrayList<>();

    if (rankSet != null) {
      subjects = data.getSubjects(rankSet, stateFilter);
    }
    // Removing the old header decoration first keeps repeated loads from stacking several
    // sticky-header decorations on the list.
    if (mHeaders != null) {
      list.removeItemDecoration(mHeaders);
    }
    mHeaders = new StickyHeadersBuilder().setAdapter(adapter)
        .setRecyclerView(list)
        .setStickyHeadersAdapter(new RankHeaderAdapter(new ArrayList<>(subjects)))
        .build();
    this.adapter.swap(subjects);
    list.addItemDecoration(mHeaders);
    // The empty view is only ever made visible here and is never hidden again on a later non-empty
    // load.
    if (subjects.size() == 0) {
      empty.setVisibility(View.VISIBLE);
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.state_species_picker, menu);
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.action_done) {
      SharedPreferences prefs =
          getSharedPreferences("SPECIES_STATE", Context.MODE_PRIVATE);
      final SharedPreferences.Editor editor = prefs.edit();
      // apply() writes in the background; the stored set is the same object the adapter has been
      // changing.
      editor.putStringSet("state_filter_species", getSelection()).apply();
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  public HashSet<String> getSelection() {
    return subjects;
  }

}
