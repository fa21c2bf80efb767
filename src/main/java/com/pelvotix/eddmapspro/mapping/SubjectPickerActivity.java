/*
 * Lets the user pick one subject from a searchable, sortable list and hands it back to the caller
 * as the activity result. loadSubjects drives the list: it reuses one cached subject source,
 * filters it by the current query, sorts it by sortOrder and swaps the result into the adapter on
 * the main thread. The search box, the sort items and the refresh item each change the query,
 * sortOrder or source, then call loadSubjects again.
 */
package com.pelvotix.eddmapspro.mapping;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvotix.eddmaps.ui.widget.ArrayAdapter;
import com.pelvotix.eddmaps.ui.widget.ItemClickSupport;
import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.SharedPrefs;
import com.pelvotix.eddmapspro.data.model.Subject;
import com.pelvotix.eddmapspro.di.ActivityComponent;
import com.pelvotix.eddmapspro.util.SortByName;
import com.bumptech.glide.Glide;
import com.jakewharton.rxbinding.support.v7.widget.RxSearchView;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SubjectPickerActivity extends BaseActivity implements ItemClickSupport.OnItemClickListener{
  public static final String EXTRA_RESULT = "result";

  RecyclerView listView;
  protected TextView empty;
  protected ProgressBar progress;

  private CompositeSubscription subscriptions = new CompositeSubscription();
  @Inject Data data;
  @Inject SharedPrefs prefs;
  /**
   * Cached source of the full subject list, created on first load and replaced only by refresh;
   * every reload filters and sorts this same stream.
   */
  private Observable<List<Subject>> getSubjects;
  protected final SortByName sortFunc = new SortByName();
  // 1 = common name, 2 = scientific name, 3 = proximity
  private int sortOrder = 3;
  private String query = null;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_subject_picker);
    listView = findViewById(R.id.recycler);
    empty = findViewById(R.id.empty);
    progress = findViewById(R.id.progress);

    listView.setAdapter(new SubjectAdapter());
    listView.setLayoutManager(new LinearLayoutManager(this));
    ItemClickSupport.addTo(listView).setOnItemClickListener(this);

    loadSubjects(null);
  }

  /**
   * When no subjects are stored locally, it fetches them remotely with replay().autoConnect(), so
   * the fetch runs once and later filter or sort changes replay the cached list instead of
   * fetching again. Filtering and sorting run on the io scheduler, and view updates arrive on the
   * main thread, bound to the activity lifecycle. An empty result hides the list and shows the
   * empty view.
   */
  private void loadSubjects(String query) {
    progress.setVisibility(View.VISIBLE);
    if(getSubjects == null) {
      if(data.getLocalSubjectsCount() == 0) {
        getSubjects = data.getSubjects().replay().autoConnect();
      } else {
        getSubjects = data.getSubjectsLocal();
      }
    }
    getSubjects
        .flatMap(Observable::from)
        .filter(subject -> matches(subject, query))
        .toSortedList(sortFunc.sortOrder(sortOrder))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .compose(bindToLifecycle())
        .subscribe(subjects -> {
          ((SubjectAdapter) listView.getAdapter()).swap(subjects);
          listView.setVisibility((subjects.size() == 0) ? View.GONE : View.VISIBLE);
          empty.setVisibility((subjects.size() == 0) ? View.VISIBLE : View.GONE);
          progress.setVisibility(View.GONE);
        });
  }

  /**
   * A non-empty query must start at a word boundary somewhere in the common name, scientific name
   * and search tags joined by spaces, ignoring case. Pattern.quote makes its characters match
   * literally. For example, "rose" matches "Multiflora rose", but "ose" does not, since there is
   * no boundary between "r" and "ose". A null or empty query matches every subject.
   */
  private boolean matches(Subject s, String query) {
    if(!TextUtils.isEmpty(query)) {
      Pattern pattern = Pattern.compile(String.format(".*%s.*", "\\b" + Pattern.quote(query)), Pattern.CASE_INSENSITIVE);
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append(s.getCommonName()).append(" ");
      stringBuilder.append(s.getScientificName()).append(" ");
      stringBuilder.append(s.getSearchTags());
      Matcher m = pattern.matcher(stringBuilder.toString());
      boolean b = m.matches();
      return b;
    } else {
      return true;
    }
  }

  /**
   * Returns the tapped subject under EXTRA_RESULT with RESULT_OK, which ReviewFormActivity reads
   * in onActivityResult.
   */
  @Override public void onItemClicked(RecyclerView recyclerView, int position, View v) {
    Subject subject = ((SubjectAdapter) recyclerView.getAdapter()).getItem(position);
    Intent intent = new Intent();
    intent.putExtra(EXTRA_RESULT, subject);
    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.subject_picker, menu);
    MenuItem searchItem = menu.findItem(R.id.action_search);
    SearchView searchView = (SearchView) searchItem.getActionView();
    searchView.setIconifiedByDefault(false);
    // skip(1) drops the text the search view emits on subscription. debounce waits for a 400 ms
    // pause in typing so that no reload starts for each keystroke. Results move back to the main
    // thread before touching views, and the subscription is released in onDestroy.
    subscriptions.add(RxSearchView.queryTextChanges(searchView)
        .skip(1)
        .debounce(400, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(queryText -> handlesSearchText(queryText.toString())));

    // Proximity is checked to match the initial sortOrder of 3.
    menu.findItem(R.id.menu_sort_pr).setChecked(true);
    return true;
  }

  /**
   * Sort items set sortOrder and reload with the last search query kept. Refresh swaps in a fresh
   * remote source and reloads with no filter.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if(item.getItemId() == R.id.menu_sort_sn) {
      item.setChecked(true);
      sortOrder = 2;
      loadSubjects(query);
      return true;
    }
    if(item.getItemId() == R.id.menu_sort_cn) {
      item.setChecked(true);
      sortOrder = 1;
      loadSubjects(query);
      return true;
    }
    if(item.getItemId() == R.id.menu_sort_pr) {
      item.setChecked(true);
      sortOrder = 3;
      loadSubjects(query);
    } else if(item.getItemId() == R.id.refresh) {
      getSubjects = data.getSubjects().replay().autoConnect();
      loadSubjects(null);
    }
    return super.onOptionsItemSelected(item);
  }

  private void handlesSearchText(String query) {
    this.query = query;
    loadSubjects(query);
  }


  @Override protected void onDestroy() {
    super.onDestroy();
    subscriptions.unsubscribe();
  }

  /**
   * Adapter over the sorted subjects; setHasStableIds relies on getItemId returning the subject's
   * subId.
   */
  private class SubjectAdapter extends ArrayAdapter<Subject, ViewHolder> {
    SubjectAdapter() {
      super();
      setHasStableIds(true);
    }


    @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subject_item, parent, false);
      return new ViewHolder(view);
    }

    @Override public void onBindViewHolder(ViewHolder holder, int position) {
      Subject subject = getItem(position);
      holder.commonNameView.setText(subject.getCommonName());
      holder.scientificNameView.setText(subject.getScientificName());
      // A subject without a thumbnail URL gets the placeholder drawable, so a recycled row never
      // keeps the previous subject's image.
      if(!TextUtils.isEmpty(subject.getThumbnail())) Glide.with(SubjectPickerActivity.this).load(subject.getThumbnail()).into(holder.thumbnailView);
      else Glide.with(SubjectPickerActivity.this).load(R.drawable.ic_missing_thumbnail).into(holder.thumbnailView);
    }

    @Override public long getItemId(int position) {
      // Uses the subject's subId, so a subject keeps the same id wherever it appears in the list.
      return getItem(position).getSubId();
    }
  }

  static class ViewHolder extends RecyclerView.ViewHolder {
    ImageView thumbnailView;
    TextView commonNameView;
    TextView scientificNameView;
    public ViewHolder(View itemView) {
      super(itemView);
      thumbnailView = itemView.findViewById(R.id.thumbnail);
      commonNameView = itemView.findViewById(R.id.common_name);
      scientificNameView = itemView.findViewById(R.id.scientific_name);
    }
  }

  @Override protected void inject(ActivityComponent c) {
    c.inject(this);
  }
}
