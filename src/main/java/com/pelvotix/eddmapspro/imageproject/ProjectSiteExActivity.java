/*
 * Shows the current user's site groups, each with its child sites, in an expandable list, and
 * pulls the user's sites and images from a remote server into the local database. refreshList
 * rebuilds the data and sets a new adapter, while notifyDataChange rebuilds the same data and
 * swaps it into the existing adapter; onResume chooses between them through resumeFlag, which the
 * row click handlers clear before opening another screen. The sync menu action runs SyncTask,
 * which upserts sites in one transaction and starts one ImageTask per site. That task upserts and
 * downloads the site's images, and the task for the last site refreshes the list and closes the
 * progress dialog.
 */
package com.pelvotix.eddmapspro.imageproject;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.db.Db;
import com.pelvotix.eddmapspro.data.model.Image;
import com.pelvotix.eddmapspro.data.model.Site;
import com.pelvotix.eddmapspro.di.ActivityComponent;
import com.pelvotix.eddmapspro.util.AccountUtils;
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
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ProjectSiteExActivity extends BaseActivity implements ClickEvents{

    /**
     * Request code passed with the camera permission request in onStart and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 4;

    @Inject
    Data data;
    /**
     * True makes the next onResume do a full refreshList; onItemClicked and onPhotoClicked set it
     * false, so returning from those screens only swaps fresh data into the current adapter, after
     * which it is reset to true.
     */
    boolean resumeFlag = true;
    ExpandableListView listView;
    TextView emptyView;

    /**
     * Group rows and, keyed by each group Site, that group's child sites; both are replaced as new
     * objects on every refresh.
     */
    List<Site> groupheaders;
    HashMap<Site, List<Site>> childs;
    ExpandableAdapter adapter;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_site_ex);
        listView = findViewById(R.id.expandableListView);
        emptyView = findViewById(R.id.empty);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(resumeFlag){
            refreshList();
        }else{
            resumeFlag = true;
            notifyDataChange();
        }
    }

    /**
     * Loads the groups for the current user, then each group's children by the group's
     * server-generated id. With no groups only the empty view is shown and no adapter is set.
     * Because it hides the progress dialog, it is also the step that ends a sync.
     */
    public void refreshList(){
        groupheaders = new ArrayList<>(data.getAllSitesGroups(AccountUtils.getUser(this).id));
        childs = new HashMap<>();
        emptyView.setVisibility(groupheaders.size() == 0 ? View.VISIBLE : View.GONE);
        listView.setVisibility(groupheaders.size() == 0 ? View.GONE : View.VISIBLE);
        hideProgress();
        if (groupheaders.size() > 0) {
            for(Site obj : groupheaders){
                childs.put(obj,data.getAllSitesByGroup(AccountUtils.getUser(this).id,obj.getServerGeneratedId()));
            }
            adapter = new ExpandableAdapter(this,groupheaders,childs,this);
            listView.setAdapter(adapter);
            // Only the first group starts expanded; index 0 exists because the list was just
            // checked to be non-empty.
            listView.expandGroup(0);
        }

    }

    /**
     * Same queries as refreshList but keeps the adapter and calls swapData, so it relies on an
     * adapter created by an earlier refreshList that found at least one group.
     */
    public void notifyDataChange(){
        groupheaders = new ArrayList<>(data.getAllSitesGroups(AccountUtils.getUser(this).id));
        childs = new HashMap<>();
        emptyView.setVisibility(groupheaders.size() == 0 ? View.VISIBLE : View.GONE);
        listView.setVisibility(groupheaders.size() == 0 ? View.GONE : View.VISIBLE);
        for(Site obj : groupheaders){
            childs.put(obj,data.getAllSitesByGroup(AccountUtils.getUser(this).id,obj.getServerGeneratedId()));
        }
        adapter.swapData(groupheaders, childs);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked on every onStart, so the request is repeated each time the screen becomes
        // visible until the permission is granted.
        if (!PermissionUtils.checkPermissions(this, new String[]{Manifest.permission.CAMERA})) {
            PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sites, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_add) {
            Site site = Site.newInstance(AccountUtils.getUser(this), 0);
            startActivity(SiteFormActivity.newIntent(this, site));
        } else if(id == R.id.action_sync){
            // Returns without starting the task or showing the progress dialog.
            if(!isNetworkAvailable()) {
                Toast.makeText(this, "Please make sure that you are connected to the Internet.",
                        Toast.LENGTH_LONG).show();
                return false;
            }

            // The server returns all sites for the user id given as a query parameter; SyncTask
            // reads it as a JSON array.
            final String url = "https://www.fieldmaps.example//phone/app/app.cfc?method=getSites&userid="+ AccountUtils.getUser(this).id;
            new SyncTask().execute(new String[] {url});
            // The dialog stays up until refreshList runs, either from SyncTask when there are no
            // sites or from the ImageTask flagged as last.
            showProgress();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClicked(Site site) {
        // Clearing the flag makes onResume call notifyDataChange when the form closes instead of
        // building a new adapter.
        resumeFlag = false;
        startActivity(SiteFormActivity.newIntent(this, site));
    }

    @Override
    public void onDeleteClicked(Site site) {
        // delete this record
        new AlertDialog.Builder(this)
                .setTitle(site.getSiteName())
                .setMessage("Do you want to delete this record?")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Deletes by the site's uuid, then re-reads all groups and children into the
                    // current adapter.
                    data.deleteSite(site.getUuid());
                    notifyDataChange();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    @Override
    public void onPhotoClicked(Site site) {
        resumeFlag = false;
        startActivity(ProjectImagesActivity.newIntent(this, site));
    }

    /**
     * Rotates the whole bitmap by the given degrees through a rotation matrix, with filtering on,
     * and returns the bitmap that createBitmap produces; ImageTask passes 90 or 0.
     */
    public static Bitmap flipImage(Bitmap src, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // A refusal shows a dialog, and dismissing it in any way closes the activity through
            // the dismiss listener.
            if (!PermissionUtils.isGranted(grantResults)) {
                new AlertDialog.Builder(this)
                        .setTitle("Required Permissions")
                        .setMessage("The app requires the storage permission to download the necessary files.")
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                        .setOnDismissListener(dialog -> finish())
                        .show();
            }
        }
    }

    private void showProgress() {
        // Indeterminate and kept in a field so that hideProgress, called from refreshList, can
        // close it.
        progressDialog = ProgressDialog.show(this, null, "Processing...", true);
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting also counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    protected void inject(ActivityComponent component) {
        component.inject(this);
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return R.id.nav_image;
    }

    /**
     * Fetches the site list in the background and then applies it to the database in onPostExecute
     * on the main thread. The response passes between the two steps in the buffer field, not as
     * the task result.
     */
    public class SyncTask extends AsyncTask<String, String, Void> {
        /**
         * Holds the raw response text; it stays empty, or partly filled, if the request fails.
         */
        StringBuffer buffer = new StringBuffer();

        protected Void doInBackground(String... urls) {

            URL url = null;
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            try {
                url = new URL(urls[0]);

                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));

                String inputLine;
                while ((inputLine = reader.readLine()) != null) {
                    buffer.append(inputLine + "\n");
                }

            } catch (IOException ex) {
                // An I/O failure is only logged, so onPostExecute sees an empty or truncated
                // buffer and the JSON parse there fails.
                ex.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            return null;
        }

        protected void onPostExecute(Void v) {

            Db db = data.getDb();
            int length = 0;
            try {
                JSONArray response = new JSONArray(buffer.toString());
                length = response.length();
                boolean lastIndex = false;
                int serverId;
                List<Integer> ids = new ArrayList<>();
                // Start of transaction for sites
                db.beginTransaction();
                try {
                for (int i = 0; i < response.length(); i++) {

                    // Only the final array element gets true, and it is passed to that site's
                    // ImageTask. For 3 sites the tasks get false, false, true, and execute runs
                    // them one after another, so the refresh comes after all images.
                    if(i == response.length()-1)
                        lastIndex = true;

                    JSONObject post = response.getJSONObject(i);
                    //create or update Site model here
                    serverId = post.getInt("id");
                    ids.add(serverId);
                    // Matches an existing local row by server id within the current user only.
                    Site site = db.fetchByCriterion(Site.class, Site.SERVER_GENERATED_ID.eq(serverId).and(Site.USER_ID.eq(AccountUtils.getUser(getApplicationContext()).id)));

                    // A new site gets a fresh random uuid, which its ImageTask then uses as the
                    // site link on each image.
                    if (site == null) {
                        site = new Site();
                        String uuid = UUID.randomUUID().toString();

                        site.setServerGeneratedId(serverId);
                        site.setSiteName(post.getString("sitename"));
                        site.setNotes(post.getString("notes"));
                        // The coordinate is set only when the JSON value is a Double; a value
                        // parsed as an Integer, such as 45, or as a string leaves it unset.
                        if(post.get("latitude") instanceof Double)
                            site.setLatitude(post.getDouble("latitude"));
                        if(post.get("longitude") instanceof Double)
                            site.setLongitude(post.getDouble("longitude"));
                        site.setAccuracy(0.0);
                        site.setUuid(uuid);
                        site.setUserId(AccountUtils.getUser(getApplicationContext()).id);
                        // Marked uploaded so that a later sync may delete it if the server no
                        // longer lists it.
                        site.setIsUploaded(true);
                        site.setEstablishedDate(post.getString("createddate"));
                        site.setCreatedDate(post.getLong("time"));
                        site.setPolygonData(post.getString("polygon"));
                        site.setIsSiteGroup(post.getBoolean("sitegroup"));
                        site.setParentId(post.getInt("parentID"));

                        db.persist(site);

                        // The task gets the site's images as JSON text, the site uuid and the last
                        // flag as a string, and runs only after this method returns.
                        new ImageTask().execute(new String[] {post.getJSONArray("images").toString(),uuid,String.valueOf(lastIndex)});
                    } else {
                        // Updating keeps the local uuid, dates, accuracy and polygon, and
                        // refreshes only name, notes, coordinates, group fields and the uploaded
                        // flag.
                        site.setSiteName(post.getString("sitename"));
                        site.setNotes(post.getString("notes"));
                        if(post.get("latitude") instanceof Double)
                            site.setLatitude(post.getDouble("latitude"));
                        if(post.get("longitude") instanceof Double)
                            site.setLongitude(post.getDouble("longitude"));
                        site.setIsSiteGroup(post.getBoolean("sitegroup"));
                        site.setParentId(post.getInt("parentID"));
                        site.setIsUploaded(true);

                        db.persist(site);
                        new ImageTask().execute(new String[] {post.getJSONArray("images").toString(),site.getUuid(),String.valueOf(lastIndex)});
                    }
                }

                // Drops this user's uploaded sites whose server ids were not in the response;
                // sites never marked uploaded are kept.
                db.deleteWhere(Site.class, Site.SERVER_GENERATED_ID.notIn(ids).and(Site.IS_UPLOADED.isTrue()).and(Site.USER_ID.eq(AccountUtils.getUser(getApplicationContext()).id)));
                db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // End of Sites Transaction Here

            } catch (JSONException e) {
                Log.e("JSONException", "Error: " + e.toString());
                // A parse failure is treated like an empty response, so the list is refreshed
                // below and the dialog closed.
                length = 0;
            }

            // With no sites no ImageTask starts, so the refresh that ends the sync must happen
            // here. With at least one site it is left to the last ImageTask.
            if (TextUtils.isEmpty(buffer.toString()) || length == 0) {
                refreshList();
            }

        }
    }

    /**
     * Takes three strings: the image array as JSON text, the uuid of the owning site, and "true"
     * or "false" for whether this is the last task of a sync. All image rows for one site are
     * written in one transaction.
     */
    public class ImageTask extends AsyncTask<String, String, Void> {
        private boolean lastIndex = true;
        protected Void doInBackground(String... images) {
            Db db = data.getDb();
            // Start of transaction for images
            db.beginTransaction();
            try {
                // Boolean.valueOf gives true only for "true" in any letter case; anything else
                // gives false.
                lastIndex = Boolean.valueOf(images[2]);
                JSONArray response = new JSONArray(images[0]);
                int serverId;
                List<Integer> ids = new ArrayList<>();

                for (int i = 0; i < response.length(); i++) {
                    JSONObject post = response.getJSONObject(i);
                    serverId = post.getInt("id");
                    ids.add(serverId);
                    // Looks up by image server id and user, not by site, so a matching image is
                    // moved to this site's uuid below.
                    Image image = db.fetchByCriterion(Image.class, Image.SERVER_GENERATED_ID.eq(serverId).and(Image.USER_ID.eq(AccountUtils.getUser(getApplicationContext()).id)));
                    if (image != null) {
                        // Falls back to the filename when imagename is empty.
                        image.setImageLabel(TextUtils.isEmpty(post.getString("imagename")) ? post.getString("filename") : post.getString("imagename"));
                        image.setSiteUuid(images[1]);
                        db.persist(image);
                    } else {
                        image = new Image();
                        image.setUserId(AccountUtils.getUser(getApplicationContext()).id);
                        image.setUuid(UUID.randomUUID().toString());
                        image.setSiteUuid(images[1]);
                        image.setEstablishedDate(post.getString("date"));
                        image.setIsUploaded(true);
                        image.setServerGeneratedId(serverId);
                        image.setImageOverlay(post.getString("overlay"));
                        image.setImageLabel(TextUtils.isEmpty(post.getString("imagename")) ? post.getString("filename") : post.getString("imagename"));

                        // A new Image is persisted only after its file is written, so with an
                        // empty filename or any exception during download no row is stored for it.
                        if (!TextUtils.isEmpty(post.getString("filename"))) {
                            URL url = null;
                            HttpURLConnection urlConnection = null;

                            try {
                                url = new URL(post.getString("imagepath"));

                                urlConnection = (HttpURLConnection) url.openConnection();

                                urlConnection.setRequestProperty("Referer","https://www.fieldmaps.example/");
                                urlConnection.connect();

                                InputStream inputStream = urlConnection.getInputStream();
                                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                                // Files go in a subfolder of the shared public Pictures directory.
                                File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "EDDMapS-Pro");
                                if (!mediaStorageDir.mkdirs()) {
                                    Log.e("error", "Unable to create image directory");
                                }
                                File mediaFile = new File(mediaStorageDir, post.getString("filename"));
                                // Rejects names whose canonical path lands outside the folder,
                                // such as "../x.jpg"; the IOException is caught below and the
                                // image is skipped.
                                if (!mediaFile.getCanonicalPath().startsWith(mediaStorageDir.getCanonicalPath() + File.separator)) {
                                    throw new IOException("Invalid image file name");
                                }

                                Bitmap bmp = BitmapFactory.decodeStream(bufferedInputStream);

                                int rotation = 0;
                                // A name containing ".jpeg" is turned 90 degrees; "a.jpg" or
                                // "a.png" gets 0.
                                if(mediaFile.getName().contains(".jpeg")){
                                    rotation = 90;
                                }

                                bmp = flipImage(bmp, rotation);

                                OutputStream outputStream = new FileOutputStream(mediaFile);
                                // Always re-encoded as JPEG at quality 100, whatever the file
                                // extension says.
                                bmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                                outputStream.close();

                                // Stores the local file path, not the remote URL.
                                image.setFilename(mediaFile.getPath());
                                db.persist(image);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                if (urlConnection != null) {
                                    urlConnection.disconnect();
                                }
                            }
                        }
                    }
                }

                // Removes this site's uploaded images whose server ids the response no longer
                // lists.
                db.deleteWhere(Image.class, Image.SERVER_GENERATED_ID.notIn(ids).and(Image.IS_UPLOADED.isTrue()).and(Image.SITE_UUID.eq(images[1])));


                db.setTransactionSuccessful();

            } catch (JSONException e) {
                // A JSON error skips setTransactionSuccessful, so endTransaction rolls back every
                // image change for this site.
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
            return null;
        }

        protected void onPostExecute(Void v) {
            // Only the task marked last rebuilds the list, which also dismisses the sync progress
            // dialog.
            if(lastIndex) {
                refreshList();
            }
        }
    }
}
