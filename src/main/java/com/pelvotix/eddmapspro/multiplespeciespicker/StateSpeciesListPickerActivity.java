/*
 * Lets the user pick species from one state's list, grouped by sorted rank in an expandable list,
 * and saves both the picked species and the fully picked ranks on Done. The starting selection
 * comes from a JSON extra in the intent. The state name is read from the "STATE" preferences, and
 * the rank ticks from the "RANK" preferences. onCreate builds a map from rank to species through
 * Data and hands it, together with the two sets, to CustomExpandableListAdapter. The adapter
 * changes those sets directly, so onOptionsItemSelected writes them out as they are.
 */
package com.pelvotix.eddmapspro.multiplespeciespicker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ExpandableListView;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.SharedPrefs;
import com.pelvotix.eddmapspro.data.model.StateList;
import com.pelvotix.eddmapspro.di.ActivityComponent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public class StateSpeciesListPickerActivity extends BaseActivity {
    ExpandableListView listView;
    public CustomExpandableListAdapter adapter;

    @Inject
    SharedPrefs prefs;

    @Inject
    Data data;

    List<String> groupheaders;
    HashMap<String, List<StateList>> childs;
    /**
     * Parsed straight from the intent extra and then shared with the adapter; it is not copied.
     */
    private HashSet<String> subjects;
    Set<String> checkedRank;

    public static Intent newIntent(Context context, Set<String> selectedSubjects) {
        Intent intent = new Intent(context, StateSpeciesListPickerActivity.class);
        intent.putExtra(Intent.EXTRA_SUBJECT, new Gson().toJson(selectedSubjects));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_state_species_list_picker);

        listView = findViewById(R.id.expandableListView);

        subjects = new Gson().fromJson(getIntent().getStringExtra(Intent.EXTRA_SUBJECT),
                new TypeToken<HashSet<String>>() {
                }.getType());

        SharedPreferences stateIntent = getSharedPreferences("STATE", MODE_PRIVATE);
        // An empty string is used when no state has been saved.
        String state = stateIntent.getString("state", "");

        SharedPreferences checkListPreferences = getSharedPreferences("RANK", MODE_PRIVATE);

        // Copy, since the set returned by SharedPreferences must not be modified
        checkedRank = new HashSet<>(checkListPreferences.getStringSet("rank", new HashSet<String>()));

        // Copied into a new list so that it can be sorted; the adapter's group positions follow
        // this sorted order.
        groupheaders = new ArrayList<>(data.getRank(state));

        Collections.sort(groupheaders);

        childs = new HashMap<>();
        // One getSubjects call per rank fills the map the adapter reads; every header must get an
        // entry here.
        for(String group: groupheaders){
            childs.put(group, data.getSubjects(group, state));
        }

        // The adapter receives the live subjects and checkedRank sets, which are later saved in
        // onOptionsItemSelected.
        adapter = new CustomExpandableListAdapter(this, groupheaders, childs, subjects, checkedRank);
        listView.setAdapter(adapter);

    }

    public HashSet<String> getSelection() {
        return subjects;
    }

    public Set<String> getRank(){
        return checkedRank;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.state_species_picker, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id){
            case R.id.action_done:
                // A local SharedPreferences shadows the injected prefs field here; the selection
                // goes to the "SPECIES_STATE" file.
                SharedPreferences prefs = getSharedPreferences("SPECIES_STATE", MODE_PRIVATE);
                prefs.edit().putStringSet("state_filter_species", getSelection()).apply();

                SharedPreferences checkListPreferences = getSharedPreferences("RANK", MODE_PRIVATE);
                // The ticked ranks are saved back to the same "RANK" key that onCreate reads, so
                // they come back the next time the screen opens.
                checkListPreferences.edit().putStringSet("rank", getRank()).apply();

                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void inject(ActivityComponent activityComponent) {
        activityComponent.inject(this);
    }
}
