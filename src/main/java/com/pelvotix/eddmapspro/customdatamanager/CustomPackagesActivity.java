/*
 * Lists custom data packages loaded from Data, sorted by name ignoring case, and moves each
 * package through download and parse stages in response to row taps and background events. A
 * download request first runs DataDownloadThread, which reports through update(). A Handler then
 * starts the file download with Downloader and sets the package to status 1. While the activity is
 * started, a three-second poll pushes download progress into rows. EventBus events for download
 * completion, parse progress and parse results locate the row via getPosition, update the package,
 * persist it where needed and redraw the row.
 */
package com.pelvotix.eddmapspro.customdatamanager;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.model.CustomPackage;
import com.pelvotix.eddmapspro.download.Downloader;
import com.pelvotix.eddmapspro.download.DownloadsReceiver;
import com.pelvotix.eddmapspro.help.HelpActivity;
import com.pelvotix.eddmapspro.login.Account;
import com.pelvotix.eddmapspro.thread.DataDownloadThread;
import com.pelvotix.eddmapspro.util.AccountUtils;
import com.pelvotix.eddmapspro.util.AppUtils;
import com.pelvotix.eddmapspro.util.UiUtils;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CustomPackagesActivity extends BaseActivity implements CustomPackageAdapter.Callbacks, Observer {

    private static final String TAG = "CustomPackagesActivity";
    Data data;
    Downloader downloader;
    RecyclerView listView;
    View progressView;
    View emptyView;
    /**
     * Message codes that update() sends to the handler.
     */
    private final int MESSAGE_COMPLETE_DATA = 0;
    private final int MESSAGE_TIMEOUT_DATA = 1;
    private final int MESSAGE_ERROR_DATA = 2;
    ProgressDialog progress;
    private CustomPackageAdapter adapter;
    /**
     * Row of the most recent download request. The handler reads it when the request thread
     * reports completion.
     */
    private int lastPosition = -1;
    /**
     * Replayed package query: the initial load and every poll share one emitted result instead of
     * querying again. It is replaced on refresh.
     */
    private Observable<List<CustomPackage>> packages;
    /**
     * Maps a download id to its row position so repeated events skip the scan. It is concurrent
     * because getPosition writes it on an io thread while main-thread handlers remove entries.
     */
    private final Map<Long, Integer> positionCache = new ConcurrentHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_packages);

        listView = (RecyclerView) findViewById(R.id.recycler);
        progressView = findViewById(R.id.progress);
        emptyView = findViewById(R.id.empty);

        data = new Data(this);
        downloader = new Downloader(this);
        adapter = new CustomPackageAdapter(this);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so the @Subscribe handlers run only while
        // the activity is started.
        EventBus.getDefault().register(this);

        // The spinner appears only when the list is empty; on a restart the old rows stay visible
        // until the reload lands.
        if (adapter.getItemCount() == 0) {
            showProgress(true);
        }

        packages = data.getCustomPackages().replay().autoConnect();

        // Flattens the list, sorts it by name ignoring case and delivers one list on the main
        // thread. doOnTerminate hides the spinner after either success or error.
        packages
                .flatMap(Observable::from)
                .toSortedList((cp1, cp2) -> cp1.getPackageName().compareToIgnoreCase(cp2.getPackageName()))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(() -> showProgress(false))
                .compose(bindToLifecycle())
                .subscribe(this::populateList, this::handleError);


        // Every three seconds, each package in status 1 asks Downloader for its progress. A
        // non-zero value is stored as download_progress, which the adapter reads, and the row
        // found by getPosition is redrawn. A zero is not stored, so the bar stays indeterminate.
        Observable.interval(3, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(l -> packages
                        .flatMap(Observable::from)
                        .filter(cp -> cp.getStatus() == 1)
                        .flatMap(cp -> {
                            int p = downloader.getProgress(cp.getDownloadId());
                            if (p != 0) {
                                cp.putTransitory("download_progress", p);
                            }
                            return getPosition(cp.getDownloadId());
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(position -> adapter.notifyItemChanged(position),
                                error -> Log.e(TAG, "Unable to update download progress", error)),
                        error -> Log.e(TAG, "Unable to poll download progress", error));
    }

    @Override
    public void onStop() {

        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    /**
     * Replaces the adapter contents and shows the empty view only when no packages were returned.
     */
    private void populateList(List<CustomPackage> packages) {
        adapter.swap(packages);
        emptyView.setVisibility(packages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void handleError(Throwable t) {
        Log.e(TAG, "Unable to load data packages", t);
        UiUtils.showLongToast(CustomPackagesActivity.this, R.string.error_data_packages);
    }

    private void showProgress(boolean show) {
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return R.id.nav_custom_data_manager;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.info_refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            showProgress(true);
            // Same load as in onStart, with a new replayed source, so the next poll reads the
            // refreshed result.
            packages = data.getCustomPackages().replay().autoConnect();
            packages
                    .flatMap(Observable::from)
                    .toSortedList((cp1, cp2) -> cp1.getPackageName().compareToIgnoreCase(cp2.getPackageName()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(() -> showProgress(false))
                    .compose(bindToLifecycle())
                    .subscribe(this::populateList, this::handleError);
            return true;
        } else if (item.getItemId() == R.id.action_page_info) {
            startActivity(HelpActivity.newIntent(this, 3));
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps a download id to a row. A cached position is returned at once. Otherwise the Downloader
     * extras saved for the id supply the custom package id, and the adapter is scanned on an io
     * thread. Example: extras holding package id 7, with package 7 in the third row, give 2, which
     * is then cached. No match emits nothing, because -1 is filtered out, so subscribers simply
     * skip the event.
     */
    private Observable<Integer> getPosition(final long downloadId) {
        Integer cached = positionCache.get(downloadId);
        if (cached != null) {
            return Observable.just(cached);
        } else {
            return Observable.fromCallable(() -> {
                Downloader.DownloaderExtras extras = Downloader.getExtras(CustomPackagesActivity.this, downloadId);

                if (adapter == null || extras == null || extras.customPackageId == null) return -1;

                for (int i = 0; i < adapter.getItemCount(); i++) {
                    // Compared with intValue because == on two boxed values would compare
                    // references.
                    if (adapter.getItem(i).getPackageId().intValue() == extras.customPackageId.intValue()) {
                        return i;
                    }
                }

                return -1;
            }).filter(position -> position != -1)
              .doOnNext(p -> positionCache.put(downloadId, p))
              .subscribeOn(Schedulers.io());
        }
    }

    @Override
    public void onItemClicked(int position, boolean checked) {
        CustomPackage cp = adapter.getItem(position);
        // Persists the new enabled flag, then redraws the row so the checkbox matches the stored
        // value.
        data.getDb().persist(cp.setIsEnabled(checked));
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onRefreshClicked(int position) {
        // Refresh calls deleteCustomPackage and then the download path, and the network is checked
        // before the delete step runs.
        if(!AppUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.toast_network_message, Toast.LENGTH_LONG).show();
            return;
        }

        CustomPackage cp = adapter.getItem(position);
        data.deleteCustomPackage(cp, true);
        adapter.notifyItemChanged(position);
        onDownloadClicked(position);
    }

    @Override
    public void onDownloadClicked(int position) {
        if(!AppUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.toast_network_message, Toast.LENGTH_LONG).show();
            return;
        }

        lastPosition = position;
        Account a = AccountUtils.getUser(this);
        String deviceId = String.format(Locale.US, "%s-%s", a.id, Build.ID);
        // Appends userid and deviceid to the package's stored URL with "&", so that URL is taken
        // to already carry a query part. Example: account 42 with build ID ABC gives
        // deviceid=42-ABC.
        String strURL = adapter.getItem(position).getDownloadUrl() + "&userid=" + a.id + "&deviceid=" + deviceId;

        DataDownloadThread downloadThread = new DataDownloadThread(this, strURL);
        // The thread reports back through update(). The modal, non-cancelable dialog stays up
        // until the handler gets a complete, timeout or error message.
        downloadThread.getObservable().addObserver(this);
        downloadThread.start();

        progress = new ProgressDialog(this);
        progress.setTitle(adapter.getItem(position).getPackageName());
        progress.setMessage("Wait! Data set is being created.");
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();
    }

    @Override
    public void onCancelClicked(int position) {
        CustomPackage cp = adapter.getItem(position);
        long downloadId = cp.getDownloadId();
        // Cancels the system download before deleting the package data, then redraws the row.
        downloader.cancelDownload(downloadId);
        data.deleteCustomPackage(cp, false);
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onDeleteClicked(int position) {
        CustomPackage cp = adapter.getItem(position);
        data.deleteCustomPackage(cp, false);
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onCancelParsingClicked(int position) {
        CustomPackage cp = adapter.getItem(position);

        // Stops the parsing service for this download id before deleting the package data.
        CustomDataManagerService.stop(this, cp.getDownloadId());
        data.deleteCustomPackage(cp, false);
        adapter.notifyItemChanged(position);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadCompleted(DownloadsReceiver.DownloadCompleteEvent event) {
        // On success the package moves to status 2. Any other result returns it to 0 and removes
        // the saved Downloader extras, and a toast appears unless the event status is 0. Either
        // way the package is persisted and the row redrawn.
        getPosition(event.downloadId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(p -> {
                    CustomPackage cp = adapter.getItem(p);

                    if (event.status == DownloadManager.STATUS_SUCCESSFUL) {
                        cp.setStatus(2);
                    } else {
                        cp.setStatus(0);

                        if(event.status != 0){
                            UiUtils.showLongToast(CustomPackagesActivity.this, "Download Error. Try again!");
                        }
                        Downloader.removeExtras(CustomPackagesActivity.this, event.downloadId);
                    }

                    data.getDb().persist(cp);
                    adapter.notifyItemChanged(p);
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showParseProgress(CustomDataManagerService.ParseProgressEvent event) {
        getPosition(event.downloadId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(p -> {
                    CustomPackage cp = adapter.getItem(p);
                    // The adapter turns this percentage into the status text and the bar value.
                    cp.putTransitory("parse_progress", event.progress);
                    adapter.notifyItemChanged(p);
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleParseFileEvent(CustomDataManagerService.ParseFileEvent event) {
        getPosition(event.downloadId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(p -> {
                    CustomPackage cp = adapter.getItem(p);

                    // Event codes: 0 sets status 3. 1 sets status 99 with totals from the event
                    // and current-year counts from Data, then persists. -1 returns the package to
                    // 2. 2 leaves the status as it is. Any other code returns without a redraw.
                    switch (event.eventType) {
                        // parsing in progress
                        case 0:
                            cp.setStatus(3);
                            break;

                        // parsing complete
                        case 1:
                            cp.setStatus(99);
                            cp.setMappingCount(event.mappingCount);
                            cp.setRevisitCount(event.revisitCount);
                            cp.setMappingCountYear(data.getMappingCountCurrentYear(cp.getPackageId()));
                            cp.setRevisitCountYear(data.getRevisitCountCurrentYear(cp.getPackageId()));

                            data.getDb().persist(cp);
                            // The cached position is dropped once parsing completes or is
                            // canceled, because no more events are expected for this download id.
                            positionCache.remove(event.downloadId);
                            break;

                        // parsing error
                        case -1:
                            cp.setStatus(2);
                            break;

                        // parsing canceled
                        case 2:
                            positionCache.remove(event.downloadId);
                            break;

                        default:
                            return;
                    }
                    adapter.notifyItemChanged(p);
                });
    }

    @Override
    public void update(java.util.Observable observable, Object data) {
        // update only converts the thread's report into a Message; the handler, created with the
        // activity on the main thread, does the dialog, list and download work.
        if (observable instanceof DataDownloadThread.CustomObservable) {
            DataDownloadThread.UpdateData updateData = (DataDownloadThread.UpdateData) data;
            if (updateData.source.equals("DataDownloadThread")) {
                if (updateData.allDone) {
                    Message msg = new Message();
                    msg.what = MESSAGE_COMPLETE_DATA;
                    Bundle extras = new Bundle();
                    // Passes the URL reported by the thread, which the handler prefers over the
                    // built one.
                    extras.putString("download", updateData.downloadurl);
                    msg.setData(extras);
                    handler.sendMessage(msg);
                } else if ("timeout".equalsIgnoreCase(updateData.description)) {
                    handler.sendEmptyMessage(MESSAGE_TIMEOUT_DATA);
                } else if ("error".equalsIgnoreCase(updateData.description)) {
                    handler.sendEmptyMessage(MESSAGE_ERROR_DATA);
                }
            }
        }
    }

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MESSAGE_COMPLETE_DATA: {
                    if (progress != null && progress.isShowing()) progress.dismiss();

                    // The package comes from lastPosition, and its file goes under the app's
                    // external Downloads directory, e.g. package 7 goes to data/7/data.json.
                    // mkdirs also returns false when the directory already exists, so this log
                    // does not always mean failure.
                    final CustomPackage cp = adapter.getItem(lastPosition);
                    String relativePath = "data/" + cp.getPackageId() + "/data.json";
                    File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), relativePath);

                    if (!file.getParentFile().mkdirs()){
                        Log.e(TAG, "Unable to create directories");
                    }

                    // The destination and package id are stored with the download; getPosition
                    // later reads customPackageId from them to map the download id back to a row.
                    final Downloader.DownloaderExtras extras = new Downloader.DownloaderExtras();
                    extras.destination = file.getAbsolutePath();
                    extras.customPackageId = cp.getPackageId();

                    String packageId = cp.getPackageId().toString();

                    final String url;

                    // The reported URL gets a ?t= millisecond timestamp, so every request URL
                    // differs. Without one, a URL is built from the user id and package id.
                    if(msg.getData().getString("download") != null){
                        url = msg.getData().getString("download") + "?t=" + new Date().getTime();
                    }else {
                        url = "https://packages.example/eddmaps/pro/" + AccountUtils.getUser(getApplicationContext()).id + "/" + packageId + ".json";
                    }

                    long downloadId = downloader.startDownload(cp.getPackageName(), "Downloading data set", url, relativePath, extras);
                    // Status 1 plus the download id makes the poll track this package and lets
                    // completion events find it.
                    cp.setStatus(1)
                            .setDownloadId(downloadId)
                            .setDownloadPath(file.getAbsolutePath());
                    data.getDb().persist(cp);
                    adapter.notifyItemChanged(lastPosition);

                    break;
                }
                // Timeout and error only dismiss the dialog and show a toast; the package status
                // is left as it was.
                case MESSAGE_TIMEOUT_DATA: {
                    if (progress != null && progress.isShowing()) progress.dismiss();
                    Toast.makeText(getApplicationContext(), "Timed out! Package is not getting ready. Try again later!", Toast.LENGTH_SHORT).show();
                    break;
                }
                case MESSAGE_ERROR_DATA: {
                    if (progress != null && progress.isShowing()) progress.dismiss();
                    Toast.makeText(getApplicationContext(), "Error occurred. Try again later!", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    };
}
