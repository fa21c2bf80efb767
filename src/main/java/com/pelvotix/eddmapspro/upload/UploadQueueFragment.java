/*
 * Shows the locally saved records waiting for upload, lets the user open, select, delete or queue
 * them, and follows upload progress through service events. populateList loads the pending items
 * from Data on an io thread, sorts them and swaps them into the adapter. An upload marks ready
 * items as status 1, persists them and starts UploadService, and mIsUploading then blocks new
 * uploads and row clicks until an UploadFinishedEvent arrives. Per-item events set a row to status
 * 2, remove it on success or return it to 0 on failure. Multi-selection runs through an
 * ActionMode, and selectedItemPositions plus each item's transitory "checked" flag exist only
 * between startActionMode and onDestroyActionMode.
 */
package com.pelvotix.eddmapspro.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseFragment;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.SharedPrefs;
import com.pelvotix.eddmapspro.data.model.ContestReview;
import com.pelvotix.eddmapspro.data.model.Image;
import com.pelvotix.eddmapspro.data.model.MonitoringLocation;
import com.pelvotix.eddmapspro.data.model.PendingMapping;
import com.pelvotix.eddmapspro.data.model.PendingRevisit;
import com.pelvotix.eddmapspro.data.model.Review;
import com.pelvotix.eddmapspro.data.model.Site;
import com.pelvotix.eddmapspro.data.model.SiteMonitoringReport;
import com.pelvotix.eddmapspro.di.ActivityComponent;
import com.pelvotix.eddmapspro.event.QueueObservable;
import com.pelvotix.eddmapspro.help.HelpActivity;
import com.pelvotix.eddmapspro.imageproject.ImageFormActivity;
import com.pelvotix.eddmapspro.imageproject.SiteFormActivity;
import com.pelvotix.eddmapspro.imageproject.SiteGroupFormActivity;
import com.pelvotix.eddmapspro.map.MainActivity;
import com.pelvotix.eddmapspro.mapping.ContestFormActivity;
import com.pelvotix.eddmapspro.mapping.MappingFormActivity;
import com.pelvotix.eddmapspro.mapping.ReviewFormActivity;
import com.pelvotix.eddmapspro.oneform.SiteMonitoringActivity;
import com.pelvotix.eddmapspro.revisit.RevisitFormActivity;
import com.pelvotix.eddmapspro.util.AccountUtils;
import com.pelvotix.eddmapspro.util.AppUtils;
import com.pelvotix.eddmapspro.util.UiUtils;
import com.example.internet_speed_testing.InternetSpeedBuilder;
import com.example.internet_speed_testing.ProgressionModel;
import com.yahoo.squidb.data.TableModel;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UploadQueueFragment extends BaseFragment implements ActionMode.Callback, UploadQueueAdapter.Callbacks {
    private static final String TAG = UploadQueueFragment.class.getSimpleName();

    /**
     * Stored in onAttach and used for toasts, intents, colours and the layout manager.
     */
    private Context context;
    RecyclerView listView;
    android.view.View emptyView;

    android.widget.LinearLayout networkView;

    android.widget.TextView networkHint,networkDownload,networkUpload;

    private UploadQueueAdapter adapter;
    private ActionMode actionMode;
    /**
     * Adapter positions of the selected rows, kept in the order they were picked. It is non-null
     * only while the action mode is active, and it must be adjusted whenever rows are removed.
     */
    private LinkedHashSet<Integer> selectedItemPositions;

    @Inject SharedPrefs prefs;
    @Inject Data data;

    /**
     * Set in beginUpload when at least one item was queued, and cleared in onUploadFinished. While
     * it is set, uploads and row clicks only show a toast.
     */
    private boolean mIsUploading = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps the adapter, selection and mIsUploading across configuration
        // changes.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // Registration is tied to onCreate and onDestroy rather than to start and stop.
        EventBus.getDefault().register(this);
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        android.view.View view = inflater.inflate(R.layout.fragment_upload_queue, container, false);

        listView = (RecyclerView) view.findViewById(R.id.recycler);
        emptyView = view.findViewById(R.id.empty);
        networkView = (android.widget.LinearLayout)view.findViewById(R.id.network_layout);
        networkHint = (android.widget.TextView)view.findViewById(R.id.network_hint);
        networkDownload = (android.widget.TextView)view.findViewById(R.id.network_down);
        networkUpload = (android.widget.TextView)view.findViewById(R.id.network_up);
        adapter = new UploadQueueAdapter(this);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(adapter);
        // Runs once for each created view, so the banner shows the state at that moment and is not
        // refreshed later.
        checkNetwork();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so records edited in the form activities come back with their
        // saved state.
        populateList();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Events are delivered between onCreate and onDestroy, so item events sent while stopped
        // still reach this list.
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Every row still in the list goes back to status 0 and is persisted, so an item left
        // queued is selectable again next time.
        unqueuePendingItems();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.upload_queue, menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_select) {
            if (actionMode == null) {
                actionMode = startActionMode();
                updateActionModeTitle();
            }
            return true;
        }
        if (itemId == R.id.action_upload_all) {
            uploadAll();
            return true;
        }
        if (itemId == R.id.action_page_info) {
            // The argument 8 is passed through to HelpActivity unchanged.
            startActivity(HelpActivity.newIntent(context,8));
        }
        return super.onOptionsItemSelected(item);
    }

    // POPULATE LIST
    private void populateList() {
        // Example: items (status 0, time 5), (0, 9) and (1, 7) sort to (0, 9), (0, 5), (1, 7), so
        // ready rows come first, then queued ones, then those being uploaded.
        data
                .getPendingItems()
                .subscribeOn(Schedulers.io())
                .flatMap(Observable::from)
                // By status ascending, then newest first
                .toSortedList(
                        (a, b) -> a.getStatus() < b.getStatus() ? -1
                                : a.getStatus() > b.getStatus() ? 1
                                : a.getTimestamp() < b.getTimestamp() ? 1
                                : a.getTimestamp() > b.getTimestamp() ? -1
                                : 0)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(list -> {
                    adapter.swap(list);
                    // The empty view is only toggled here, after the sorted list arrives.
                    emptyView.setVisibility(list.isEmpty() ? android.view.View.VISIBLE : android.view.View.GONE);
                });
    }

    // UPLOAD
    private void uploadAll() {
        if (mIsUploading) {
            Toast.makeText(context, R.string.toast_upload_in_progress, Toast.LENGTH_SHORT).show();
            return;
        }

        // defer reads the adapter's list when the chain is subscribed, which is on the io thread,
        // so the status changes and database writes in enqueue run off the main thread. Counting
        // with toList turns the outcome into one flag: true if no row had status 0.
        Observable
                .defer(() -> Observable.from(adapter.getList()))
                .compose(enqueue())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .toList()
                .map(List::size)
                .map(size -> size == 0)
                .subscribe(beginUpload());
    }

    // Only items with status 0 (ready) can be selected
    private static boolean isSelectable(PendingItem item) {
        return item.getStatus() == 0;
    }

    private void selectAll() {
        // Rows that are not selectable are skipped, and positions already in the set are not added
        // twice.
        for (int position = 0; position < adapter.getItemCount(); position++) {
            PendingItem item = adapter.getItem(position);
            if (isSelectable(item)) {
                ((TableModel) item).putTransitory("checked", true);
                selectedItemPositions.add(position);
            }
        }
        updateActionModeTitle();
        adapter.notifyDataSetChanged();
    }

    private void uploadSelectedItems() {
        if (mIsUploading) {
            Toast.makeText(context, R.string.toast_upload_in_progress, Toast.LENGTH_SHORT).show();
            return;
        }

        // The items must be collected before actionMode.finish(), because onDestroyActionMode
        // clears selectedItemPositions and sets it to null.
        List<PendingItem> list = new ArrayList<PendingItem>();
        for (int position : selectedItemPositions) {
            list.add(adapter.getItem(position));
        }
        actionMode.finish();

        Observable
                .defer(() -> Observable.from(list))
                .compose(enqueue())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .toList()
                .map(List::size)
                .map(size -> size == 0)
                .subscribe(beginUpload());
    }

    /**
     * Receives true when enqueue passed no item through. In that case only a toast is shown, the
     * service is not started and mIsUploading stays false.
     */
    private Action1<Boolean> beginUpload() {
        return empty -> {
            if (empty) {
                UiUtils.showLongToast(context, R.string.nothing_to_upload_msg);
            } else {
                mIsUploading = true;
                // Redraws every row so that the status 1 set in enqueue is shown.
                adapter.notifyDataSetChanged();

                // Start the service
                UploadService.startUpload(context);
            }
        };
    }

    // Marks ready items (status 0) as queued (status 1) and persists them
    private Observable.Transformer<PendingItem, PendingItem> enqueue() {
        // Items whose status is already 1 or 2 are dropped, so they are neither persisted again
        // nor counted. Example: statuses 0, 1 and 2 give a count of 1, so the upload starts;
        // statuses 1 and 2 alone give 0 and the "nothing to upload" toast.
        return observable -> observable
                .filter(item -> item.getStatus() == 0)
                .doOnNext(item -> {
                    item.setStatus(1);
                    // The status must be stored before UploadService starts, since the service is
                    // only started once the whole list has been processed.
                    data.getDb().persist((TableModel) item);
                });
    }

    /**
     * Resets every item in the adapter's list to status 0, whatever its current status, and writes
     * each one back to the database. It is called when an upload finishes and when the fragment is
     * destroyed.
     */
    public void unqueuePendingItems() {
        try {
            Observable
                    .from(adapter.getList())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .toList()
                    .subscribe(list -> {
                        for (PendingItem item : list) {
                            // The reset and the persist run in the subscriber on the main thread,
                            // because of observeOn above.
                            item.setStatus(0);
                            data.getDb().persist((TableModel) item);
                        }
                        adapter.notifyDataSetChanged();
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // DELETE
    private void deleteSelectedItems() {
        // Positions are removed highest first so that earlier removals don't shift the ones still
        // pending. For example, with {1, 3} selected, 3 is removed and then 1. Going ascending
        // would move the old 3 to 2. The TreeSet copy also keeps iteration independent of the
        // removals from selectedItemPositions made on the main thread below.
        Observable
                .from(new TreeSet<Integer>(selectedItemPositions).descendingSet())
                .subscribeOn(Schedulers.io())
                .doOnNext(position -> {
                    TableModel item = (TableModel) adapter.getItem(position);
                    // The record is deleted through its own model class, because the list mixes
                    // several table types.
                    data.getDb().delete(item.getClass(), item.getId());
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(position -> {
                    adapter.remove(position);
                    emptyView.setVisibility(adapter.getItemCount() == 0 ? android.view.View.VISIBLE : android.view.View.GONE);
                    // Because positions are processed highest first, removing this one leaves the
                    // lower positions still in the set valid.
                    selectedItemPositions.remove(position);
                })
                .doOnCompleted(() -> {
                    // Runs after every selected row has been deleted. Finishing the action mode
                    // clears the remaining checked flags and the selection.
                    actionMode.finish();
                    QueueObservable.getInstance().setFlag();
                })
                .subscribe();
    }

    // EVENT
    private int getPosition(long id, Class<? extends PendingItem> type) {
        for (int position = 0; position < adapter.getItemCount(); position++) {
            PendingItem item = adapter.getItem(position);
            if (((TableModel) item).getId() == id && item.getClass() == type) {
                return position;
            }
        }
        return -1;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUploadItemEvent(UploadService.UploadItemEvent event) {
        int position = getPosition(event.itemId, event.itemType);
        // Events for items that are not in the current list, such as after a reload, are ignored.
        if (position == -1) {
            return;
        }

        PendingItem item = adapter.getItem(position);

        switch (event.eventType) {
            // Upload started
            case 0:
                // Status 2 marks the row as being uploaded.
                item.setStatus(2);
                adapter.notifyItemChanged(position);
                break;

            // Upload finished
            case 1:
                adapter.remove(position);
                // The upload removed a row that may sit below selected rows, so the stored
                // positions must shift to keep pointing at the same items.
                shiftSelectionAfterRemoval(position);
                emptyView.setVisibility(adapter.getItemCount() == 0 ? android.view.View.VISIBLE : android.view.View.GONE);
                break;

            // Upload failed
            case -1:
                // Returning the item to status 0 makes it selectable and uploadable again.
                item.setStatus(0);
                adapter.notifyItemChanged(position);
                break;
        }
    }

    // Keeps stored selected positions in step with a row removed outside of deleteSelectedItems
    private void shiftSelectionAfterRemoval(int removed) {
        if (selectedItemPositions == null) {
            return;
        }
        // Example: with {1, 3, 5} selected and row 3 removed, the result is {1, 4}. The removed
        // position itself is dropped.
        LinkedHashSet<Integer> shifted = new LinkedHashSet<>();
        for (int p : selectedItemPositions) {
            if (p < removed) {
                shifted.add(p);
            } else if (p > removed) {
                shifted.add(p - 1);
            }
        }
        selectedItemPositions = shifted;
        // The title is updated because the count falls when the removed row was selected.
        updateActionModeTitle();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadFinished(UploadService.UploadFinishedEvent event) {
        // When there is no user or no token, the user is sent back to the main screen, and the
        // rest of this handler does not run.
        if(AccountUtils.getUser(context)==null || TextUtils.isEmpty(AccountUtils.getUser(context).token)){
            bearerTokenExpired();
            return;
        }
        if (event.completed) {
            // The notice preference defaults to true. Choosing "Don't show again" stores false, so
            // later successful uploads only show a toast.
            prefs.getAsync("upload_notice_show", true)
                    .map(Boolean::valueOf)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(show -> {
                        if (show) {
                            new AlertDialog.Builder(context)
                                    .setTitle("Uploaded")
                                    .setMessage(R.string.upload_notice_msg)
                                    .setPositiveButton(android.R.string.ok, (d, i) -> d.dismiss())
                                    .setNeutralButton("Don't show again", (d, i) -> {
                                        prefs.putAsync("upload_notice_show", false).subscribe();
                                        d.dismiss();
                                    })
                                    .show();
                        } else {
                            UiUtils.showLongToast(context, R.string.upload_finished_msg);
                        }
                    });
        } else {
            UiUtils.showLongToast(context, R.string.upload_error_msg);
        }

        // Any items still queued or in progress at the end go back to ready. mIsUploading is
        // cleared last, which lets the user upload again.
        unqueuePendingItems();
        QueueObservable.getInstance().setFlag();
        mIsUploading = false;
    }
    public void bearerTokenExpired() {
        Toast.makeText(context, "Login session expired. Please login again and try upload.", Toast.LENGTH_LONG).show();
        Intent i  = new Intent(context, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK clears the back stack, so MainActivity starts as the
        // root of a fresh task. The current activity is then finished.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        getActivity().finish();
    }

    // ADAPTER CALLBACKS
    @Override
    public void onItemClicked(int position) {
        if (mIsUploading) {
            Toast.makeText(context, R.string.toast_upload_in_progress, Toast.LENGTH_SHORT).show();
            return;
        }

        PendingItem item = adapter.getItem(position);

        // In selection mode a tap toggles selection instead of opening the record. A checked row
        // is always unchecked, and an unchecked row is only checked if its status is 0.
        if (actionMode != null) {
            TableModel tm = (TableModel) item;
            if (tm.hasTransitory("checked")) {
                tm.checkAndClearTransitory("checked");
                selectedItemPositions.remove(position);
            } else if (isSelectable(item)) {
                tm.putTransitory("checked", true);
                selectedItemPositions.add(position);
            }

            updateActionModeTitle();
            adapter.notifyItemChanged(position);
            return;
        }

        // The form to open depends on the record's runtime type. A record matching none of the
        // types below does nothing.
        if (item instanceof PendingMapping) {
            startActivity(MappingFormActivity.newIntent(context, (PendingMapping) item));
        } else if (item instanceof PendingRevisit) {
            startActivity(RevisitFormActivity.newIntent(context, (PendingRevisit) item));
        } else if (item instanceof Site) {
            Site site = (Site) item;
            if (site.isSiteGroup()) {
                startActivity(SiteGroupFormActivity.newIntent(context, site));
            } else {
                startActivity(SiteFormActivity.newIntent(context, site));
            }
        }
        else if(item instanceof Image){
            startActivity(ImageFormActivity.newIntent(context,(Image)item));
        }
        else if(item instanceof Review){
            startActivity(ReviewFormActivity.newIntent(context,(Review)item));
        }
        else if(item instanceof ContestReview){
            startActivity(ContestFormActivity.newIntent(context,(ContestReview) item));
        }
        else if(item instanceof SiteMonitoringReport){
            SiteMonitoringReport report = (SiteMonitoringReport) item;
            // A monitoring report can only be edited together with the forms of its location. If
            // the location cannot be found, only a toast is shown.
            MonitoringLocation monitoringLocation = data.getMonitoringLocation(report.getSiteId());
            if(monitoringLocation==null){
                Toast.makeText(context, "Site not available", Toast.LENGTH_LONG).show();
            }
            else
                startActivity(SiteMonitoringActivity.newIntent(context,report,monitoringLocation.getForms(),report.getFormIndex()));
        }
    }

    private ActionMode startActionMode() {
        adapter.setActionModeStarted(true);
        // The set is created before the mode starts because updateActionModeTitle, which callers
        // run right after this, reads its size.
        selectedItemPositions = new LinkedHashSet<>();
        return getActivity().startActionMode(this);
    }

    private void updateActionModeTitle() {
        // Needs both actionMode and selectedItemPositions to be non-null, so it can only run while
        // selection mode is active.
        actionMode.setTitle(String.format(Locale.getDefault(), "%d selected", selectedItemPositions.size()));
    }

    @Override
    public void onItemLongClicked(int position) {
        // A long press starts selection mode with the pressed row already selected. While the mode
        // is active, long presses do nothing.
        if (actionMode == null) {
            actionMode = startActionMode();
            ((TableModel) adapter.getItem(position)).putTransitory("checked", true);
            selectedItemPositions.add(position);
            updateActionModeTitle();
            adapter.notifyDataSetChanged();
        }
    }

    //  ACTION MODE CALLBACKS
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.pending_item, menu);
        // Returning true lets the action mode be created and shown.
        return true;
    }


    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False means the menu was not changed, so it is not redrawn.
        return false;
    }


    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_select_all) {
            selectAll();
            return true;
        }
        if (itemId == R.id.action_upload) {
            uploadSelectedItems();
            return true;
        }
        if (itemId == R.id.action_delete) {
            new AlertDialog.Builder(getActivity())
                    .setMessage("Do you want to delete these records?")
                    .setPositiveButton(android.R.string.ok, (d, i) -> deleteSelectedItems())
                    .setNegativeButton(android.R.string.cancel, (d, i) -> d.dismiss())
                    .show();
            return true;
        }

        // Unhandled items return false so the action mode does not treat them as consumed.
        return false;
    }


    /**
     * Called both by actionMode.finish() and when the user dismisses the mode. It clears every
     * row's checked flag and sets selectedItemPositions to null, which shiftSelectionAfterRemoval
     * checks for. Setting actionMode to null lets the select menu item start a new mode.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        for (PendingItem item : adapter.getList()) {
            ((TableModel) item).checkAndClearTransitory("checked");
        }
        selectedItemPositions.clear();
        selectedItemPositions = null;

        adapter.setActionModeStarted(false);
        adapter.notifyDataSetChanged();

        actionMode = null;
    }

    @Override
    protected void inject(ActivityComponent component) {
        // Fills prefs and data. This must happen before populateList or any upload uses data.
        component.inject(this);
    }

    private void checkNetwork() {
        try {
            // Green with live download and upload speeds when a network is available, red
            // otherwise. Any exception here is caught and printed, so the view is still returned.
            if (AppUtils.isNetworkAvailable(context)) {
                networkView.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
                networkHint.setText(R.string.internet_connected);

                InternetSpeedBuilder internetSpeedBuilder = new InternetSpeedBuilder(getActivity());
                internetSpeedBuilder.setOnEventInternetSpeedListener(new InternetSpeedBuilder.OnEventInternetSpeedListener() {
                    @Override
                    public void onDownloadProgress(int id, ProgressionModel downloadModel) {
                        // The listener can fire after the speed test has run for a while, so the
                        // text view is checked before it is updated.
                        if(networkDownload!=null)
                            networkDownload.setText(AppUtils.formatFileSize(downloadModel.getDownloadSpeed().doubleValue()));
                    }

                    @Override
                    public void onUploadProgress(int id, ProgressionModel uploadModel) {
                        if(networkUpload!=null)
                            networkUpload.setText(AppUtils.formatFileSize(uploadModel.getUploadSpeed().doubleValue()));
                    }

                    @Override
                    public void onTotalProgress(int id, ProgressionModel totalModel) {

                    }
                });
                internetSpeedBuilder.start("https://speedtest.example/random/speed_test.zip", 1);
            } else {
                networkView.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                networkHint.setText(R.string.no_internet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
