/*
 * Lets the user pick several species from a searchable, sortable list, and saves the picked ids to
 * SharedPreferences when Done is chosen. The starting selection arrives as a JSON string set in
 * the intent and is held in the subjects set, which the SpeciesPickerAdapter shares and changes
 * directly. loadSubjects filters the species source by the current search text, sorts it by the
 * chosen order and swaps the result into the adapter on the main thread. Search changes and sort
 * menu items both run through loadSubjects, and the select-all box acts only on whatever rows are
 * loaded.
 */
package com.pelvotix.eddmapspro.multiplespeciespicker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvotix.eddmaps.ui.widget.DividerItemDecoration;
import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.SharedPrefs;
import com.pelvotix.eddmapspro.data.model.Subject;
import com.pelvotix.eddmapspro.di.ActivityComponent;
import com.pelvotix.eddmapspro.util.SortByName;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.rxbinding.support.v7.widget.RxSearchView;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MultipleSpeciesPickerActivity extends BaseActivity {

  private static final String TAG = "SubjectPickerActivity";

  SpeciesPickerAdapter adapter;

  protected TextView empty;

  protected RecyclerView list;

  protected CheckedTextView selectAll;
  
  @Inject Data data;
  @Inject SharedPrefs prefs;
  
  /**
   * Holds the search-box subscription, which is made in onCreateOptionsMenu and dropped in
   * onDestroy.
   */
  private CompositeSubscription subscriptions = new CompositeSubscription();
  
  /**
   * The species source is fetched once and then reused for every search and sort.
   */
  private Observable<Subject> getSubjects;
  
  public static final String EXTRA_RESULT = "result";
  /**
   * Passed to SortByName; the menu sets it to 1 for common name, 2 for scientific name and 0 for
   * record count.
   */
  int sortOrder;
  /**
   * Selected species ids; the adapter holds this same set, so its row clicks change it in place.
   */
  private HashSet<String> subjects = new HashSet<>();
  
  public static Intent newIntent(Context context, Set<String> selectedSubjects) {
    Intent intent = new Intent(context, MultipleSpeciesPickerActivity.class);
    // The selection travels as a JSON array string and is read back in onCreate with a HashSet
    // TypeToken.
    intent.putExtra(Intent.EXTRA_SUBJECT, new Gson().toJson(selectedSubjects));
    return intent;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_multiple_species_picker);
    
    empty = (TextView) findViewById(R.id.empty);
    list = (RecyclerView) findViewById(R.id.list);

    selectAll = (CheckedTextView)findViewById(R.id.select_all);
    selectAll.setOnClickListener(this::onSelectAllClicked);

    Set<String> favorites = new Gson().fromJson(getIntent().getStringExtra(Intent.EXTRA_SUBJECT),
            new TypeToken<HashSet<String>>() {}.getType());

    // Gson returns null when the extra is absent, and only a non-null result is copied into the
    // selection.
    if(favorites != null) {
      subjects.addAll(new Gson().fromJson(getIntent().getStringExtra(Intent.EXTRA_SUBJECT),
              new TypeToken<HashSet<String>>() {
              }.getType()));
    }

    adapter = new SpeciesPickerAdapter(this, getSelection());
    list.setLayoutManager(new LinearLayoutManager(this));
    list.addItemDecoration(new DividerItemDecoration(this, 1));
    list.setAdapter(adapter);

    // The list starts in common-name order, with no search text.
    sortOrder = 1;
    loadSubjects(null);
    
  }

  public void onSelectAllClicked(View v){
    CheckedTextView checkBox = (CheckedTextView)v;

    // Changes the shared set, so the adapter sees the new state at the next notifyDataSetChanged.
    HashSet<String> selection = getSelection();

    checkBox.setChecked(!checkBox.isChecked());
    checkBox.setText(checkBox.isChecked() ? R.string.deselect_all : R.string.select_all);
    // Only the rows now loaded are changed; while a search is active, selections outside its
    // matches are left as they are.
    for(int i = 0; i < adapter.getItemCount(); i++){
      Subject item = adapter.getItem(i);
      if(checkBox.isChecked()){
        selection.add(item.getSubId().toString());
      } else {
        selection.remove(item.getSubId().toString());
      }

    }
    adapter.notifyDataSetChanged();
  }
  
  private void loadSubjects(final String query){
    if (getSubjects == null) {
      getSubjects = data.getSubjectsForFilter();
    }

    // A null or empty query lets every species through; see matches.
    Observable<Subject> subjects = getSubjects.filter(speciesListItem -> matches(speciesListItem, query));

    // The filtering and sorting run on the io scheduler, and the results are delivered on the main
    // thread so they can touch the views.
    subjects.toSortedList(new SortByName(sortOrder)).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .compose(bindToLifecycle())
        .subscribe(list -> {
          adapter.swap(list);
          if (list.size() == 0) {
            empty.setVisibility(View.VISIBLE);
          } else {
            empty.setVisibility(View.GONE);
          }
          // Checked only when every loaded row is in the selection.
          boolean allSelected = !list.isEmpty();
          for (Subject item : list) {
            if (!getSelection().contains(item.getSubId().toString())) {
              allSelected = false;
              break;
            }
          }
          selectAll.setChecked(allSelected);
          selectAll.setText(allSelected ? R.string.deselect_all : R.string.select_all);
        });

  }

  public HashSet<String> getSelection() {
    return subjects;
  }

  private boolean matches(Subject s, String query) {
    if (!TextUtils.isEmpty(query)) {
      // The query must start at a word boundary anywhere in "common scientific"; "oak" matches
      // "Red oak Quercus rubra", but "ak" does not match, since the "o" before it is a word
      // character. Pattern.quote makes regex symbols in the query literal.
      String pattern = ".*\\b" + Pattern.quote(query) + ".*";
      return Pattern.compile(pattern, Pattern.CASE_INSENSITIVE)
          .matcher(s.getCommonName() + " " + s.getScientificName())
          .matches();
    }
    return true;
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.multiple_species_picker, menu);
    SearchView searchview = (SearchView) menu.findItem(R.id.action_search).getActionView();
    searchview.setIconifiedByDefault(false);
    // skip(1) drops the text that queryTextChanges emits at once on subscribe, and debounce waits
    // for a 400 ms pause in typing before searching again.
    subscriptions.add(RxSearchView.queryTextChanges(searchview)
        .skip(1)
        .debounce(400, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(query -> handlesSearchText(query.toString()))
    );
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    switch(id){
      case R.id.action_done:
        // Uses the app's "SPECIES" preferences file, not the injected prefs field, and then closes
        // the screen.
        SharedPreferences prefs = getSharedPreferences("SPECIES", MODE_PRIVATE);
        prefs.edit().putStringSet("filter_species", getSelection()).apply();
        finish();
        return true;
      case R.id.menu_sort_sn:
        // Every sort choice reloads with a null query, so the full list comes back in the new
        // order.
        sortOrder = 2;
        loadSubjects(null);
        return true;
      case R.id.menu_sort_cn:
        sortOrder = 1;
        loadSubjects(null);
        return true;
      case R.id.menu_sort_record:
        sortOrder = 0;
        loadSubjects(null);
        return true;
    }
    return super.onOptionsItemSelected(item);
    
  }

  private void handlesSearchText(String query) {
    loadSubjects(query);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Stops the search subscription so that it no longer calls into a destroyed activity.
    subscriptions.unsubscribe();
  }
  
  @Override protected void inject(ActivityComponent activityComponent) {
    activityComponent.inject(this);
  }
}
