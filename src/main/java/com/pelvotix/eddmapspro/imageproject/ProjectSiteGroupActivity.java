/*
 * Shows the signed-in user's site groups in a list and keeps them in step with a remote service.
 * The sync menu action runs SyncTask, which fetches the group list as JSON in the background, then
 * upserts rows by server id and deletes uploaded groups the server no longer returns, inside one
 * database transaction on the main thread. A row's refresh button runs SyncChildTask for that
 * group's child sites, which starts one ImageTask per site to upsert image records and queue photo
 * downloads. The shared downloadIds list and progressDialog field tie these steps together: the
 * dialog stays up until the last image task ends with no downloads pending, or until download
 * events empty the list.
 */
package com.pelvotix.eddmapspro.imageproject;

import android.Manifest;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvotix.eddmaps.ui.widget.DividerItemDecoration;
import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.db.Db;
import com.pelvotix.eddmapspro.data.model.Image;
import com.pelvotix.eddmapspro.data.model.Site;
import com.pelvotix.eddmapspro.download.Downloader;
import com.pelvotix.eddmapspro.download.DownloadsReceiver;
import com.pelvotix.eddmapspro.help.HelpActivity;
import com.pelvotix.eddmapspro.upload.PendingItem;
import com.pelvotix.eddmapspro.util.AccountUtils;
import com.pelvotix.eddmapspro.util.AppUtils;
import com.pelvotix.eddmapspro.util.PermissionUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;

/**
 * The adapter calls back into onItemClicked and onRefreshClicked with a row position, which is
 * resolved through adapter.getItem.
 */
public class ProjectSiteGroupActivity extends BaseActivity implements SiteGroupAdapter.Callbacks {

