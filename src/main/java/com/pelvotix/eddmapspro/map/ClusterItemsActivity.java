/*
 * Lists the mappings passed in its launching Intent. When one is tapped, it looks up the current
 * copy by object id and offers a choice between viewing its detail and reporting a revisit.
 * newIntent packs the list as parcelables, onCreate unpacks it into the adapter, and the adapter
 * calls onItemClicked with the tapped position.
 */
package com.pelvotix.eddmapspro.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvotix.eddmaps.ui.widget.DividerItemDecoration;
import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.model.Mapping;
import com.pelvotix.eddmapspro.data.model.PendingRevisit;
import com.pelvotix.eddmapspro.mapping.MappingViewActivity;
import com.pelvotix.eddmapspro.revisit.RevisitFormActivity;
import com.pelvotix.eddmapspro.util.AccountUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ClusterItemsActivity extends BaseActivity implements ClusterItemAdapter.Callbacks {
    private static final String EXTRA_MAPPINGS = "mappings";

    RecyclerView recyclerView;

    ClusterItemAdapter adapter;

    /**
     * Used to reload a tapped mapping, since the Intent holds only a snapshot taken when the list
     * was built.
     */
    private Data data;

    public static Intent newIntent(Context context, List<Mapping> mappings) {
        Intent intent = new Intent(context, ClusterItemsActivity.class);
        // putParcelableArrayListExtra needs an ArrayList, so any List the caller passes is copied
        // into one.
        intent.putParcelableArrayListExtra(EXTRA_MAPPINGS, new ArrayList<>(mappings));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cluster_items);

        data = new Data(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        adapter = new ClusterItemAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));

        ArrayList<Mapping> mappings = getIntent().getParcelableArrayListExtra(EXTRA_MAPPINGS);
        // swap hands the unpacked list to the adapter, which then supplies the rows and the items
        // read back in onItemClicked.
        adapter.swap(mappings);
    }

    @Override
    public void onItemClicked(int position) {
        Mapping mapping = adapter.getItem(position);
        // The Intent copy may be older than the stored one, so the dialog title and both follow-up
        // screens use the reloaded mapping.
        Mapping updatedMapping = data.getMappingByObjectID(mapping.getObjectId());

        // display alert dialog with options
        new AlertDialog.Builder(this)
                .setTitle(String.format(Locale.US, "#%s", updatedMapping.getObjectId()))
                .setItems(new String[]{"View Detail", "Report a Revisit"}, (dialog, which) -> {
                    // which is the index into the items array above: 0 opens the detail view and 1
                    // starts a revisit report.
                    if (which == 0) {
                        // show mapping
                        Intent intent = MappingViewActivity.newIntent(this, updatedMapping);
                        startActivity(intent);
                    } else if (which == 1) {
                        // The revisit is built from the user that AccountUtils returns and the
                        // reloaded mapping, then handed to the form screen.
                        PendingRevisit pendingRevisit = PendingRevisit.newInstance(AccountUtils.getUser(getApplicationContext()), updatedMapping);
                        Intent intent = RevisitFormActivity.newIntent(getApplicationContext(), pendingRevisit);
                        startActivity(intent);
                    }
                })
                .show();
    }
}
