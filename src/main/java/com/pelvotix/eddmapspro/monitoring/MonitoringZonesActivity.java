/*
 * Screen that lists the user's monitoring zones under project headers and lets the user enable,
 * download, refresh or cancel each zone. onCreate registers for EventBus events and calls sync,
 * which asks MonitoringZonesProvider to refresh zones from the server. A true result reloads the
 * list from the database through populateList, and false offers re-login. A download tap marks the
 * zone status 1, persists it and starts CacheLocationsService. handleDataParseEvent finds the
 * reply's zone by site id and sets status 2 or back to 0, and the adapter shows controls from that
 * status.
 */
package com.pelvotix.eddmapspro.monitoring;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvotix.eddmaps.ui.widget.DividerItemDecoration;
import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.model.MonitoringLocation;
import com.pelvotix.eddmapspro.help.HelpActivity;
import com.pelvotix.eddmapspro.map.MainActivity;
import com.pelvotix.eddmapspro.util.AccountUtils;
import com.pelvotix.eddmapspro.util.AppUtils;
import com.eowise.recyclerview.stickyheaders.StickyHeadersBuilder;
import com.eowise.recyclerview.stickyheaders.StickyHeadersItemDecoration;

import java.util.List;

import rx.Subscription;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MonitoringZonesActivity extends BaseActivity implements MonitoringZoneAdapter.Callbacks {
    RecyclerView recyclerView;
    TextView emptyView;
    protected ProgressBar progress;

    private MonitoringZoneAdapter adapter;
    private StickyHeadersItemDecoration mHeaders;
    private Data data;
    /**
     * Holds the most recent sync, so onDestroy can stop its callback from reaching a destroyed
     * screen.
     */
    private Subscription syncSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitoring_zones);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        emptyView = (TextView) findViewById(R.id.empty);
        progress = (ProgressBar) findViewById(R.id.progress);

        data = new Data(this);
        adapter = new MonitoringZoneAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        recyclerView.setAdapter(adapter);

        // Events reach this screen from creation until it is destroyed, so a download result posted
        // while another screen is in front is still handled.
        EventBus.getDefault().register(this);

        sync();
    }

    @Override
    protected void onDestroy() {
        if (syncSubscription != null) {
            syncSubscription.unsubscribe();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    protected void sync() {
        // Without a network, the toast only warns and the sync still runs. The provider returns
        // true on an IOException, so the cached list is shown.
        if (!AppUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.toast_network_message, Toast.LENGTH_LONG).show();
        }
        progress.setVisibility(View.VISIBLE);

        // The provider works on the io scheduler. The last observeOn delivers the result on the
        // main thread, which the list update and the dialog need.
        syncSubscription = MonitoringZonesProvider.getInstance(this)
                .syncMonitoringZones(AccountUtils.getUser(this))
                .observeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        // The provider emits false only for a 401 or 403 response. Every other
                        // outcome, including errors, loads the cached list.
                        if (!success) {
                            promptExpireAlert();
                        }
                        else {
                            populateList();
                        }

                    }
                });

    }

    protected void populateList() {
        progress.setVisibility(View.GONE);
        // The list always comes from the local database, so it shows whatever the last sync and
        // downloads stored.
        List<MonitoringLocation> siteGroups = data.getMonitoringZones(AccountUtils.getUser(this).id);
        adapter.swap(siteGroups);
        recyclerView.setVisibility(siteGroups.size() == 0 ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(siteGroups.size() == 0 ? View.VISIBLE : View.GONE);

        // The old header decoration is removed before a new one is added. Otherwise each reload
        // would stack another set of headers.
        if (mHeaders != null)
            recyclerView.removeItemDecoration(mHeaders);

        mHeaders = new StickyHeadersBuilder()
                .setAdapter(adapter)
                .setRecyclerView(recyclerView)
                .setStickyHeadersAdapter(new ProjectHeaderAdapter(siteGroups))
                .build();
        recyclerView.addItemDecoration(mHeaders);
    }

    /**
     * The dialog cannot be dismissed, so the user must choose. Login signs out, and Continue shows
     * the cached zones.
     */
    public void promptExpireAlert() {
        new AlertDialog.Builder(this)
                .setTitle("Login session expired")
                .setMessage("You can choose to continue using previously cached/downloaded areas but we recommend login again to get accurate list.")
                .setPositiveButton("Login", (dialog, which) -> bearerTokenExpired())
                .setNeutralButton("Continue",(dialog, which) -> {
                    populateList();
                })
                .setCancelable(false)
                .show();
    }

    /**
     * The stored user is cleared, and the task is restarted at MainActivity, so Back cannot return
     * to this screen.
     */
    public void bearerTokenExpired() {
        Toast.makeText(this, "Login session expired. Please login again", Toast.LENGTH_LONG).show();
        AccountUtils.setUser(this, null);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }


    @Override
    public void onItemClicked(int position, boolean checked) {
        MonitoringLocation zone = adapter.getItem(position);
        // The enabled flag is saved right away, with no network call.
        data.getDb().persist(zone.setIsEnabled(checked));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefreshClicked(int position) {
        if (!AppUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.toast_network_message, Toast.LENGTH_LONG).show();
            return;
        }
        // Refresh removes the zone's stored locations through deleteLocations and then follows the
        // same path as a fresh download.
        MonitoringLocation zone = adapter.getItem(position);
        data.deleteLocations(zone);
        adapter.notifyDataSetChanged();
        onDownloadClicked(position);
    }

    @Override
    public void onDownloadClicked(int position) {
        if (!AppUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.toast_network_message, Toast.LENGTH_LONG).show();
            return;
        }
        MonitoringLocation zoneParent = adapter.getItem(position);

        // 1 = downloading
        zoneParent.setStatus(1);
        data.getDb().persist(zoneParent);

        // The site id travels back in the event, so the result finds its row even when a refresh
        // has reloaded the list in between.
        CacheLocationsService.start(this, zoneParent.getSiteId(), zoneParent.getProjectId(), position);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCancelClicked(int position) {
        // Cancel does not stop the running service. The eventual result is handled by the status
        // check in handleDataParseEvent.
        MonitoringLocation zone = adapter.getItem(position);
        data.deleteLocations(zone);
        adapter.notifyItemChanged(position);
    }

    /**
     * MAIN thread mode delivers the event on the main thread, so the adapter can be changed here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDataParseEvent(CacheLocationsService.SaveLocationsEvent dataParseEvent) {
        MonitoringLocation zone = null;
        // The scan matches by site id because positions can change after a sync. If several rows
        // share the id, the last match is used, and a zone no longer listed leaves zone null.
        for (MonitoringLocation listed : adapter.getList()) {
            if (listed.getSiteId() == dataParseEvent.siteId) zone = listed;
        }
        // A zone no longer downloading was cancelled (0) or downloaded again meanwhile (2). A
        // cancelled download keeps none of the locations it stored.
        if (zone == null || zone.getStatus() != 1) {
            if (zone != null && zone.getStatus() == 0) data.deleteLocations(zone);
            return;
        }
        switch (dataParseEvent.eventType) {
            case CacheLocationsService.PARSE_FILE_COMPLETED:
                MonitoringLocation monZone = zone;

                // 2 = downloaded
                monZone.setStatus(2);
                data.getDb().persist(monZone);
                adapter.notifyDataSetChanged();

                break;

            case CacheLocationsService.PARSE_FILE_ERRORED:
                MonitoringLocation monZoneFailed = zone;
                // 0 = not downloaded
                monZoneFailed.setStatus(0);
                data.getDb().persist(monZoneFailed);

                adapter.notifyDataSetChanged();

                // Only 403 leads to the re-login dialog. A 401, a 500 from a network or parse
                // failure, or any other code shows the short toast.
                if (dataParseEvent.code == 403)
                    promptExpireAlert();
                else
                    Toast.makeText(this, "Something went wrong. Download failed.", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.info_refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu refresh reruns the whole zone sync from the server.
        if (item.getItemId() == R.id.refresh) {
            sync();
            return true;
        }
        else if (item.getItemId() == R.id.action_page_info) {
            startActivity(HelpActivity.newIntent(this,4));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return R.id.nav_monitoring;
    }
}