    /**
     * Request code matched in onRequestPermissionsResult to recognise the camera request made by
     * checkPermission.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 4;
    SiteGroupAdapter adapter;
    RecyclerView recyclerView;
    TextView emptyView;
    Data data;
    private Downloader downloader;
    /**
     * Synchronized because ImageTask adds ids from worker threads while onDownloadCompleted
     * removes them on the main thread; its size decides when the progress dialog may close.
     */
    List<Long> downloadIds = Collections.synchronizedList(new ArrayList<>());
    /**
     * Null whenever no dialog is showing; showProgress assigns it, hideProgress dismisses and
     * clears it, and onDownloadCompleted treats null as "no progress to report".
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_site_group);

        recyclerView = findViewById(R.id.list);
        emptyView = findViewById(R.id.empty);

        data = new Data(this);
        downloader = new Downloader(this);

        adapter = new SiteGroupAdapter(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        recyclerView.setAdapter(adapter);
        // Registered here and unregistered in onDestroy, so download-complete events still arrive
        // while the activity is paused.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
    }

    /**
     * Reloads the user's groups from the local store and shows either the list or the empty view,
     * then closes any open progress dialog, which makes this the common end point of the sync
     * flows.
     */
    public void refreshList() {
        List<Site> sites = data.getAllSitesGroups(AccountUtils.getUser(this).id);
        emptyView.setVisibility(sites.size() == 0 ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(sites.size() == 0 ? View.GONE : View.VISIBLE);
        hideProgress();
        // With no groups the adapter is not swapped, so it keeps its previous items; they stay
        // hidden because the list view is set to GONE.
        if (sites.size() > 0) adapter.swap(sites);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the request is repeated each time the activity returns to the
        // foreground without the permission.
        checkPermission();
    }

    private void checkPermission() {
        String[] permissions = {Manifest.permission.CAMERA};
        if (!PermissionUtils.checkPermissions(this, permissions)) {
            PermissionUtils.requestPermissions(this, permissions, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sites, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            // The new group is built for the current user and flagged as a group before the form
            // opens, so saving it stores a group rather than a plain site.
            Site site_group = Site.newInstance(AccountUtils.getUser(this), 0);
            site_group.setIsSiteGroup(true);
            startActivity(SiteGroupFormActivity.newIntent(this, site_group));
        } else if (item.getItemId() == R.id.action_sync) {
            if (AppUtils.isNetworkAvailable(this)) {
                // The user id travels as a query parameter; the response body is expected to be a
                // JSON array of group objects.
                String strUrl = "https://www.service.example//phone/service/service.cfc?method=getSiteGroups&userid=" + AccountUtils.getUser(this).id;
                new ProjectSiteGroupActivity.SyncTask().execute(strUrl);
                // Indeterminate spinner; it is closed by refreshList when SyncTask.onPostExecute
                // finishes, on success or failure.
                showProgress(false);
            } else {
                Toast.makeText(this, R.string.toast_network_message, Toast.LENGTH_LONG).show();
                // Offline, the method returns false without passing the item to the superclass.
                return false;
            }
        } else if (item.getItemId() == R.id.action_page_info) {
            startActivity(HelpActivity.newIntent(this, 1));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (!PermissionUtils.isGranted(grantResults)) {
                new AlertDialog.Builder(this)
                        .setTitle("Required Permissions")
                        .setMessage("The app requires the storage permission to download the necessary files.")
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                        .setOnDismissListener(dialog -> finish())
                        .show();
                // A denied request closes the activity once the explanation is dismissed.
            }
        }
    }

    @Override
    public void onItemClicked(int position) {
        Site site = adapter.getItem(position);
        // Only uploaded sites carry a server-generated id, so local-only groups are refused here
        // and in onRefreshClicked.
        if (site.isUploaded()) {
            startActivity(ProjectSiteActivity.newIntent(this, site.getServerGeneratedId().intValue()));
        } else {
            Toast.makeText(this, "Please upload this project to server first", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRefreshClicked(int position) {
        Site site = adapter.getItem(position);
        if (site.isUploaded()) {
            if (AppUtils.isNetworkAvailable(this)) {
                String strUrl = "https://www.service.example//phone/service/service.cfc?method=getSitesByGroup&userid=" + AccountUtils.getUser(this).id + "&parentid=" + site.getServerGeneratedId();
                // Cleared before a new child sync so ids left from an earlier refresh cannot keep
                // the new dialog open.
                downloadIds.clear();
                // Arguments are the request URL and the parent's server id as a string;
                // SyncChildTask parses the second back to an int for its delete filter.
                new ProjectSiteGroupActivity.SyncChildTask().execute(strUrl, String.valueOf(site.getServerGeneratedId()));
                showProgress(false);

                // The sync date is stamped and saved as soon as the request is queued, before any
                // response arrives, so it is written even if the fetch or parse later fails.
                site.setSyncDate(Instant.now().atZone(ZoneId.systemDefault()).format(PendingItem.DATE_FORMATTER));
                data.getDb().persist(site);
            } else {
                Toast.makeText(this, R.string.toast_network_message, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "Please upload this project to server first", Toast.LENGTH_LONG).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadCompleted(DownloadsReceiver.DownloadCompleteEvent event) {
        Downloader.getExtras(this, event.downloadId);
        // Extras are removed for every completed download that reaches this handler, including
        // ones this screen did not start.
        Downloader.removeExtras(this, event.downloadId);
        // The dialog may already be gone and the list empty when the download was not started here
        if (progressDialog != null && downloadIds.size() > 0) {
            // The bar is set to 100 divided by the ids still pending before this one is removed;
            // with 4 pending it shows 25, with 1 pending it shows 100.
            progressDialog.setProgress(100 / downloadIds.size());
        }
        // Long.valueOf makes this call List.remove(Object), removing the matching id rather than
        // treating the value as an index.
        downloadIds.remove(Long.valueOf(event.downloadId));
        // Removing the last pending id closes the dialog; hideProgress does nothing if it is
        // already gone.
        if (downloadIds.size() == 0) {
            hideProgress();
        }
    }

    /**
     * true gives a horizontal, non-cancelable bar; false gives an indeterminate spinner. The field
     * is overwritten without dismissing any dialog it already held.
     */
    private void showProgress(boolean download) {
        if (download) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Downloading...");
            progressDialog.show();
        } else {
            progressDialog = ProgressDialog.show(this, null, "Processing...", true);
        }
    }

    /**
     * The adapter is notified only when a dialog was actually showing.
     */
    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Downloads the whole group list into buffer off the main thread; all parsing and database
     * writes happen afterwards in onPostExecute.
     */
    public class SyncTask extends AsyncTask<String, String, Void> {
        /**
         * Filled in doInBackground and read in onPostExecute; AsyncTask runs the two in that
         * order, so no extra locking is needed.
         */
        StringBuffer buffer = new StringBuffer();

        @Override
        protected Void doInBackground(String... strUrl) {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL(strUrl[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("User-Agent", AppUtils.userAgent(ProjectSiteGroupActivity.this));
                urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;

                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Cleanup happens on every path, including after an exception mid-read.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread, so the whole upsert and delete pass blocks the UI for its
            // duration.
            Db db = data.getDb();
            boolean inTransaction = false;
            try {
                // An empty or partial body throws JSONException here, before any transaction
                // starts, and the method falls through to refreshList.
                JSONArray jsonArray = new JSONArray(buffer.toString());
                int length = jsonArray.length();
                List<Integer> updateIds = new ArrayList<>();
                db.beginTransaction();
                // Set only after beginTransaction returns, so the finally block ends a transaction
                // only when one was started.
                inTransaction = true;
                for (int i = 0; i < jsonArray.length(); i++) {
                    int pos = jsonArray.length() - 1;
                    JSONObject object = jsonArray.getJSONObject(i);

                    int id = object.getInt("id");
                    updateIds.add(id);
                    // Rows are matched by server id and current user, so the same server id under
                    // another account is treated as a separate row.
                    Site site = db.fetchByCriterion(Site.class,
                            Site.SERVER_GENERATED_ID.eq(id)
                                    .and(Site.USER_ID.eq(AccountUtils.getUser(getApplicationContext()).id)));

                    if (site != null) {
                        site.setSiteName(object.getString("sitename"));
                        site.setNotes(object.getString("notes"));
                        // Coordinates are copied only when org.json parsed them as Double; a whole
                        // number such as 40 parses as Integer and a null as a non-Double value, so
                        // the stored value is left unchanged.
                        if (object.get("latitude") instanceof Double) {
                            site.setLatitude(object.getDouble("latitude"));
                        }
                        if (object.get("longitude") instanceof Double) {
                            site.setLongitude(object.getDouble("longitude"));
                        }
                        site.setIsSiteGroup(object.getBoolean("sitegroup"));
                        site.setParentId(object.getInt("parentID"));
                        site.setIsUploaded(true);
                        db.persist(site);
                    } else {
                        // Inserts get a fresh local UUID, zero accuracy, the current user and the
                        // server's creation fields; updates above never touch those fields.
                        site = new Site();

                        String siteUuid = UUID.randomUUID().toString();
                        site.setServerGeneratedId(id);
                        site.setSiteName(object.getString("sitename"));
                        site.setNotes(object.getString("notes"));
                        if (object.get("latitude") instanceof Double) {
                            site.setLatitude(object.getDouble("latitude"));
                        }
                        if (object.get("longitude") instanceof Double) {
                            site.setLongitude(object.getDouble("longitude"));
                        }
                        site.setAccuracy(0.0);
                        site.setUuid(siteUuid);
                        site.setUserId(AccountUtils.getUser(getApplicationContext()).id);
                        site.setIsUploaded(true);
                        site.setEstablishedDate(object.getString("createddate"));
                        site.setCreatedDate(object.getLong("time"));
                        site.setPolygonData(object.getString("polygon"));
                        site.setIsSiteGroup(object.getBoolean("sitegroup"));
                        site.setParentId(object.getInt("parentID"));

                        db.persist(site);

                    }

                }
                // Uploaded site groups of this user whose server id is absent from the response are
                // deleted; a valid empty array removes every uploaded group of this user, but local
                // rows not yet uploaded stay.
                db.deleteWhere(Site.class, Site.SERVER_GENERATED_ID.notIn(updateIds)
                        .and(Site.IS_UPLOADED.isTrue()).and(Site.SITE_GROUP.isTrue())
                        .and(Site.USER_ID.eq(AccountUtils.getUser(getApplicationContext()).id)));
                // Reached only when every object parsed and the delete ran; a JSONException
                // partway through skips it, and endTransaction is then called without it being
                // marked successful.
                db.setTransactionSuccessful();
            } catch (JSONException e) {
                Log.e("JSONException", "Error: " + e.toString());
            } finally {
                if (inTransaction) {
                    db.endTransaction();
                }
            }

            // Runs whether parsing succeeded or not, so the spinner shown by the sync action is
            // always closed.
            refreshList();
        }

    }

    /**
     * Syncs the child sites of one group; execute takes the request URL and the parent group's
     * server id.
     */
    public class SyncChildTask extends AsyncTask<String, String, Void> {
        StringBuffer buffer = new StringBuffer();
        /**
         * Used by the delete filter to limit removals to children of this parent.
         */
        int parent = 0;
        @Override
        protected Void doInBackground(String... strUrl) {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL(strUrl[0]);
                // Parsed after the URL is built, so a MalformedURLException leaves parent at 0.
                parent = Integer.parseInt(strUrl[1]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("User-Agent", AppUtils.userAgent(ProjectSiteGroupActivity.this));
                urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;

                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            Db db = data.getDb();
            int count = 0;
            boolean inTransaction = false;
            try {
                JSONArray jsonArray = new JSONArray(buffer.toString());
                // Number of child sites returned; decides below whether this task must close the
                // dialog itself.
                count = jsonArray.length();
                List<Integer> updateIds = new ArrayList<>();
                db.beginTransaction();
                inTransaction = true;
                boolean lastIndex;
                for (int i = 0; i < jsonArray.length(); i++) {
                    // True only for the final element; each ImageTask receives it so that only the
                    // last one may close the dialog.
                    lastIndex =  i == jsonArray.length() - 1;

                    JSONObject object = jsonArray.getJSONObject(i);
                    int id = object.getInt("id");
                    updateIds.add(id);
                    Site site = db.fetchByCriterion(Site.class,
                            Site.SERVER_GENERATED_ID.eq(id)
                                    .and(Site.USER_ID.eq(AccountUtils.getUser(getApplicationContext()).id)));

                    if (site != null) {
                        site.setSiteName(object.getString("sitename"));
                        site.setNotes(object.getString("notes"));
                        if (object.get("latitude") instanceof Double) {
                            site.setLatitude(object.getDouble("latitude"));
                        }
                        if (object.get("longitude") instanceof Double) {
                            site.setLongitude(object.getDouble("longitude"));
                        }
                        site.setIsSiteGroup(object.getBoolean("sitegroup"));
                        site.setParentId(object.getInt("parentID"));
                        site.setIsUploaded(true);
                        db.persist(site);
                        // The site's images array is passed as a JSON string with the existing
                        // site's UUID, which links the images to it; a missing images key throws
                        // JSONException and stops the loop.
                        new ImageTask().execute(object.getJSONArray("images").toString(), site.getUuid(), String.valueOf(lastIndex));

                    } else {
                        site = new Site();

                        String siteUuid = UUID.randomUUID().toString();
                        site.setServerGeneratedId(id);
                        site.setSiteName(object.getString("sitename"));
                        site.setNotes(object.getString("notes"));
                        if (object.get("latitude") instanceof Double) {
                            site.setLatitude(object.getDouble("latitude"));
                        }
                        if (object.get("longitude") instanceof Double) {
                            site.setLongitude(object.getDouble("longitude"));
                        }
                        site.setAccuracy(0.0);
                        site.setUuid(siteUuid);
                        site.setUserId(AccountUtils.getUser(getApplicationContext()).id);
                        site.setIsUploaded(true);
                        site.setEstablishedDate(object.getString("createddate"));
                        site.setCreatedDate(object.getLong("time"));
                        site.setPolygonData(object.getString("polygon"));
                        site.setIsSiteGroup(object.getBoolean("sitegroup"));
                        site.setParentId(object.getInt("parentID"));
                        db.persist(site);
                        // The freshly generated UUID is passed so the new site's images are linked
                        // to it.
                        new ImageTask().execute(object.getJSONArray("images").toString(), siteUuid, String.valueOf(lastIndex));

                    }

                }
                // Removes uploaded non-group sites under this parent whose server id the response
                // no longer lists.
                db.deleteWhere(Site.class, Site.SERVER_GENERATED_ID.notIn(updateIds)
                        .and(Site.IS_UPLOADED.isTrue()).and(Site.SITE_GROUP.isFalse()).and(Site.PARENT_ID.eq(parent)));
                db.setTransactionSuccessful();
            } catch (JSONException e) {
                Log.e("JSONException", "Error: " + e.toString());
                // A parse failure zeroes count so the check below closes the dialog, since no last
                // image task may have been started.
                count = 0;
            } finally {
                if (inTransaction) {
                    db.endTransaction();
                }
            }
            // With no sites, or when parsing stops early, there is no last image task to close the
            // dialog, so it is closed here; otherwise the image tasks or download events close it.
            if (TextUtils.isEmpty(buffer.toString()) || count == 0) {
                refreshList();
            }
        }

    }

    /**
     * Upserts the images of one site off the main thread and queues a download for each photo that
     * is missing locally. Arguments are the images JSON, the owning site UUID and the last-site
     * flag.
     */
    public class ImageTask extends AsyncTask<String, String, Void> {

        /**
         * Defaults to true, so if the flag is never parsed the task still tries to close the
         * dialog.
         */
        private boolean lastIndex = true;

        @Override
        protected Void doInBackground(String... strUrl) {
            Db db = data.getDb();
            // Begun before the try so the finally block can always end it, even when parsing fails
            // at once.
            db.beginTransaction();
            List<Integer> updateIds = new ArrayList<>();
            try {
                lastIndex = Boolean.parseBoolean(strUrl[2]);
                JSONArray jsonArray = new JSONArray(strUrl[0]);
                String siteUuid = strUrl[1];
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    int id = object.getInt("id");
                    updateIds.add(id);
                    Image image = db.fetchByCriterion(Image.class,
                            Image.SERVER_GENERATED_ID.eq(id)
                                    .and(Image.USER_ID.eq(AccountUtils.getUser(getApplicationContext()).id)));

                    // A new image is persisted only when it has a filename that resolves inside
                    // the photos folder; otherwise no row is created for it.
                    if (image == null) {
                        image = new Image();
                        image.setUserId(AccountUtils.getUser(getApplicationContext()).id);
                        image.setUuid(UUID.randomUUID().toString());
                        image.setSiteUuid(siteUuid);
                        image.setEstablishedDate(object.getString("date"));
                        image.setIsUploaded(true);
                        image.setServerGeneratedId(id);
                        image.setImageOverlay(object.getString("overlay"));
                        // The label falls back to the file name when the server sends an empty
                        // image name.
                        image.setImageLabel(TextUtils.isEmpty(object.getString("imagename")) ? object.getString("filename") : object.getString("imagename"));
                        if (!TextUtils.isEmpty(object.getString("filename"))) {
                            // Relative path under the app's external files directory, checked by
                            // resolvePhotoFile before any download starts.
                            String downloadPath = "photos/" + object.getString("filename");
                            File photoFile = resolvePhotoFile(downloadPath);
                            if (photoFile != null) {
                                // mkdirs also returns false when the folder already exists, so the
                                // download goes ahead whatever this returns.
                                if (!photoFile.getParentFile().mkdirs()) {
                                    Log.e("error", "Unable to create directories");
                                }
                                // Any earlier file at the destination is deleted before the new
                                // download is queued.
                                if (photoFile.exists()) {
                                    photoFile.delete();
                                }
                                Downloader.DownloaderExtras extras = new Downloader.DownloaderExtras();
                                extras.destination = photoFile.getAbsolutePath();
                                // The returned id is kept in downloadIds so the completion event
                                // can remove it and, once the list is empty, close the dialog.
                                long downloadId = downloader.startImageDownload(image.getImageLabel(),
                                        "Downloading Image", object.getString("imagepath"), downloadPath, extras);
                                downloadIds.add(downloadId);
                                // The stored path points at the download destination before the
                                // file has finished downloading.
                                image.setFilename(photoFile.getPath());
                                db.persist(image);
                            } else {
                                Log.e("error", "Invalid image file name");
                            }
                        }
                    } else {
                        image.setImageLabel(TextUtils.isEmpty(object.getString("imagename")) ? object.getString("filename") : object.getString("imagename"));
                        image.setSiteUuid(siteUuid);
                        // An existing image is downloaded again only when its recorded local file
                        // is missing.
                        if (!TextUtils.isEmpty(object.getString("filename")) && !new File(image.getFilename()).exists()) {
                            String downloadPath = "photos/" + object.getString("filename");
                            File photoFile = resolvePhotoFile(downloadPath);
                            if (photoFile != null) {
                                if (!photoFile.getParentFile().mkdirs()) {
                                    Log.e("error", "Unable to create directories");
                                }
                                if (photoFile.exists()) {
                                    photoFile.delete();
                                }
                                Downloader.DownloaderExtras extras = new Downloader.DownloaderExtras();
                                extras.destination = photoFile.getAbsolutePath();
                                long downloadId = downloader.startImageDownload(image.getImageLabel(),
                                        "Downloading Image", object.getString("imagepath"), downloadPath, extras);
                                downloadIds.add(downloadId);
                                image.setFilename(photoFile.getPath());
                            } else {
                                Log.e("error", "Invalid image file name");
                            }
                        }

                        // Existing images are always saved, since label and site UUID may have
                        // changed even when nothing is downloaded.
                        db.persist(image);
                    }
                }
                // Uploaded images of this site that the server no longer lists are removed.
                db.deleteWhere(Image.class, Image.SERVER_GENERATED_ID.notIn(updateIds)
                        .and(Image.IS_UPLOADED.isTrue()).and(Image.SITE_UUID.eq(siteUuid)));
                db.setTransactionSuccessful();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }


            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            // Only the task for the last site may close the dialog, and only when no downloads are
            // pending; for example, if two photo downloads were queued, the dialog stays until
            // both completion events empty downloadIds.
            if (lastIndex) {
                if (downloadIds.size() == 0) {
                    hideProgress();
                }
            }
        }

    }
    /**
     * Returns the target file only if its canonical path lies inside the photos folder, otherwise
     * null; a name like "../x.jpg" resolves outside it and is rejected. The trailing separator
     * stops a sibling folder such as "photos2" from passing the prefix test.
     */
    private File resolvePhotoFile(String downloadPath) {
        File base = new File(getExternalFilesDir(null), "photos");
        File file = new File(getExternalFilesDir(null), downloadPath);
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected int getSelfNavDrawerItem() {
        // Tells the base activity which navigation drawer entry to highlight for this screen.
        return R.id.nav_image;
    }
}
