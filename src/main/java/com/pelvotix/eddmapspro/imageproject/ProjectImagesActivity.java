/*
 * Lists the project images recorded for one Site and lets the user add, open and delete them. The
 * Site arrives in the intent and survives recreation through the saved-instance state. onResume
 * reloads the list from Data each time, so images saved or removed on other screens appear on
 * return. Row taps open ImageFormActivity for that image, the add action opens it for a new Image
 * tied to this site and the current user, and long presses ask to delete.
 */
package com.pelvotix.eddmapspro.imageproject;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvotix.eddmaps.ui.widget.DividerItemDecoration;
import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.model.Image;
import com.pelvotix.eddmapspro.data.model.Site;
import com.pelvotix.eddmapspro.di.ActivityComponent;
import com.pelvotix.eddmapspro.util.AccountUtils;

import java.util.List;

import javax.inject.Inject;

public class ProjectImagesActivity extends BaseActivity implements ProjectImageAdapter.Callbacks {

    public static final String EXTRA_SITE = "site";

    @Inject
    Data data;

    // Instance variables
    private Site mSite;

    // UI variables
    RecyclerView recyclerView;
    TextView emptyView;

    ProjectImageAdapter adapter;

    @Override
    protected void inject(ActivityComponent component) {
        component.inject(this);
    }

    public static Intent newIntent(Context packageContext, Site site) {
        Intent intent = new Intent(packageContext, ProjectImagesActivity.class);
        intent.putExtra(EXTRA_SITE, site);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_images);

        recyclerView = findViewById(R.id.list);
        emptyView = findViewById(R.id.empty);

        // mSite is read from the intent on first creation and from the saved state on recreation.
        if (savedInstanceState == null) {
            mSite = getIntent().getParcelableExtra(EXTRA_SITE);
        } else {
            mSite = savedInstanceState.getParcelable(EXTRA_SITE);
        }

        // With no Site there is nothing to list, so the screen closes. Returning early skips the
        // adapter setup that would use mSite.
        if (mSite == null) {
            finish();
            Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            return;
        }

        setTitle(mSite.getSiteName());
        adapter = new ProjectImageAdapter(this, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_SITE, mSite);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate picks up changes made in ImageFormActivity once
        // the user comes back.
        refreshList();
    }

    /**
     * An empty result shows the empty view and hides the list. Only a non-empty result is handed
     * to adapter.swap; on an empty one the adapter is left as it was behind the hidden list.
     */
    public void refreshList() {
        List<Image> reports = data.getProjectImagesBySite(mSite.getUuid());

        emptyView.setVisibility(reports.size() == 0 ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(reports.size() == 0 ? View.GONE : View.VISIBLE);
        if (reports.size() > 0) {
            adapter.swap(reports);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.sites, menu);
        // The sites menu is reused, with its sync item hidden on this screen.
        menu.findItem(R.id.action_sync).setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            // A fresh, unsaved Image for this site opens the form in editable mode, with the
            // camera and Save available.
            Intent intent = ImageFormActivity.newIntent(this, Image.newInstance(
                    AccountUtils.getUser(this), mSite.getUuid()));
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClicked(int position) {
        // The existing record is passed as is; if it is saved, the form shows it read-only.
        Intent intent = ImageFormActivity.newIntent(this, adapter.getItem(position));
        startActivity(intent);
    }

    @Override
    public void onDeleteClicked(int position) {
        // The Image is read before the dialog opens, so the lambda deletes that record by its uuid
        // even if positions shift meanwhile. The list is then reloaded.
        Image item = adapter.getItem(position);
        new AlertDialog.Builder(this)
                .setTitle(item.getImageLabel())
                .setMessage("Do you want to delete this record?")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    data.deleteProjectImage(item.getUuid());
                    refreshList();
                })
                .setNegativeButton(android.R.string.cancel, ((dialog, which) -> {
                    dialog.dismiss();
                }))
                .show();
    }
}
