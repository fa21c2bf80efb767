/*
 * Shows the user's data packages in a sorted list and drives each one through fetch, download and
 * parse, persisting every status change. A download click starts a DataDownloadThread; its
 * update() callback posts a message to the Handler, which closes the wait dialog and queues the
 * file with the Downloader. While the fragment is started, a three-second poll reads download
 * progress and EventBus events report completion and parsing. getPosition maps download ids to
 * adapter rows through a cache that those event handlers share. The packages Observable is
 * replayed so the list load and every poll tick reuse one fetch and the same DataPackage objects.
 */
package com.pelvotix.eddmapspro.datamanager;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseFragment;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.model.DataPackage;
import com.pelvotix.eddmapspro.di.ActivityComponent;
import com.pelvotix.eddmapspro.download.Downloader;
import com.pelvotix.eddmapspro.download.DownloadsReceiver;
import com.pelvotix.eddmapspro.help.HelpActivity;
import com.pelvotix.eddmapspro.login.Account;
import com.pelvotix.eddmapspro.thread.DataDownloadThread;
import com.pelvotix.eddmapspro.util.AccountUtils;
import com.pelvotix.eddmapspro.util.AppUtils;
import com.pelvotix.eddmapspro.util.UiUtils;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Receives row actions from the adapter through DataPackageAdapter.Callbacks, and dataset-creation
 * results through the java.util.Observer update() callback.
 */
public class DataPackagesFragment extends BaseFragment implements DataPackageAdapter.Callbacks, Observer {

    private static final String TAG = "DataPackagesFragment";
    @Inject
    Data data;
    @Inject
    Downloader downloader;
    RecyclerView listView;
    View emptyView;
    View progressView;
    ProgressDialog progress;
    private String progressTitle;
    /**
     * what codes for the Handler; update() chooses one of these for each result it receives from
     * DataDownloadThread.
     */
    private final int MESSAGE_COMPLETE_DATA = 0;
    private final int MESSAGE_TIMEOUT_DATA = 1;
    private final int MESSAGE_ERROR_DATA = 2;
    /**
     * Replayed and auto-connected, so later subscribers such as each poll tick get the cached
     * lists without fetching again.
     */
    private Observable<List<DataPackage>> packages;
    private DataPackageAdapter adapter;
    /**
     * Row of the most recent download click; the completion message reads it, so it always refers
     * to the latest request.
     */
    private int lastPosition = -1;
    /**
     * Built with no Looper, so it runs on the thread that created the fragment; update() posts
     * here so the dialog and adapter work happen on that thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_COMPLETE_DATA:
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                    progress = null;
                    DataPackage dp = adapter.getItem(lastPosition);
                    String downloadDataId = "data/" + dp.getPackageId() + "/data.json";
                    final File destinationFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), downloadDataId);
                    // mkdirs returns false when the folder already exists, so the log line is also
                    // written on repeat downloads.
                    if (!destinationFile.getParentFile().mkdirs()) {
                        Log.e(TAG, "Unable to create directories");
                    }
                    Downloader.DownloaderExtras extras = new Downloader.DownloaderExtras();
                    extras.destination = destinationFile.getAbsolutePath();
                    extras.dataPackageId = dp.getPackageId();

                    String pk = dp.getPackageId().toString();
                    // A four-character id gets a leading zero, so 1234 becomes "01234"; other
                    // lengths are used as they are.
                    if (dp.getPackageId().toString().length() == 4) {
                        pk = "0" + dp.getPackageId();
                    }
                    String downloadurl;
                    // A URL sent back by the thread is used, with the current time appended as t;
                    // if none came back, a URL is built from the user id and the padded package
                    // id.
                    if (msg.getData().getString("download") != null) {
                        downloadurl = msg.getData().getString("download") + "?t=" + new Date().getTime();
                    } else {
                        downloadurl = "https://downloads.example/pro/" + AccountUtils.getUser(context).id + "/" + pk + ".json";
                    }
                    long downloadId = downloader.startDownload(dp.getPackageName(), "Downloading data set", downloadurl, downloadDataId, extras);
                    // Status 1 is the value the three-second poll filters on, so this row starts
                    // showing download progress.
                    dp.setStatus(1).setDownloadId(downloadId).setDownloadPath(destinationFile.getAbsolutePath());
                    data.getDb().persist(dp);
                    adapter.notifyItemChanged(lastPosition);
                    break;
                case MESSAGE_TIMEOUT_DATA:
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                    progress = null;
                    Toast.makeText(context, "Timed out! Package is not getting ready. Try again later!", Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_ERROR_DATA:
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                    progress = null;
                    Toast.makeText(context, "Error occurred. Try again later!", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * Maps download ids to adapter rows; synchronized because getPosition writes it from the io
     * scheduler while event handlers remove entries.
     */
    private final Map<Long, Integer> positionCache = Collections.synchronizedMap(new ArrayMap<>());
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps progress and progressTitle alive across recreation, so onStart
        // can show the wait dialog again.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_data_packages, container, false);

