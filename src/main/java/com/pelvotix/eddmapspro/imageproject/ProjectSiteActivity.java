/*
 * Shows the signed-in user's sites that belong to one site group, whose id (parentId) arrives as
 * the "parentid" intent extra and is kept across recreation in saved state. Each resume reloads
 * the list from Data, and the adapter callbacks open the site form, open the site's images or
 * delete a site. SyncTask downloads the user's sites as a JSON array and, in one Db transaction,
 * updates or inserts each site, keyed by server id and user. It then starts one ImageTask per
 * site, which updates or inserts that site's images and downloads new image files into the app's
 * "photos" directory. The list is refreshed by the ImageTask flagged as last, or directly by
 * SyncTask when nothing was parsed.
 */
package com.pelvotix.eddmapspro.imageproject;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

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
import com.pelvotix.eddmapspro.di.ActivityComponent;
import com.pelvotix.eddmapspro.util.AccountUtils;
import com.pelvotix.eddmapspro.util.AppUtils;
import com.pelvotix.eddmapspro.util.PermissionUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectSiteActivity extends BaseActivity implements SiteAdapter.Callbacks {

    /**
     * Request code that ties the camera request in onStart to its result in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 4;

    @Inject Data data;

    RecyclerView recyclerView;
    TextView emptyView;

    SiteAdapter adapter;

    private ProgressDialog progressDialog;
    /**
     * Id of the group whose sites are listed; 0 when neither the intent nor saved state carries
     * "parentid".
     */
    private int parentId = 0;

    /**
     * The "parentid" key must match the key onCreate reads.
     */
    public static Intent newIntent(Context context, int id) {
        Intent intent = new Intent(context, ProjectSiteActivity.class);
        intent.putExtra("parentid", id);
        return intent;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_project_site);

        recyclerView = (RecyclerView) findViewById(R.id.list);
        emptyView = (TextView) findViewById(R.id.empty);

        // A fresh launch takes the id from the intent; a recreated activity takes the value saved
        // in onSaveInstanceState, under the same key.
        if (savedInstanceState == null) {
            parentId = getIntent().getIntExtra("parentid", 0);
        } else {
            parentId = savedInstanceState.getInt("parentid", 0);
        }

        adapter = new SiteAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        recyclerView.setAdapter(adapter);

        // The data field must already be injected when this runs, since it is read here.
        setTitle(data.getSiteGroupName(parentId));
    }

    @Override protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("parentid", parentId);
    }

    @Override protected void onResume() {
        super.onResume();

        refreshList();
    }

    /**
     * Loads the user's sites in the current group straight from Data on the calling thread and
     * toggles between the list and the empty view.
     */
    public void refreshList() {
        int userId = AccountUtils.getUser(this).id;
        List<Site> sites = data.getAllSitesByGroup(userId, parentId);

        emptyView.setVisibility(sites.size() == 0 ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(sites.size() == 0 ? View.GONE : View.VISIBLE);

        // Dismisses any sync progress dialog, so whichever refresh runs first after a sync,
        // including one from onResume, closes it.
        hideProgress();

        // With no sites the adapter is not swapped, so it keeps its previous items while the
        // recycler is hidden.
        if (sites.size() > 0) {
            adapter.swap(sites);
        }
    }

    @Override protected void onStart() {
        super.onStart();

        // Runs on every start, so the request is made again each time the permission is still
        // missing.
        if (!PermissionUtils.checkPermissions(this, new String[]{ Manifest.permission.CAMERA })) {
            PermissionUtils.requestPermissions(this, new String[]{ Manifest.permission.CAMERA }, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sites, menu);
        // The sync item is inflated from the shared menu but hidden here.
        menu.findItem(R.id.action_sync).setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            Site site = Site.newInstance(AccountUtils.getUser(this), parentId);
            Intent intent = SiteFormActivity.newIntent(this, site);
            startActivity(intent);
        }else if(item.getItemId() == R.id.action_sync){
           // The user id is appended as the only query value; SyncTask fetches this URL.
           String url = "https://www.eddmaps.org//phone/eddmapspro/eddmapspro.cfc?method=getSites&userid=" + AccountUtils.getUser(this).id;
            new SyncTask().execute(url);
            // The dialog appears before any result is handled, because onPostExecute runs on this
            // same main thread only after this handler returns.
            showProgress();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // On denial the dialog is shown and the activity finishes once it is dismissed.
        if (requestCode == REQUEST_CAMERA_PERMISSION && !PermissionUtils.isGranted(grantResults)) {
            new AlertDialog.Builder(this)
                    .setTitle("Required Permissions")
                    .setMessage("The app requires the storage permission to download the necessary files.")
                    .setPositiveButton(android.R.string.ok, (dialogInterface, which) -> dialogInterface.dismiss())
                    .setOnDismissListener(dialogInterface -> finish())
                    .show();
        }
    }

    @Override protected void inject(ActivityComponent component) {
        component.inject(this);
    }

    @Override public void onPhotoClicked(int position) {
        Site site = (Site) adapter.getList().get(position);
        AccountUtils.getUser(this);
        Intent intent = ProjectImagesActivity.newIntent(this, site);
        startActivity(intent);
    }

    @Override public void onItemClicked(int position) {
        Site site = (Site) adapter.getList().get(position);
        Intent intent = SiteFormActivity.newIntent(this, site);
        startActivity(intent);
    }

    @Override public void onDeleteClicked(int position) {
        Site site = (Site) adapter.getList().get(position);

        new AlertDialog.Builder(this)
                .setTitle(site.getSiteName())
                .setMessage("Do you want to delete this record?")
                .setPositiveButton(android.R.string.ok, (dialogInterface, which) -> {
                    // Deletion is keyed by the site's UUID; the list is then reloaded from Data
                    // rather than edited in place.
                    data.deleteSite(site.getUuid());
                    refreshList();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void showProgress() {
        // Indeterminate dialog with no title; hideProgress clears the reference so a second call
        // to it does nothing.
        progressDialog = ProgressDialog.show(this, null, "Processing...", true);
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Fetches the site list off the main thread into buffer, then parses and stores it on the main
     * thread in onPostExecute.
     */
    public class SyncTask extends AsyncTask<String, String, Void> {
        /**
         * Holds the whole response body; stays empty or partial when the connection or read fails,
         * which onPostExecute handles as a parse failure.
         */
        StringBuffer buffer = new StringBuffer();
        @Override protected Void doInBackground(String... strings) {
            BufferedReader reader = null;
            HttpURLConnection urlConnection = null;

            try {
                URL url = new URL(strings[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("User-Agent", AppUtils.userAgent(ProjectSiteActivity.this));
                urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                // readLine strips line endings, so "\n" is added back to keep lines apart in the
                // buffer.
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

        /**
         * Parses the buffer as a JSON array of sites; any missing or mistyped field, or an empty
         * buffer, throws JSONException and ends the whole pass.
         */
        @Override protected void onPostExecute(Void result) {
            int count = 0;
            Db db = data.getDb();
            boolean inTransaction = false;
            try {
                JSONArray jsonArray = new JSONArray(buffer.toString());
                count = jsonArray.length();

                // Collects every server id in the response so the cleanup below can keep exactly
                // those sites.
                List<Integer> uuids = new ArrayList<>();

                // Opened only after the array parses; inTransaction makes sure the finally block
                // ends a transaction only if one was begun.
                db.beginTransaction();
                inTransaction = true;

                for (int i = 0; i < jsonArray.length(); i++) {
                    // Only the last site's ImageTask is told to refresh the list; for three sites
                    // the flags passed are false, false, true.
                    boolean isLastIndex = (i == jsonArray.length()-1);

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    int serverGeneratedId = jsonObject.getInt("id");

                    uuids.add(serverGeneratedId);

                    // A local site matches when both the server id and the current user id are
                    // equal, so the same server id under another user creates a separate row.
                    Site site = db.fetchByCriterion(Site.class, Site.SERVER_GENERATED_ID.eq(serverGeneratedId)
                            .and(Site.USER_ID.eq(AccountUtils.getUser(getApplicationContext()).id)));

                    // A new site gets a fresh random UUID plus every server field; an existing
                    // site keeps its UUID, accuracy, established and created dates and polygon,
                    // and only its name, notes, coordinates, group flag and parent are
                    // overwritten.
                    if (site == null) {
                        site = new Site();
                        String uuid = UUID.randomUUID().toString();
                        site.setServerGeneratedId(serverGeneratedId);
                        site.setSiteName(jsonObject.getString("sitename"));
                        site.setNotes(jsonObject.getString("notes"));

                        // The coordinate is set only when the parsed value is a Double, so a JSON
                        // null or any other type leaves it at its current value.
                        if (jsonObject.get("latitude") instanceof Double) {
                            site.setLatitude(jsonObject.getDouble("latitude"));
                        }

                        if (jsonObject.get("longitude") instanceof Double) {
                            site.setLongitude(jsonObject.getDouble("longitude"));
                        }

                        site.setAccuracy(0.0);
                        site.setUuid(uuid);
                        site.setUserId(AccountUtils.getUser(getApplicationContext()).id);
                        site.setIsUploaded(true);
                        site.setEstablishedDate(jsonObject.getString("createddate"));
                        site.setCreatedDate(jsonObject.getLong("time"));
                        site.setPolygonData(jsonObject.getString("polygon"));
                        site.setIsSiteGroup(jsonObject.getBoolean("sitegroup"));
                        site.setParentId(jsonObject.getInt("parentID"));

                        db.persist(site);

                        // Images are passed on as a JSON string together with the site's UUID and
                        // the last-site flag in string form, matching the three string parameters
                        // ImageTask reads.
                        new ImageTask().execute(jsonObject.getJSONArray("images").toString(), uuid, String.valueOf(isLastIndex));

                    } else {
                        site.setSiteName(jsonObject.getString("sitename"));
                        site.setNotes(jsonObject.getString("notes"));

                        if (jsonObject.get("latitude") instanceof Double) {
                            site.setLatitude(jsonObject.getDouble("latitude"));
                        }

                        if (jsonObject.get("longitude") instanceof Double) {
                            site.setLongitude(jsonObject.getDouble("longitude"));
                        }

                        site.setIsSiteGroup(jsonObject.getBoolean("sitegroup"));
                        site.setParentId(jsonObject.getInt("parentID"));
                        site.setIsUploaded(true);
                        db.persist(site);

                        new ImageTask().execute(jsonObject.getJSONArray("images").toString(), site.getUuid(), String.valueOf(isLastIndex));
                    }
                }

                // Remove sites that are marked as uploaded but not on the project site list
                db.deleteWhere(Site.class, Site.SERVER_GENERATED_ID.notIn(uuids).and(Site.IS_UPLOADED.isTrue())
                        .and(Site.USER_ID.eq(AccountUtils.getUser(getApplicationContext()).id)));
                // Reached only when the loop and the cleanup both finish; the cleanup has no
                // parentId filter, so it removes uploaded sites absent from the response in every
                // group of this user, while sites not yet uploaded stay.
                db.setTransactionSuccessful();

            } catch (JSONException e) {
                // Resetting count sends control to the direct refresh below, since no ImageTask
                // flagged as last may have been started.
                Log.e("JSONException", "Error: " + e.toString());
                count = 0;
            } finally {
                if (inTransaction) {
                    db.endTransaction();
                }
            }

            // When sites were parsed the refresh is left to the ImageTask flagged as last;
            // otherwise, as with an empty response or a parse error, the list and progress dialog
            // are handled here.
            if (TextUtils.isEmpty(buffer.toString()) || count == 0) {
                refreshList();
            }
        }
    }

    /**
     * Reconciles one site's images from its JSON string inside its own Db transaction on a
     * background thread; parameters are the images JSON, the site UUID and "true" or "false" for
     * the last-site flag.
     */
    public class ImageTask extends AsyncTask<String, String, Void> {

        /**
         * Defaults to true, so the list is still refreshed if this task fails before the flag is
         * parsed.
         */
        private boolean lastIndex = true;

        @Override protected Void doInBackground(String... strings) {
            Db db = data.getDb();
            db.beginTransaction();

            try {
                // Boolean.parseBoolean yields false for anything other than "true" ignoring case,
                // including null.
                lastIndex = Boolean.parseBoolean(strings[2]);

                JSONArray jsonArray = new JSONArray(strings[0]);
                String siteUuid = strings[1];
                List<Integer> uuids = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    int serverGeneratedId = jsonObject.getInt("id");
                    uuids.add(serverGeneratedId);

                    Image image = db.fetchByCriterion(Image.class, Image.SERVER_GENERATED_ID.eq(serverGeneratedId)
                            .and(Image.USER_ID.eq(AccountUtils.getUser(getApplicationContext()).id)));

                    // An image already known by server id and user is only moved to this site's
                    // UUID; its file is not downloaded again.
                    if (image != null) {
                        image.setSiteUuid(siteUuid);
                        db.persist(image);

                    } else {
                        // A new image is persisted only inside the download block below, so an
                        // empty filename or any failure while downloading or saving leaves no row
                        // for it.
                        image = new Image();
                        image.setUserId(AccountUtils.getUser(getApplicationContext()).id);
                        image.setUuid(UUID.randomUUID().toString());
                        image.setSiteUuid(siteUuid);
                        image.setEstablishedDate(jsonObject.getString("date"));
                        image.setIsUploaded(true);
                        image.setServerGeneratedId(serverGeneratedId);
                        image.setImageOverlay(jsonObject.getString("overlay"));
                        image.setImageLabel(jsonObject.getString("filename"));

                        if (!TextUtils.isEmpty(jsonObject.getString("filename"))) {
                            HttpURLConnection urlConnection = null;

                            try {
                                URL url = new URL(jsonObject.getString("imagepath"));
                                urlConnection = (HttpURLConnection) url.openConnection();
                                urlConnection.setRequestProperty("Referer", "https://www.eddmaps.org/");
                                urlConnection.connect();
                                InputStream stream = urlConnection.getInputStream();
                                BufferedInputStream bufferedInputStream = new BufferedInputStream(stream);
                                File file = new File(getExternalFilesDir(null), "photos");

                                // mkdirs also returns false when the directory already exists, and
                                // the result only logs, never stops the download.
                                if (!file.mkdirs()) {
                                    Log.e("error", "Unable to create image directory");
                                }

                                File createdFile = new File(file, jsonObject.getString("filename"));

                                // Resolving both paths rejects a server filename such as "../x"
                                // that would place the file outside the photos directory.
                                if (!createdFile.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator)) {
                                    throw new IOException("Invalid image filename");
                                }

                                Bitmap bitmap = BitmapFactory.decodeStream(bufferedInputStream);
                                int degrees = 0;

                                // The match is on ".jpeg" anywhere in the name: "a.jpeg" is turned
                                // 90 degrees and "a.jpg" is written unrotated.
                                if (createdFile.getName().contains(".jpeg")) {
                                    degrees = 90;
                                }

                                bitmap = flipImage(bitmap, degrees);

                                // Every image is re-encoded as JPEG at quality 100 whatever its
                                // name's extension, and the stored filename is this full local
                                // path.
                                OutputStream outputStream = new FileOutputStream(createdFile);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                                outputStream.close();

                                image.setFilename(createdFile.getPath());

                                db.persist(image);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (urlConnection != null) {
                                    urlConnection.disconnect();
                                }
                            }
                        }
                    }
                }

                // Remove images that are marked as uploaded but not on the site images list
                db.deleteWhere(Image.class, Image.SERVER_GENERATED_ID.notIn(uuids).and(Image.IS_UPLOADED.isTrue()).and(Image.SITE_UUID.eq(siteUuid)));

                // The cleanup just before this is scoped to this site's UUID, so other sites'
                // images are untouched; a JSONException skips both and ends the transaction
                // unmarked.
                db.setTransactionSuccessful();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }

            return null;
        }

        @Override protected void onPostExecute(Void aVoid) {
            // AsyncTask.execute runs tasks one after another by default, so the task started for
            // the last site finishes after the ones started before it.
            if (lastIndex) {
                refreshList();
            }
        }
    }

    /**
     * Despite the name this rotates rather than mirrors: postRotate(90) on a 100x50 bitmap yields
     * a 50x100 bitmap, and filtering is on.
     */
    public static Bitmap flipImage(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return rotated;
    }

    /**
     * Reads the EXIF orientation from the stream and rotates the bitmap by it.
     */
    public static Bitmap rotateImage(Bitmap bitmap, InputStream inputStream) throws IOException{

        ExifInterface ei = new ExifInterface(inputStream);
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        Log.e("cccc", "" + orientation);
        int degree = 0;
        // Only the three pure rotation values change the angle; normal, mirrored and unknown
        // orientations all leave it at 0.
        switch (orientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;

                }

            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            Bitmap mImageBitmapRotate = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            return mImageBitmapRotate;
    }

}
