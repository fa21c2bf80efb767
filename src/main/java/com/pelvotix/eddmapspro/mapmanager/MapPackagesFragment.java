/*
 * Lists downloadable map packages sorted by name and lets the user download, cancel, delete or
 * select one, updating rows when downloads finish. The package list comes from a replayed
 * Observable kept across onStart calls and replaced on refresh; each subscription sorts it, hands
 * it to the adapter and hides the progress view. A download first checks free space off the main
 * thread, then starts through Downloader, marks the package as status 1 and persists it. When a
 * DownloadCompleteEvent arrives on the EventBus, getPosition maps its download id back to a row so
 * the status can be set to 99 or reset to 0.
 */
package com.pelvotix.eddmapspro.mapmanager;

import android.app.DownloadManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseFragment;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.SharedPrefs;
import com.pelvotix.eddmapspro.data.model.MapPackage;
import com.pelvotix.eddmapspro.di.ActivityComponent;
import com.pelvotix.eddmapspro.download.Downloader;
import com.pelvotix.eddmapspro.download.DownloadsReceiver;
import com.pelvotix.eddmapspro.help.HelpActivity;
import com.pelvotix.eddmapspro.util.AccountUtils;
import com.pelvotix.eddmapspro.util.UiUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MapPackagesFragment extends BaseFragment implements MapPackageAdapter.Callbacks {
    private static final String TAG = "MapPackagesFragment";

    @Inject OkHttpClient httpClient;
    @Inject Data data;
    @Inject Downloader downloader;
    @Inject SharedPrefs prefs;

    RecyclerView listView;
    View emptyView;
    View progressView;
    private MapPackageAdapter adapter;

    /**
     * Maps download ids to adapter positions found by getPosition, so later events for the same
     * download skip the extras lookup.
     */
    private final Map<Long, Integer> positionCache = new ArrayMap<>();

    /**
     * Shared source of the package list: replay().autoConnect() starts the fetch on the first
     * subscription and replays its results to later subscribers instead of fetching again.
     */
    private Observable<List<MapPackage>> packages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps packages and positionCache across configuration changes, so
        // onStart after a rotation resubscribes to the replayed list rather than starting a new
        // fetch.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_packages, container, false);

        listView = (RecyclerView) view.findViewById(R.id.recycler);
        emptyView = view.findViewById(R.id.empty);
        progressView = view.findViewById(R.id.progress);

        adapter = new MapPackageAdapter(this);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered only between onStart and onStop, so completion events posted while the
        // fragment is stopped are not handled here.
        EventBus.getDefault().register(this);

        // The spinner shows only while the adapter is empty; doOnTerminate below hides it once the
        // sorted list arrives or loading fails.
        if (adapter.getItemCount() == 0) {
            progressView.setVisibility(View.VISIBLE);
        }

        if (packages == null) {
            packages = data.getMapPackages().replay().autoConnect();
        }

        // flatMap and toSortedList gather every package into one list sorted by name, ignoring
        // case, so populateList runs once for each completed source instead of once for each item.
        packages.flatMap(Observable::from)
        .toSortedList((mp1, mp2) -> mp1.getPackageName().compareToIgnoreCase(mp2.getPackageName()))
        .observeOn(AndroidSchedulers.mainThread())
        .doOnTerminate(() -> progressView.setVisibility(View.GONE))
        .compose(bindToLifecycle())
        .subscribe(this::populateList, this::handleError);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void populateList(List<MapPackage> mapPackages) {
        adapter.swap(mapPackages);
        emptyView.setVisibility(mapPackages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void handleError(Throwable throwable) {
        Log.e(TAG, "Unable to load data packages", throwable);
        UiUtils.showLongToast(getContext(), R.string.error_map_packages);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.info_refresh, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.refresh) {
            // Replacing packages with a new replayed Observable forces a fresh fetch, and later
            // onStart calls reuse this one.
            packages = data.getMapPackages().replay().autoConnect();

            packages.flatMap(Observable::from)
                .toSortedList((mp1, mp2) -> mp1.getPackageName().compareToIgnoreCase(mp2.getPackageName()))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(() -> progressView.setVisibility(View.GONE))
                .compose(bindToLifecycle())
                .subscribe(this::populateList, this::handleError);

            return true;
        } else if (id == R.id.action_page_info){
            startActivity(HelpActivity.newIntent(getActivity(), 6));

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClicked(int position) {
        //Same as long click for now
        onItemLongClicked(position);
    }

    @Override
    public void onItemLongClicked(int position) {
        MapPackage mp = adapter.getItem(position);

        String[] options = null;
        // Status 99 offers both actions and any status of 2 or above offers only Delete; below 2
        // no dialog opens.
        if(mp.getStatus() == 99) {
            options = new String[]{"Show on map", "Delete"};
        } else if(mp.getStatus() >= 2) {
            //Anything lower than 2 is missing/downloading
            options = new String[]{"Delete"};
        }

        if(options != null) {
            String[] finalOptions = options;
            new AlertDialog.Builder(getActivity())
                .setItems(options, (dialog, which) -> {
                    // Counting from the end keeps Delete as the last entry in both arrays: with
                    // two options, which 0 gives 2 and stores the package id as "map_package", and
                    // which 1 gives 1 and deletes; with one option, which 0 gives 1 and deletes.
                    switch (finalOptions.length - which) {
                        case 1:
                            onDeleteClicked(position);
                            break;
                        case 2:
                            prefs.putAsync("map_package", mp.getPackageId()).subscribe();
                            break;
                    }

                    dialog.dismiss();
                })
                .show();
        }
    }

    @Override
    public void onDownloadClicked(int position) {
        MapPackage mp = adapter.getItem(position);
        // The HEAD request in hasEnoughSpace is network I/O, so it runs on the io scheduler and
        // the answer comes back on the main thread before the adapter is touched.
        Observable.fromCallable(() -> hasEnoughSpace(mp))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(hasEnoughSpace -> {
                if(hasEnoughSpace) {
                    startDownload(mp);
                    // startDownload has set status 1 on this same object, so rebinding the row
                    // shows the cancel icon and "Downloading...".
                    adapter.notifyItemChanged(position);
                } else {
                    UiUtils.showLongToast(getContext(), "You do not have enough space to download this map!");
                }
            });
    }

    /**
     * Checks the remote file size with a HEAD request against the free external storage.
     */
    private boolean hasEnoughSpace(MapPackage mp) {
        long fileSize = 0;

        Request request = new Request.Builder()
            .url(mp.getDownloadUrl())
            .head()
            .build();

        try (Response response = httpClient.newCall(request).execute()) {
            if(response.isSuccessful()) {
                // A missing Content-Length header makes parseLong throw NumberFormatException, so,
                // like a failed or unsuccessful request, the check answers false and the download
                // is refused.
                fileSize = Long.parseLong(response.header("Content-Length"));
            } else {
                throw new IOException("Unexpected code " + response);
            }
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
            return false;
        }

        //View file size and free space available
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Free space is block size times available blocks on the external storage root; for
        // example, a 400,000,000 byte package needs more than 800,000,000 free bytes, since the
        // comparison is strict.
        long freeSpace = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();

        //Need at least 2x the file size
        return fileSize * 2 < freeSpace;
    }

    private void startDownload(MapPackage mp) {
        // The zip goes to map/<package id>/map.zip under the app's external downloads directory,
        // and the same relative path is handed to the Downloader.
        String path = "map/" + mp.getPackageId() + "/map.zip";
        File f = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), path);
        // mkdirs also returns false when the folders already exist, so this message is logged on a
        // repeat download and the download still goes ahead.
        if(!f.getParentFile().mkdirs()) {
            Log.e(TAG, "Unable to create directories");
        }
        Downloader.DownloaderExtras extras = new Downloader.DownloaderExtras();
        extras.destination = f.getAbsolutePath();
        extras.mapPackageId = mp.getPackageId();

        AccountUtils.getUser(getContext());
        long downloadId = downloader.startDownload(
            mp.getPackageName(),
            "Downloading map package",
            mp.getDownloadUrl(),
            path, extras
        );

        // Status 1, the download id and the target path are stored on the package and persisted,
        // which lets cancel and completion handling find this download later.
        mp.setStatus(1)
          .setDownloadId(downloadId)
          .setDownloadPath(f.getAbsolutePath());
        data.getDb().persist(mp);
    }

    private Observable<Integer> getPosition(final long downloadId) {
        if(positionCache.containsKey(downloadId)) {
            return Observable.just(positionCache.get(downloadId));
        }

        // On a cache miss the extras saved for the download are read on the io scheduler, then
        // matched on the main thread against each adapter item's package id by int value.
        return Observable.fromCallable(() -> Downloader.getExtras(getContext(), downloadId))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map(extras -> {
            if(adapter == null || extras == null || extras.mapPackageId == null) {
                return -1;
            }

            for (int i = 0; i < adapter.getItemCount(); i++) {
                if(adapter.getItem(i).getPackageId().intValue() == extras.mapPackageId.intValue()) {
                    return i;
                }
            }

            // A -1 result, from a missing adapter, missing extras or no matching row, is filtered
            // out, so the Observable completes without emitting and the caller does nothing.
            return -1;
        })
        .filter(p -> p != -1)
        .doOnNext(p -> positionCache.put(downloadId, p));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadCompleted(DownloadsReceiver.DownloadCompleteEvent event) {
        getPosition(event.downloadId)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(position -> {
            MapPackage mp = adapter.getItem(position);

            // Success sets status 99, which shows the delete icon; any other status resets the
            // package to 0 so it can be downloaded again and removes its stored extras, and a
            // status of 0 skips the error toast.
            if(event.status == DownloadManager.STATUS_SUCCESSFUL) {
                mp.setStatus(99);
            } else {
                mp.setStatus(0);
                if(event.status != 0) {
                    UiUtils.showLongToast(getContext(), R.string.download_error);
                }

                Downloader.removeExtras(getContext(), event.downloadId);
            }

            adapter.notifyItemChanged(position);
        });
    }

    @Override
    public void onCancelClicked(int position) {
        MapPackage mp = adapter.getItem(position);
        // The download id stored by startDownload is what lets the Downloader find and cancel this
        // transfer.
        long downloadId = mp.getDownloadId();
        downloader.cancelDownload(downloadId);

        data.deleteMapPackage(getContext(), mp);

        adapter.notifyItemChanged(position);
    }

    @Override
    public void onDeleteClicked(int position) {
        MapPackage mp = adapter.getItem(position);
        int packageId = mp.getPackageId();

        data.deleteMapPackage(getContext(), mp);

        // The selected map preference, read with a default of 0, is removed only when it holds the
        // id of the package just deleted.
        prefs.getAsync("map_package", 0)
            .filter(id -> id == packageId)
            .flatMap(id -> prefs.removeAsync("map_package"))
            .subscribe();

        adapter.notifyItemChanged(position);
    }

    @Override
    protected void inject(ActivityComponent component) {
        component.inject(this);
    }
}