        listView = (RecyclerView) rootView.findViewById(R.id.recycler);
        emptyView = rootView.findViewById(R.id.empty);
        progressView = rootView.findViewById(R.id.progress);

        adapter = new DataPackageAdapter(this);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        // onStop dismisses the dialog but keeps the reference, so a non-null value here means a
        // fetch is still pending.
        if (progress != null) {
            showDataSetProgress(progressTitle);
        }
        if (adapter.getItemCount() == 0) {
            showProgress(true);
        }
        // A new replayed source each start; the sorted list and the poll below both subscribe to
        // it.
        packages = data.getDataPackages().replay().autoConnect();

        packages.flatMap(Observable::from)
                .toSortedList((dp1, dp2) -> dp1.getPackageName().compareToIgnoreCase(dp2.getPackageName()))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(() -> showProgress(false))
                .compose(bindToLifecycle())
                .subscribe(this::populateList, this::handleError);

        //every 3 seconds, check if the progress bars need to be updated.
        Observable.interval(3, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(tick -> packages
                        .flatMap(Observable::from)
                        .filter(dp -> dp.getStatus().intValue() == 1)
                        .flatMap(dp -> {
                            // A zero reading is not stored, so the row keeps its last known value.
                            int progress = this.downloader.getProgress(dp.getDownloadId());
                            if (progress != 0) {
                                dp.putTransitory("download_progress", progress);
                            }
                            // Turns each downloading package into its adapter row; packages that
                            // have no row are dropped by getPosition.
                            return getPosition(dp.getDownloadId());
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(position -> adapter.notifyItemChanged(position),
                                error -> Log.e(TAG, "Unable to update download progress", error)),
                        error -> Log.e(TAG, "Unable to poll download progress", error));
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        super.onStop();
    }

    /**
     * The adapter receives the same objects the poll reads, so status changes made through adapter
     * items are seen by the poll's filter.
     */
    private void populateList(List<DataPackage> packages) {
        adapter.swap(packages);
        emptyView.setVisibility(packages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void handleError(Throwable error) {
        Log.e(TAG, "Unable to load data packages", error);
        UiUtils.showLongToast(context, R.string.error_data_packages);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.info_refresh, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            showProgress(true);
            // Replaces the shared source, so later poll ticks read the refetched packages.
            packages = data.getDataPackages().replay().autoConnect();
            packages.flatMap(Observable::from)
                    .toSortedList((dp1, dp2) -> dp1.getPackageName().compareToIgnoreCase(dp2.getPackageName()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(() -> showProgress(false))
                    .compose(bindToLifecycle())
                    .subscribe(this::populateList, this::handleError);

            return true;
        }
        // Falls through to the superclass result after starting help, rather than returning true.
        if (item.getItemId() == R.id.action_page_info) {
            startActivity(HelpActivity.newIntent(context, 2));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClicked(int position, boolean isEnabled) {
        DataPackage dataPackage = adapter.getItem(position);
        // Stores the new enabled flag first, then redraws the row.
        data.getDb().persist(dataPackage.setIsEnabled(isEnabled));
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onRefreshClicked(int position) {

        // Checked before deletion, so an offline refresh leaves the existing data in place.
        if (!AppUtils.isNetworkAvailable(context)) {
            Toast.makeText(getActivity(), R.string.toast_network_message, Toast.LENGTH_LONG).show();
            return;
        }

        DataPackage dataPackage = adapter.getItem(position);
        // The true flag differs from the cancel and delete paths, which pass false; the download
        // then restarts for the same row.
        data.deleteDataPackage(dataPackage, true);
        adapter.notifyItemChanged(position);

        onDownloadClicked(position);
    }

    @Override
    public void onDownloadClicked(int position) {

        if (!AppUtils.isNetworkAvailable(context)) {
            Toast.makeText(getActivity(), R.string.toast_network_message, Toast.LENGTH_LONG).show();
            return;
        }

        lastPosition = position;
        Account user = AccountUtils.getUser(context);
        // Device id is the user id, a dash and Build.ID; user 42 gives "42-" followed by the build
        // id.
        String androidId = String.format(Locale.US, "%s-%s", user.id, Build.ID);
        DataDownloadThread task = new DataDownloadThread(context, adapter.getItem(position).getDownloadUrl() + "&userid=" + user.id + "&deviceid=" + androidId);
        java.util.Observable observable = task.getObservable();
        // The fragment subscribes before start() so no result from the thread can be missed.
        observable.addObserver(this);
        task.start();

        progressTitle = adapter.getItem(position).getPackageName();
        showDataSetProgress(progressTitle);
    }

    private void showDataSetProgress(String title) {
        progress = new ProgressDialog(context);
        progress.setTitle(title);
        progress.setMessage("Wait! Data set is being created.");
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();
    }

    /**
     * Runs on the thread that notifies the observable, so it only builds messages for the Handler.
     * Results from other sources and descriptions other than timeout or error are ignored.
     */
    @Override
    public void update(java.util.Observable observable, Object data) {
        if (observable instanceof DataDownloadThread.CustomObservable) {
            DataDownloadThread.UpdateData updateData = (DataDownloadThread.UpdateData) data;
            if (updateData.source.equals("DataDownloadThread")) {
                if (updateData.allDone) {
                    // The thread's URL travels in the Bundle under "download"; the Handler uses
                    // its own built URL when this is null.
                    Message msg = new Message();
                    msg.what = MESSAGE_COMPLETE_DATA;
                    Bundle args = new Bundle();
                    args.putString("download", updateData.downloadurl);
                    msg.setData(args);
                    handler.sendMessage(msg);
                } else if ("timeout".equalsIgnoreCase(updateData.description)) {
                    handler.sendEmptyMessage(MESSAGE_TIMEOUT_DATA);
                } else if ("error".equalsIgnoreCase(updateData.description)) {
                    handler.sendEmptyMessage(MESSAGE_ERROR_DATA);
                }
            }
        }
    }

    /**
     * Returns the adapter row for a download, or completes empty when no row matches. A cache hit
     * answers at once; otherwise the extras stored for the download give its package id, the
     * adapter is scanned linearly for that id, and the match is cached. The lookup runs on the io
     * scheduler.
     */
    private Observable<Integer> getPosition(final long downloadId) {
        Integer cached = positionCache.get(downloadId);
        if (cached != null) {
            return Observable.just(cached);
        }

        return Observable
                .fromCallable(() -> {
                    Downloader.DownloaderExtras meta = Downloader.getExtras(context, downloadId);
                    // The adapter may not exist yet, and the extras may be gone after a failed
                    // download removed them.
                    if (adapter == null || meta == null || meta.dataPackageId == null) {
                        return -1;
                    }
                    int total = adapter.getItemCount();
                    for (int i = 0; i < total; i++) {
                        DataPackage pack = adapter.getItem(i);
                        if (pack.getPackageId().intValue() == meta.dataPackageId.intValue()) {
                            return i;
                        }
                    }
                    return -1;
                })
                .filter(pos -> pos != -1)
                .doOnNext(pos -> positionCache.put(downloadId, pos))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Handle download complete events
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadCompleted(DownloadsReceiver.DownloadCompleteEvent event) {
        getPosition(event.downloadId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(position -> {
                    DataPackage dataPackage = adapter.getItem(position);
                    // Any non-success status resets the row to 0 and drops the stored extras; a
                    // status of 0 does this without showing the toast.
                    if (DownloadManager.STATUS_SUCCESSFUL == event.status) {
                        dataPackage.setStatus(2);
                    } else {
                        dataPackage.setStatus(0);
                        if (event.status != 0) {
                            UiUtils.showLongToast(context, "Download Error. Try again!");
                        }
                        // After this, getPosition can only find the row through a cached entry.
                        Downloader.removeExtras(context, event.downloadId);
                    }
                    data.getDb().persist(dataPackage);
                    adapter.notifyItemChanged(position);
                });
    }

    /**
     * Handle parsing progress events
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showParseProgress(DataManagerService.ParseProgressEvent event) {
        getPosition(event.downloadId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(position -> {
                    DataPackage dataPackage = adapter.getItem(position);
                    dataPackage.putTransitory("parse_progress", event.progress);
                    adapter.notifyItemChanged(position);
                });
    }

    /**
     * Handle parse file events
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleParseFileEvent(DataManagerService.ParseFileEvent event) {
        getPosition(event.downloadId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(position -> {
                    DataPackage dataPackage = adapter.getItem(position);
                    // Type 1 stores the counts, persists them and frees the cache entry; 0 and -1
                    // change only the in-memory status; 2 only frees the cache entry.
                    switch (event.eventType) {
                        case 1:
                            dataPackage.setStatus(99);
                            dataPackage.setMappingCount(event.mappingCount);
                            dataPackage.setRevisitCount(event.revisitCount);
                            dataPackage.setMappingCountYear(data.getMappingCountCurrentYear(dataPackage.getPackageId()));
                            dataPackage.setRevisitCountYear(data.getRevisitCountCurrentYear(dataPackage.getPackageId()));
                            data.getDb().persist(dataPackage);
                            // The cached row is dropped once parsing finishes so a later download
                            // of the package is looked up again.
                            positionCache.remove(event.downloadId);
                            break;
                        case 0:
                            dataPackage.setStatus(3);
                            break;
                        case -1:
                            dataPackage.setStatus(2);
                            break;
                        case 2:
                            positionCache.remove(event.downloadId);
                            break;
                        default:
                            // unknown event types leave the row untouched
                            return;
                    }
                    adapter.notifyItemChanged(position);
                });
    }

    @Override
    public void onCancelClicked(int position) {
        DataPackage dataPackage = adapter.getItem(position);
        long downloadId = dataPackage.getDownloadId();
        // Stops the transfer before the package's data is deleted.
        downloader.cancelDownload(downloadId);
        data.deleteDataPackage(dataPackage, false);
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onCancelParsingClicked(int position) {
        DataPackage dataPackage = adapter.getItem(position);
        long downloadId = dataPackage.getDownloadId();
        // Stops parsing for this download id before the package's data is deleted.
        DataManagerService.stop(context, downloadId);
        data.deleteDataPackage(dataPackage, false);
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onDeleteClicked(int position) {
        DataPackage dataPackage = adapter.getItem(position);
        data.deleteDataPackage(dataPackage, false);
        adapter.notifyItemChanged(position);
    }

    /**
     * Controls the list's loading indicator, not the wait dialog that progress holds.
     */
    private void showProgress(boolean shouldShow) {
        progressView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void inject(ActivityComponent component) {
        component.inject(this);
    }
}
