/*
 * Lists the signed-in user's MBTiles map packages and lets the user download, cancel, enable or
 * delete each one. A download starts only after a background HEAD request shows the file fits in
 * free storage. It is then handed to Downloader, and the row is set to status 1 and persisted. A
 * two-second ticker polls progress for rows in status 1 and redraws them, using positionCache to
 * find each row. An EventBus completion event renames the temporary file and sets status 2, or
 * sets status 0 on failure.
 */
package com.pelvotix.eddmapspro.mbtiles;

import android.app.DownloadManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvotix.eddmaps.ui.widget.DividerItemDecoration;
import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.model.MBTiles;
import com.pelvotix.eddmapspro.data.provider.MBTilesProvider;
import com.pelvotix.eddmapspro.download.Downloader;
import com.pelvotix.eddmapspro.download.DownloadsReceiver;
import com.pelvotix.eddmapspro.help.HelpActivity;
import com.pelvotix.eddmapspro.util.AccountUtils;
import com.pelvotix.eddmapspro.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MBTilesActivity extends BaseActivity implements MBTilesAdapter.Callbacks {
    RecyclerView recyclerView;
    ProgressBar progressBar;
    TextView emptyView;

    private Downloader downloader;
    private OkHttpClient httpClient;
    Data data;
    private MBTilesAdapter adapter;
    /**
     * Maps a download id to its row's adapter position, so the ticker does not rescan the list
     * every two seconds. Entries are removed when that download completes. It is a concurrent map
     * because it is written on io threads and read on the ticker's thread.
     */
    private final Map<Long, Integer> positionCache = new ConcurrentHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mbtiles);
        recyclerView = findViewById(R.id.recycler);
        progressBar = findViewById(R.id.progress);
        emptyView = findViewById(R.id.empty);

        downloader = new Downloader(this);
        httpClient = new OkHttpClient();
        data = new Data(this);

        adapter = new MBTilesAdapter(this, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this,
                LinearLayoutManager.VERTICAL));

        // This registration is paired with the unregister in onDestroy, so completion events reach
        // onDownloadCompleted on the main thread while the activity exists.
        EventBus.getDefault().register(this);

        populateList();
    }

    public void populateList() {
        showProgress(true);
        // toList gathers every emitted package into one list, so the adapter is swapped once, on
        // the main thread.
        MBTilesProvider.getInstance(this)
                .getMBTiles(AccountUtils.getUser(this).id)
                .observeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .toList()
                .subscribe(maps -> {
                    showProgress(false);
                    adapter.swap(maps);
                    emptyView.setVisibility(maps.size() == 0 ? View.VISIBLE : View.GONE);
                    recyclerView.setVisibility(maps.size() == 0 ? View.GONE : View.VISIBLE);
                });

        // Poll the progress of running downloads and refresh their rows
        Observable.interval(2, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(num ->
                                Observable.from(adapter.getList())
                                        .filter(m -> m.getStatus() == 1)
                                        .flatMap(m -> {
                                            // A progress of 0 is not stored, so a row that has not
                                            // yet reported progress keeps an indeterminate bar in
                                            // the adapter.
                                            int progress = downloader.getProgress(m.getDownloadId());
                                            if (progress != 0) {
                                                m.putTransitory("download_progress", progress);
                                            }
                                            // Emits the row position for this download, which
                                            // notifyItemChanged redraws on the main thread; a
                                            // download with no matching row emits nothing.
                                            return getPosition(m.getDownloadId());
                                        })
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(MBTilesActivity.this.adapter::notifyItemChanged)
                );
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.info_refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            populateList();
            return true;
        }
        // The info item opens help page 7 but is not consumed here, so it still falls through to
        // the superclass.
        if (item.getItemId() == R.id.action_page_info) {
            startActivity(
                    HelpActivity.newIntent(this, 7));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClicked(int position, boolean using) {
        MBTiles map = adapter.getItem(position);
        data.getDb().persist(map.setIsEnabled(using));
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onDownloadClicked(int position) {
        if (!AppUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.toast_network_message, Toast.LENGTH_LONG).show();
            return;
        }
        MBTiles map = adapter.getItem(position);

        // hasEnoughSpace blocks on a network call, so it runs on the io scheduler, and its result
        // is handled on the main thread because it touches views. False also covers a failed
        // request or a missing size, which is why the message mentions the connection.
        Observable
                .fromCallable(() -> hasEnoughSpace(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        enough -> {
                            if (enough) {
                                startDownload(map);
                                adapter.notifyItemChanged(position);
                            } else {
                                Toast.makeText(
                                        MBTilesActivity.this,
                                        "You do not have enough space to download this map or check internet connection!",
                                        Toast.LENGTH_LONG
                                ).show();
                            }
                        }
                );
    }

    private void startDownload(MBTiles mbTiles) {
        // The file is written as <filename>.tmp under mbtiles in the app's external Downloads
        // directory; onDownloadCompleted renames it to the bare filename on success.
        String relativeToDownloads = "mbtiles/" + mbTiles.getFilename() + ".tmp";
        File destFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), relativeToDownloads);
        // mkdirs also returns false when the directory already exists, so this only logs and the
        // download goes ahead either way.
        if (!destFile.getParentFile().mkdirs()) {
            Log.e("error", "Unable to create directories");
        }
        // The package id stored in the extras is how getPosition and onDownloadCompleted later
        // find this row from a download id.
        Downloader.DownloaderExtras extras = new Downloader.DownloaderExtras();
        extras.destination = destFile.getAbsolutePath();
        extras.mapPackageId = mbTiles.getPackageId();
        long processId = downloader.startDownload(
                mbTiles.getPackageName(),
                "Downloading MBTiles",
                mbTiles.getFilepath(),
                relativeToDownloads,
                extras
        );
        // Status 1 is what the poller and adapter treat as downloading. The id and .tmp path are
        // persisted so that completion can find and rename the file.
        mbTiles.setStatus(1)
                .setDownloadId(processId)
                .setDownloadPath(destFile.getAbsolutePath());
        data.getDb().persist(mbTiles);
    }

    @Override
    public void onDeleteClicked(int position) {
        MBTiles mbTiles = adapter.getItem(position);
        data.deleteMBTiles(this, mbTiles);
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onCancelClicked(int position) {
        MBTiles mbTiles = adapter.getItem(position);
        // The download is cancelled before the package is deleted; a null item is ignored.
        if (mbTiles != null) {
            long downloadId = mbTiles.getDownloadId();
            downloader.cancelDownload(downloadId);
            data.deleteMBTiles(this, mbTiles);
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Resolves a download id to an adapter row. On a cache miss, the download's extras are read
     * and the list is scanned on the io scheduler for the matching package id, and a found
     * position is cached. For example, if the extras hold package id 42 and row 3 has it, 3 is
     * emitted and stored under that id. The -1 for no match is filtered out, so nothing is
     * emitted.
     */
    private Observable<Integer> getPosition(long id) {
        Integer cached = positionCache.get(id);
        if (cached != null) {
            return Observable.just(cached);
        }

        return Observable.fromCallable(() -> {
                    Downloader.DownloaderExtras downloadExtras =
                            Downloader.getExtras(MBTilesActivity.this, id);

                    if (adapter == null) return -1;
                    int position = -1;
                    for (int i = 0, count = adapter.getItemCount(); i < count; i++) {
                        MBTiles map = adapter.getItem(i);
                        if (downloadExtras != null && map.getPackageId().intValue() == downloadExtras.mapPackageId.intValue()) {
                            position = i;
                            break;
                        }
                    }
                    return position;
                })
                .filter(p -> p != -1)
                .doOnNext(p -> positionCache.put(id, p))
                .subscribeOn(Schedulers.io());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadCompleted(DownloadsReceiver.DownloadCompleteEvent event) {
        Downloader.DownloaderExtras extras = Downloader.getExtras(MBTilesActivity.this, event.downloadId);
        // Events with no stored extras or package id are ignored, as are those whose package is
        // not in the current list.
        if (extras == null || extras.mapPackageId == null) return;
        int position = -1;
        for (int i = 0, count = adapter.getItemCount(); i < count; i++) {
            MBTiles map = adapter.getItem(i);
            if (map.getPackageId().intValue() == extras.mapPackageId.intValue()) {
                position = i;
                break;
            }
        }
        if (position == -1) return;
        MBTiles map = adapter.getItem(position);
        if (event.status == DownloadManager.STATUS_SUCCESSFUL) {
            // On success, the .tmp file is renamed to the package filename in the same folder, so
            // mbtiles/area.tmp becomes mbtiles/area, and the row becomes downloaded (status 2).
            File oldFile = new File(map.getDownloadPath());
            File newFile = new File(oldFile.getParentFile(), map.getFilename());
            oldFile.renameTo(newFile);
            map.setDownloadPath(newFile.getAbsolutePath());
            map.setStatus(2);
        } else {
            // Any other outcome returns the row to available (status 0); the error toast is
            // skipped when the event's status is 0.
            map.setStatus(0);
            if (event.status != 0) {
                Toast.makeText(this, R.string.download_error, Toast.LENGTH_LONG).show();
            }
        }
        // Dropping the cache entry and the stored extras means a later download of this package
        // starts from a fresh lookup.
        positionCache.remove(event.downloadId);
        Downloader.removeExtras(MBTilesActivity.this, event.downloadId);
        data.getDb().persist(map);
        adapter.notifyItemChanged(position);
    }

    /**
     * Compares the package's Content-Length from a HEAD request with the free bytes on external
     * storage. It returns false on a non-success reply, a missing or non-numeric length, or an I/O
     * error. For example, a 500,000,000-byte file with 4096-byte blocks and 100,000 free blocks
     * (409,600,000 bytes) gives false. It must run off the main thread because execute() blocks.
     */
    private boolean hasEnoughSpace(MBTiles map) {
        Request request = new Request.Builder()
                .url(map.getFilepath())
                .addHeader("Referer", "https://www.mapping-service.example/")
                .head()
                .build();

        try (Response response = httpClient.newCall(request).execute()) {

            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

            // Get the file size from Content-Length
            String contentLength = response.header("Content-Length");
            // A missing header gives null, which parseLong rejects with NumberFormatException, so
            // the method returns false.
            long fileSize = Long.parseLong(contentLength);

            // Get available space in external storage
            StatFs externalStat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long availableSpace = externalStat.getBlockSizeLong() * externalStat.getAvailableBlocksLong();

            // A file exactly equal to the free space counts as not enough.
            return fileSize < availableSpace;
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }

        return false;
    }

    public void showProgress(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return R.id.nav_mbtiles;
    }
}
