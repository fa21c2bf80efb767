/*
 * Lists the signed-in user's KML map layers and drives their download lifecycle. populateList
 * loads the records through KMLProvider into KMLAdapter, and the adapter's Callbacks send row taps
 * back here. Each handler changes a KMLDb record, persists it through Data and rebinds that row. A
 * download first passes a HEAD-request space check, then goes through Downloader with the status
 * set to 1. An EventBus completion event then matches the download to a row by kmlId and sets the
 * status to 2 or back to 0.
 */
package com.pelvotix.eddmapspro.kml;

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
import com.pelvotix.eddmapspro.data.model.KMLDb;
import com.pelvotix.eddmapspro.data.provider.KMLProvider;
import com.pelvotix.eddmapspro.download.Downloader;
import com.pelvotix.eddmapspro.download.DownloadsReceiver;
import com.pelvotix.eddmapspro.help.HelpActivity;
import com.pelvotix.eddmapspro.util.AccountUtils;
import com.pelvotix.eddmapspro.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class KMLActivity extends BaseActivity implements KMLAdapter.Callbacks {

    RecyclerView recyclerView;
    ProgressBar progressBar;
    TextView emptyView;
    Data data;

    private KMLAdapter adapter;
    private Downloader downloader;
    private OkHttpClient httpClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kml);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        emptyView = (TextView) findViewById(R.id.empty);

        downloader = new Downloader(this);
        httpClient = new OkHttpClient();
        data = new Data(this);

        adapter = new KMLAdapter(this,this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));

        // Registered here and unregistered in onDestroy, so completion events reach this screen
        // only while it exists.
        EventBus.getDefault().register(this);

        populateList();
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

    /**
     * Shows the spinner, gathers every KML of the current user and swaps the list into the adapter
     * on the main thread. An empty result shows emptyView in place of the list. The refresh menu
     * item also calls this method.
     */
    public void populateList() {
        showProgress(true);

        KMLProvider.getInstance(this)
                .getKmls(AccountUtils.getUser(this).id)
                .observeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .toList()
                .subscribe(new Action1<List<KMLDb>>() {
                    @Override
                    public void call(List<KMLDb> kmlDbs) {
                        showProgress(false);
                        adapter.swap(kmlDbs);
                        emptyView.setVisibility(kmlDbs.size() == 0 ? View.VISIBLE : View.GONE);
                        recyclerView.setVisibility(kmlDbs.size() == 0 ? View.GONE : View.VISIBLE);
                    }
                });
    }

    public void showProgress(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.info_refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            populateList();
            return true;
        }
        if (item.getItemId() == R.id.action_page_info){
            startActivity(HelpActivity.newIntent(this, 5));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return R.id.nav_kml;
    }

    @Override
    public void onItemClicked(int position, boolean selected) {
        KMLDb kmlDb = adapter.getItem(position);
        // The checkbox state becomes the record's enabled flag and is persisted before the row is
        // rebound from the same record.
        data.getDb().persist(kmlDb.setIsEnabled(selected));
        adapter.notifyItemChanged(position);
    }

    /**
     * The space check makes a blocking network call, so it runs on the io scheduler. Its result
     * comes back on the main thread, where the download starts and the row rebinds to show status
     * 1.
     */
    @Override
    public void onDownloadClicked(int position) {
        if(!AppUtils.isNetworkAvailable(this)){
            Toast.makeText(this,R.string.toast_network_message, Toast.LENGTH_LONG).show();
            return;
        }
        KMLDb kmlDb = adapter.getItem(position);
        Observable.fromCallable(() -> hasEnoughSpace(kmlDb))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(hasEnoughSpace -> {
                    if(hasEnoughSpace) {
                        startDownload(kmlDb);
                        adapter.notifyItemChanged(position);
                    } else {
                        // hasEnoughSpace also returns false when the HEAD request fails, so this
                        // message covers network errors as well as low space.
                        Toast.makeText(this,"You do not have enough space to download this map or check internet connection!", Toast.LENGTH_LONG).show();

                    }
                });
    }

    @Override
    public void onCancelClicked(int position) {
        KMLDb kmlDb = adapter.getItem(position);
        if(kmlDb != null){
            long downloadId = kmlDb.getDownloadId();
            downloader.cancelDownload(downloadId);
            data.deleteKml(this,kmlDb);
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onGoToClicked(int position) {
        KMLDb kmlDb = adapter.getItem(position);
        // Go-to needs both coordinates. The record is enabled, flagged for go-to and persisted
        // before the activity closes.
        if (kmlDb != null && kmlDb.getLatitude() != null && kmlDb.getLongitude() != null) {
            kmlDb.setIsEnabled(true);
            kmlDb.setIsGoTo(true);
            data.getDb().persist(kmlDb);
            finish();
        }else{
            Toast.makeText(getApplicationContext(), "Project Area location not found", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onDeleteClicked(int position) {
        KMLDb kmlDb = adapter.getItem(position);
        data.deleteKml(this,kmlDb);
        adapter.notifyItemChanged(position);
    }

    /**
     * Downloads into a kml subfolder of the app's external Downloads directory under a .tmp name.
     * onDownloadCompleted later renames the file to the bare filename; for example, a filename of
     * parks first lands as kml/parks.tmp and ends as kml/parks.
     */
    private void startDownload(KMLDb kmlDb) {
        String filename = "kml/" + kmlDb.getFilename() + ".tmp";
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), filename);
        // Make sure the kml dir exists
        if (!file.getParentFile().mkdirs()) {
            Log.e("error", "Unable to create directories");
        }
        Downloader.DownloaderExtras extras = new Downloader.DownloaderExtras();
        extras.destination = file.getAbsolutePath();
        // The kmlId stored with the download's extras is what lets onDownloadCompleted find the
        // matching row again.
        extras.kmlId = kmlDb.getKmlId();
        long downloadId = downloader.startDownload(kmlDb.getName(), "Downloading kml",
                kmlDb.getFilepath(), filename, extras);
        // Status 1: downloading
        kmlDb.setStatus(1)
                .setDownloadId(downloadId)
                .setDownloadPath(file.getAbsolutePath());
        // The stored download id and path are what cancel and completion handling read back later.
        data.getDb().persist(kmlDb);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadCompleted(DownloadsReceiver.DownloadCompleteEvent event) {
        Downloader.DownloaderExtras extras = Downloader.getExtras(this, event.downloadId);
        if (extras == null || extras.kmlId == null) return;
        int index = -1;
        for (int i=0, iz=adapter.getItemCount(); i<iz; i++) {
            // Compares int values, because == on the boxed ids would compare references.
            if (adapter.getItem(i).getKmlId().intValue() == extras.kmlId.intValue()) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            KMLDb item = adapter.getItem(index);
            if (event.status == DownloadManager.STATUS_SUCCESSFUL) {
                File tempFile = new File(item.getDownloadPath());
                File destFile = new File(tempFile.getParentFile(), item.getFilename());
                // Renaming within the same directory drops the .tmp suffix, and the stored path is
                // switched to the final name.
                tempFile.renameTo(destFile);
                item.setDownloadPath(destFile.getAbsolutePath());
                // Status 2: downloaded
                item.setStatus(2);
            } else {
                // Status 0: not downloaded
                item.setStatus(0);
                // A status of 0 leaves the item reset without the error toast; only other failed
                // statuses show it.
                if (event.status != 0) {
                    Toast.makeText(this, R.string.download_error, Toast.LENGTH_LONG).show();
                }
            }

            // The extras are removed once the result is applied, so the same download id is not
            // handled again.
            Downloader.removeExtras(this, event.downloadId);
            data.getDb().persist(item);
            adapter.notifyItemChanged(index);
        }
    }

    /**
     * Blocks on a HEAD request to read the file size, so it must run off the main thread. It
     * requires free external storage to exceed twice the Content-Length; for example, a 50 MB file
     * needs more than 100 MB free. A non-2xx response, an I/O error or a missing or unparsable
     * Content-Length all give false.
     */
    private boolean hasEnoughSpace(KMLDb kmlDb) {
        Request request = new Request.Builder()
                .url(kmlDb.getFilepath())
                .addHeader("Referer","https://www.eddmaps.org/")
                .head()
                .build();

        boolean enoughSpace = false;

        try (Response response = httpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
            long fileSize = Long.parseLong(response.header("Content-Length"));

            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());

            // Block size times available blocks gives the free bytes.
            enoughSpace = fileSize * 2 < stat.getBlockSizeLong() * stat.getAvailableBlocksLong();

        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
            return false;
        }

        return enoughSpace;
    }

}
