/*
 * Hosts the main map screen. It checks login and location permission, then loads the filtered
 * mappings into a cluster manager alongside pending items, project sites, monitoring locations,
 * KML layers and tile overlays. It also lets the user start a new mapping from a photo, a dropped
 * marker, a polygon drawn freehand or tap by tap, or a polygon walked with GPS. Control runs
 * onCreate, loginIfNeeded, initMapIfNeeded, then onMapReady, which pushes the map into the
 * mapReady relay. populateMap waits on that relay and zips the mapping query with it before
 * addClustering redraws everything. The mode and panelShown fields decide how taps, touches and
 * location updates are read. Unsaved geometry sits in drawnMarker, drawingPolyline and
 * drawnPolygons until startForm passes it to the mapping form.
 */
package com.pelvotix.eddmapspro.map;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SearchView;
import androidx.collection.ArrayMap;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.SharedPrefs;
import com.pelvotix.eddmapspro.data.model.DataPackage;
import com.pelvotix.eddmapspro.data.model.Image;
import com.pelvotix.eddmapspro.data.model.KMLDb;
import com.pelvotix.eddmapspro.data.model.MBTiles;
import com.pelvotix.eddmapspro.data.model.MapPackage;
import com.pelvotix.eddmapspro.data.model.Mapping;
import com.pelvotix.eddmapspro.data.model.MonitoringLocation;
import com.pelvotix.eddmapspro.data.model.PendingMapping;
import com.pelvotix.eddmapspro.data.model.PendingRevisit;
import com.pelvotix.eddmapspro.data.model.Site;
import com.pelvotix.eddmapspro.data.model.SiteMonitoringReport;
import com.pelvotix.eddmapspro.di.ActivityComponent;
import com.pelvotix.eddmapspro.imageproject.ProjectImagesActivity;
import com.pelvotix.eddmapspro.location.GpsLocationProvider;
import com.pelvotix.eddmapspro.location.LocationProvider;
import com.pelvotix.eddmapspro.login.Account;
import com.pelvotix.eddmapspro.login.LoginActivity;
import com.pelvotix.eddmapspro.mapping.MappingFormActivity;
import com.pelvotix.eddmapspro.mapping.MappingViewActivity;
import com.pelvotix.eddmapspro.oneform.SiteMonitoringActivity;
import com.pelvotix.eddmapspro.revisit.RevisitFormActivity;
import com.pelvotix.eddmapspro.util.AccountUtils;
import com.pelvotix.eddmapspro.util.FormUtils;
import com.pelvotix.eddmapspro.util.LocationUtils;
import com.pelvotix.eddmapspro.util.MapBoxOfflineTileProvider;
import com.pelvotix.eddmapspro.util.MapTileProvider;
import com.pelvotix.eddmapspro.util.MapUtils;
import com.pelvotix.eddmapspro.util.PermissionUtils;
import com.pelvotix.eddmapspro.util.PhotoUtils;
import com.pelvotix.eddmapspro.util.ProcessImageTask;
import com.pelvotix.eddmapspro.util.UiUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.flurry.android.FlurryAgent;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.NonHierarchicalViewBasedAlgorithm;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.collections.GroundOverlayManager;
import com.google.maps.android.collections.MarkerManager;
import com.google.maps.android.collections.PolygonManager;
import com.google.maps.android.collections.PolylineManager;
import com.google.maps.android.data.kml.KmlLayer;
import com.jakewharton.rxrelay.BehaviorRelay;
import com.trello.rxlifecycle.ActivityEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements the map callbacks itself, so map readiness, taps on empty map and presses of the
 * my-location button all arrive at methods of this activity, which onMapReady registers.
 */
public class MainActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener,
        NavigationView.OnNavigationItemSelectedListener, GoogleMap.OnMyLocationButtonClickListener {
    // Various constants
    private static final String TAG = "MainActivity";
    /**
     * Checked in the location listener only while userLocation is still null, and that field is
     * set at the end of every callback, so only the very first location report can move the
     * camera, and only when it is this accurate.
     */
    private static final float ACCEPTABLE_ACCURACY = 50f; // Accuracy in meters required for the initial camera move
    /**
     * Used for the first camera move, for search results and for a KML entry's one-time go-to, so
     * all three land at the same zoom.
     */
    private static final float INITIAL_ZOOM = 18.0f;

    // Request codes for activity results and permission requests
    private static final int REQUEST_LOGIN = 1;
    /**
     * REQUEST_CAMERA and REQUEST_LOGIN are matched in onActivityResult; the two permission codes
     * are matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_LOCATION_PERMISSION = 3;
    private static final int REQUEST_CAMERA_PERMISSION = 4;
    /**
     * showPanel walks this list and shows only the id it was given; a panel view left out of it
     * would never be hidden by showPanel.
     */
    private static final List<Integer> panelViews = new ArrayList<>();

    // Map modes
    private static final int NORMAL_MODE = 0;
    /**
     * While in this mode, a map tap replaces the pending marker at the tapped point, opens the add
     * panel and drops back to normal mode.
     */
    private static final int DROP_MARKER_MODE = 1;
    // normal: drawing happens automatically by dragging finger
    private static final int DRAW_POLYGON_FREEFORM_MODE = 2;
    // drawing happens by tapping each vertex
    private static final int DRAW_POLYGON_VERTICES_MODE = 3;
    
    // GPS location tracked in walk mode 
    private static final int WALK_POLYGON_MODE = 4;

    // Various panels
    private static final int NO_PANEL = 0;
    /**
     * The panel constants are view ids, so showPanel compares them straight against panelViews;
     * NO_PANEL is 0, matches no entry and so hides every panel.
     */
    private static final int MAPPING_INFO_PANEL = R.id.mapping_info_panel;
    private static final int ADD_PANEL = R.id.add_panel;
    private static final int POLYGON_PANEL = R.id.polygon_panel;
    private static final int WALK_POLYGON_PANEL = R.id.walk_polygon_panel;
    /**
     * Set by inject() through the activity component before it is read; backs every query for
     * mappings, pending items, sites, KML files and tile packages.
     */
    @Inject Data data;

    /**
     * Holds the map type, the selected map package, the walk interval in seconds, the auto-follow
     * flags and the last known location.
     */
    @Inject SharedPrefs prefs;
    ProgressBar progressView;
    TextView zoomLevelView;
    /**
     * Wraps the map fragment's container: it forwards raw touches to mapTouchListener and is told
     * which marker and view an info window shows.
     */
    MapWrapper mapContainerView;
    RadioGroup polygonDrawingModeView;

    /**
     * The screen point of the last vertex added to a freehand stroke; a move adds a vertex only
     * once it strays more than 20 px from here.
     */
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Id of the finger being followed in freehand drawing; set to -1 on up or cancel.
     */
    private int activePointerId;

    /**
     * The unsaved marker from dropMarker or a drop-mode tap; removePendingMapObjects removes it
     * and sets it back to null.
     */
    private Marker drawnMarker;

    /**
     * Unsaved polygons, null when there are none; the last entry is the one being edited, deleted
     * or checked for validity.
     */
    private ArrayList<Polygon> drawnPolygons;

    private Mapping lastClickedItem;
    TextView objectIdView;
    TextView commonNameView;
    TextView scientificNameView;
    TextView walkPolygonDoneView;
    TextView walkPolygonStartView;
    TextView walkPolygonStopView;
    Spinner locationIntervalSpinner;

    /**
     * The open line of a freehand stroke or of a GPS walk; it becomes a polygon on finger-up or on
     * Done and is then removed.
     */
    private Polyline drawingPolyline;

    /**
     * Null until onMapReady; methods reached before that, such as dropMarker, assume it is set.
     */
    private GoogleMap map;   
    
    // onscreen snackbar
    Snackbar snackBar;

    /**
     * One of the *_MODE constants; read by onMapClick, mapTouchListener, the location listener and
     * onMapObjectClicked to decide what an input means.
     */
    int mode = NORMAL_MODE;    // map mode

    /**
     * Kept so the next populateMap can cancel a query still running, stopping an older, slower
     * result from redrawing over a newer one.
     */
    private Subscription getMappingsSubscription;
    /**
     * The latest location the map reported. Photo and use-location refuse to start without it, and
     * onPause saves it for the next start.
     */
    Location userLocation;
    /**
     * File Uri of the photo being taken; its path becomes the image path of the new mapping once
     * the processing event arrives.
     */
    Uri photoUri;

    /**
     * Id of the visible panel; onMapClick and the camera stream use it to leave polygon and walk
     * drawing alone.
     */
    int panelShown = NO_PANEL;

    DrawerLayout drawerLayout;   
    NavigationView leftnavView;

    /**
     * Limits the data set check in initMapIfNeeded to once per activity instance, even though that
     * method runs again after login or permission grants.
     */
    boolean checkForDataSetDone = false;
    /**
     * Object ids with a pending revisit; the renderer draws these in gray. It is rebuilt on every
     * addClustering.
     */
    private final List<Integer> pendingRevisitList = new ArrayList<>();
    /**
     * A BehaviorRelay replays its latest camera position to new subscribers. It is fed by the
     * map's camera listener and by manual re-emits, and read by the debounced zoom-label chain in
     * populateMap.
     */
    private final BehaviorRelay<CameraPosition> cameraChange = BehaviorRelay.create();
    /**
     * Replays the map to anyone subscribing after onMapReady, so populateMap works whether it runs
     * before or after the map exists.
     */
    private final BehaviorRelay<GoogleMap> mapReady = BehaviorRelay.create();

    /**
     * onMapObjectClicked searches these values for a clicked marker or shape and takes the
     * matching key as a mapping id.
     */
    private final Map<Long, Object> mapObjects = new ArrayMap<>();

    /**
     * Created on the first addClustering and reused; later loads only clear and refill its items.
     */
    private ClusterManager<ClusterMarkerLocation> clusterManager = null;

    /**
     * Session switch for auto-follow. It takes effect only when the auto_follow preference is on.
     * Dragging the camera more than 10 m from the user clears it, and the my-location button sets
     * it again.
     */
    private boolean autoFollow = true;

    /**
     * The marker, polygon and marker-collection managers are built in onMapReady. markerManager is
     * shared by the cluster manager and the KML layers so their markers live in one manager.
     */
    private MarkerManager markerManager;
    private MarkerManager.Collection nonClusterMarkerCollection;
    private PolygonManager polygonManager;
    /**
     * The current map-package overlay; setMapPackage removes it before adding a new one.
     */
    private TileOverlay tileOverlay;
    /**
     * False means the next vertex-mode tap starts a new polygon, not extending the last one;
     * cleared when vertex mode is left.
     */
    boolean isDrawingPolygonVertices = false;

    /**
     * The marker whose info window was built last; updateRevisitMarker turns it gray when a
     * revisit for its mapping is pending.
     */
    private Marker lastClickedMarker;
    private Site lastClickedSite;
    /**
     * One red polygon reused to outline the tapped mapping's shape; set to null after map.clear(),
     * which has already removed it from the map.
     */
    private Polygon mappingPolygon;

    /**
     * Cleared just before opening screens whose return should not reload the whole map; onResume
     * then only refreshes the revisit marker and sets the flag back.
     */
    private boolean resumeFlag = true;

    /**
     * Object id to mapping, filled for every mapping in the last load, even those the sub-id
     * filter left off the map; used by search.
     */
    private final Map<Integer,Mapping> mappingMap = new HashMap<>();
    /**
     * KML entries keyed by their name lowercased in Locale.US, so search can match names
     * regardless of case.
     */
    private final Map<String,KMLDb> kmlMap = new HashMap<>();
    /**
     * Providers opened for the MBTiles overlays; closed when the overlays are rebuilt and when the
     * activity is destroyed.
     */
    private final List<MapBoxOfflineTileProvider> mbTilesProviders = new ArrayList<>();

    static {
        // The order here only sets the order in which showPanel walks the panels.
        panelViews.add(MAPPING_INFO_PANEL);
        panelViews.add(ADD_PANEL);
        panelViews.add(POLYGON_PANEL);
        panelViews.add(WALK_POLYGON_PANEL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds views and listeners, starts the location provider and checks login. Map setup
        // continues through loginIfNeeded and the callbacks it leads to.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        progressView = findViewById(R.id.progress);
        zoomLevelView = findViewById(R.id.zoom_level);
        mapContainerView = findViewById(R.id.map_container);
        polygonDrawingModeView = findViewById(R.id.polygon_drawing_mode);
        objectIdView = findViewById(R.id.object_id);
        commonNameView = findViewById(R.id.common_name);
        scientificNameView = findViewById(R.id.scientific_name);
        walkPolygonStartView = findViewById(R.id.walk_polygon_start);
        walkPolygonDoneView = findViewById(R.id.walk_polygon_done);
        walkPolygonStopView = findViewById(R.id.walk_polygon_stop);
        locationIntervalSpinner = findViewById(R.id.location_interval);
        walkPolygonStartView.setOnClickListener(this::onWalkPolygonStartClicked);
        walkPolygonStopView.setOnClickListener(this::onWalkPolygonStopClicked);
        walkPolygonDoneView.setOnClickListener(this::onWalkPolygonDoneClicked);
        findViewById(R.id.walk_polygon_cancel).setOnClickListener(this::onWalkPolygonCancelClicked);

        drawerLayout = findViewById(R.id.drawer_layout);
        leftnavView = findViewById(R.id.left_nav_view);

        findViewById(R.id.freeform).setOnClickListener(this::onPolygonDrawModeClicked);
        findViewById(R.id.vertices).setOnClickListener(this::onPolygonDrawModeClicked);
        findViewById(R.id.polygon_delete).setOnClickListener(this::onPolygonDeleteClicked);
        findViewById(R.id.polygon_done).setOnClickListener(this::onPolygonDoneClicked);
        findViewById(R.id.mapping_info_panel).setOnClickListener(this::onInfoPanelClicked);
        findViewById(R.id.add_panel).setOnClickListener(this::onAddPanelClicked);

        // mLocationListener is a field initializer, so it is already set here. The provider
        // delivers updates only once startLocationUpdates is called, which in this class happens
        // only from the walk Start button.
        mLocationProvider = new GpsLocationProvider();
        mLocationProvider.init(this, mLocationListener);

        // The snackbar is created right after, but before onResume, whose populateMap shows it
        // through showProgress.
        loginIfNeeded();
        snackBar = Snackbar.make(mapContainerView, "Loading...please wait!", Snackbar.LENGTH_INDEFINITE);

        final FloatingActionMenu menu1 = findViewById(R.id.menu_yellow);
        final FloatingActionButton takePictureFab = findViewById(R.id.fab1);
        final FloatingActionButton dropMarkerFab = findViewById(R.id.fab2);
        final FloatingActionButton drawPolygonFab = findViewById(R.id.fab3);
        final FloatingActionButton useLocationFab = findViewById(R.id.fab4);
        final FloatingActionButton walkPolygonFab = findViewById(R.id.fab5);

        // Each floating button closes the menu before acting, so the menu is not left open over
        // the panel or camera that follows.
        takePictureFab.setOnClickListener(view -> {
            FlurryAgent.logEvent("take_picture_clicked");
            menu1.close(true);
            takePicture();
        });

        dropMarkerFab.setOnClickListener(view -> {
            FlurryAgent.logEvent("drop_marker_clicked");
            menu1.close(true);
            dropMarker();
        });

        drawPolygonFab.setOnClickListener(view -> {
            FlurryAgent.logEvent("draw_polygon_clicked");
            menu1.close(true);
            drawPolygon();
        });

        useLocationFab.setOnClickListener(view -> {
            FlurryAgent.logEvent("use_location_clicked");
            menu1.close(true);
            useLocation();
        });

        // Unlike the other buttons, this one logs no analytics event before starting the walk.
        walkPolygonFab.setOnClickListener(view -> {
            menu1.close(true);
            walkPolygon();
        });

        // Walk polygon location update interval
        locationIntervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Maps the spinner position onto the matching entry of location_interval_values;
                // the stored number is in seconds and is multiplied by 1000 when updates start.
                String interval = FormUtils.getValue(locationIntervalSpinner, getResources().getStringArray(R.array.location_interval_values));
                prefs.put("walk_polygon_interval", Integer.parseInt(interval));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.drawer_button, menu);
        final MenuItem item = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setQueryHint("Object ID/Project Area");
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // For example "1234" jumps to mapping #1234 if the last load had it, while "North
                // Field" is looked up as "north field" in kmlMap.
                if (FormUtils.isInteger(query)) {
                    final Mapping mapping = mappingMap.get(Integer.parseInt(query));
                    if (mapping != null) {
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mapping.getLatitude(), mapping.getLongitude()), INITIAL_ZOOM));
                    }
                    else {
                        Toast.makeText(getApplicationContext(), "No result found", Toast.LENGTH_LONG).show();
                    } 
                } else {
                    final KMLDb kml = kmlMap.get(query.toLowerCase(Locale.US));
                    if (kml != null && kml.getLatitude() != null && kml.getLongitude() != null) {
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(kml.getLatitude(), kml.getLongitude()), INITIAL_ZOOM));
                    } else {
                        Toast.makeText(getApplicationContext(), "No result found", Toast.LENGTH_LONG).show();
                    }
                }
                // Returning false leaves the SearchView's own submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        // While the search box is expanded every other toolbar item is hidden, and collapsing
        // brings them back; returning true lets the expand and collapse go ahead.
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                setItemsVisibility(menu, item, false);
                return true;
            }
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                setItemsVisibility(menu, item, true);
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Sets visibility on every item in the menu except exception, which is compared by reference
     * and is the search item itself.
     */
    private void setItemsVisibility(Menu menu, MenuItem exception, boolean visible) {
        for (int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            if (item != exception) item.setVisible(visible);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer button opens the left drawer, refresh reruns populateMap, and info shows the
        // marker legend layout; anything else goes to the base class.
        if (item.getItemId() == R.id.dbutton) {
            if(drawerLayout != null && leftnavView != null) {
                drawerLayout.openDrawer(leftnavView);
            }
            return true;
        }

        if (item.getItemId() == R.id.map_refresh) {
            populateMap();
            return true;
        }

        if (item.getItemId() == R.id.map_info) {
            new AlertDialog.Builder(this)
                    .setTitle(" ")
                    .setView(R.layout.map_markers_info)
                    .setPositiveButton(android.R.string.ok, (dialog,which)-> dialog.dismiss())
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * This method should be called as early as possible, i.e., from onCreate (instead of onResume).
     * It checks if user is logged in or not and if not, displays the login screen for the result.
     * If the login screen is cancelled, we close the app.
     */
    private void loginIfNeeded() {
        // A stored user with a non-empty token goes straight to map setup. Otherwise LoginActivity
        // opens, and onActivityResult calls this again on success or closes the activity on
        // cancel.
        final Account user = AccountUtils.getUser(this);
        if (user != null && !TextUtils.isEmpty(user.token)) initMapIfNeeded();
        else startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so onProcessImageTaskDone receives events
        // only in that window.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A full reload by default. After a screen opened with resumeFlag cleared, only the
        // last-clicked marker is updated, and the flag is reset for the next resume.
        if (resumeFlag) populateMap();
        else {
            resumeFlag = true;
            updateRevisitMarker();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (userLocation != null) {
            // Locale.US keeps the decimal point a dot, so the saved text, for example
            // "40.123456,-75.654321", splits on the comma and parses back cleanly in onMapReady.
            final String value = String.format(Locale.US,"%.6f,%.6f", userLocation.getLatitude(), userLocation.getLongitude());
            prefs.putAsync("last_known_location", value).subscribe();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location updates and the MBTiles providers outlive any single map load, so they are
        // released here, not in onPause.
        stopLocationUpdates();
        for (MapBoxOfflineTileProvider provider : mbTilesProviders) provider.close();
    }

    /**
     * Redraws the map from scratch. Once the map is ready it clears unsaved objects and reapplies
     * the map type and package. It queries the mappings under the current filters and hands them
     * to addClustering, then warns if GPS is off.
     */
    public void populateMap() {
        showProgress(true);
        // Runs at once if the map has already been pushed into mapReady, otherwise when onMapReady
        // pushes it; bound to the activity lifecycle.
        mapReady.compose(bindToLifecycle()).subscribe(map-> {
            removePendingMapObjects();
            showPanel(NO_PANEL);

            prefs.getAsync("map_type", GoogleMap.MAP_TYPE_NORMAL)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(map::setMapType);
            prefs.getAsync("map_package", 0)
                    .flatMap(id->data.getMapPackage(id))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::setMapPackage);
            // Re-emits the camera position so the debounced chain below updates the zoom label
            // even when the camera has not moved.
            cameraChange.call(map.getCameraPosition());
        });

        // Only a position that holds for one second gets through, and none while the polygon panel
        // is open. Each one updates the zoom label, for example "Zoom: 14" for a zoom of 14.7.
        cameraChange.debounce(1, TimeUnit.SECONDS)
                .filter(p-> panelShown != POLYGON_PANEL)
                .observeOn(AndroidSchedulers.mainThread())
                .map(cameraPosition -> {
                    zoomLevelView.setText(String.format(Locale.getDefault(), "Zoom: %d", (int)cameraPosition.zoom));
                    return map.getProjection().getVisibleRegion().latLngBounds;
                })
                .compose(bindToLifecycle())
                .subscribe(bounds->{
                });

        // Cancels a query still running from an earlier call so its result cannot reach
        // addClustering after this newer one.
        if (getMappingsSubscription != null && !getMappingsSubscription.isUnsubscribed())
            getMappingsSubscription.unsubscribe();

        // Filters are read from separate SharedPreferences files; an absent set defaults to empty
        // and an absent index to 0.
        final Set<String> selectedSpeciesIds = getSharedPreferences("SPECIES",MODE_PRIVATE).getStringSet("filter_species", new HashSet<>());
        // Collect all active Statuses
        final boolean[] enabledStatus = new boolean[4];
        final SharedPreferences sharedPrefs = getSharedPreferences("ERADSTATUS",MODE_PRIVATE);
        enabledStatus[0] = sharedPrefs.getBoolean("1", false);
        enabledStatus[1] = sharedPrefs.getBoolean("2", false);
        enabledStatus[2] = sharedPrefs.getBoolean("3", false);
        enabledStatus[3] = sharedPrefs.getBoolean("4", false);

        List<Integer> selectedStatus = new ArrayList<>();
        for (int index = 0; index < enabledStatus.length; ++index) {
            if (enabledStatus[index]) selectedStatus.add(index + 1);
        }
        final int selectedObservationIndex = getSharedPreferences("OBSERVATIONDATE",MODE_PRIVATE).getInt("filter_observation_date", 0);
        final int selectedRevisitIndex = getSharedPreferences("REVISITDATE",MODE_PRIVATE).getInt("filter_revisit_date", 0);
        final Set<String> selectedStateIds = getSharedPreferences("SPECIES_STATE", MODE_PRIVATE).getStringSet("state_filter_species", new HashSet<>());
        final int unReviewedIndex = getSharedPreferences("REVIEWED", MODE_PRIVATE).getInt("filter_unreviewed", 0);

        // Get list of mappings - Combining default, report text/species, status & Dates filters.
        getMappingsSubscription = data.getMappings(null, selectedSpeciesIds, selectedStatus, selectedObservationIndex,selectedRevisitIndex, selectedStateIds, unReviewedIndex)
                .toList()
                .zipWith(mapReady.first(), (mappings, readyMap) -> mappings)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.PAUSE))
                .doOnCompleted(() -> {
                })
                .subscribe(MainActivity.this::addClustering);

        if (!LocationUtils.isGPSEnabled(this)) {
            // The indefinite snackbar's action opens the system location settings, and stays until
            // dismissed or replaced.
            Snackbar.make(mapContainerView, "GPS is off", Snackbar.LENGTH_INDEFINITE).setAction("Turn on", view ->
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))).show();
        }
    }

    private void showProgress(boolean show) {
        // The progress bar and the loading snackbar are always shown and hidden together.
        if (progressView != null) progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) snackBar.show();
        else snackBar.dismiss();
    }

    private void showPanel(int panel) {
        // panelShown is set before the views change, so anything that reads it afterwards sees the
        // new panel; for example showPanel(ADD_PANEL) shows the add panel and hides the other
        // three.
        panelShown = panel;
        for (int view : panelViews) {
            findViewById(view).setVisibility((view == panel) ? View.VISIBLE : View.GONE);
        }
    }

    private void takePicture() {
        // Without camera permission it asks and returns; onRequestPermissionsResult calls this
        // method again once permission is granted.
        if (!PermissionUtils.checkPermissions(this, new String[] {Manifest.permission.CAMERA})) {
            PermissionUtils.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }

        // A location is required up front because the form opened after the photo is placed at
        // userLocation.
        if (userLocation == null) {
            UiUtils.showLongToast(this, R.string.location_accuracy_error_msg);
            return;
        }

        // Opening device camera
        final File photoFile1 = PhotoUtils.generateUriProvider(this);
        // The field keeps the plain file Uri, whose getPath() later becomes the image path. The
        // camera app receives a FileProvider content Uri from the local variable, because a file
        // Uri cannot be handed to another app on current Android versions.
        photoUri = Uri.fromFile(photoFile1);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final Uri photoUri = FileProvider.getUriForFile(this, "com.pelvotix.eddmapspro.provider", photoFile1);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void dropMarker() {
        // Puts a new marker at the camera center and opens the add panel. Back in normal mode, a
        // later map tap takes onMapClick's first branch and removes the marker again, since the
        // add panel is neither polygon panel.
        removePendingMapObjects();
        addPendingMarker(map.getCameraPosition().target);
        showPanel(ADD_PANEL);
        setDrawMode(NORMAL_MODE);
    }

    /**
     * Only opens the panel; drawing begins when a mode is picked in its radio group, which
     * onPolygonDrawModeClicked handles.
     */
    private void drawPolygon() {
        // Show polygon info panel
        showPanel(POLYGON_PANEL);
    }

    private void useLocation() {
        // GPS being off and having no location are told apart so the toast says which one to deal
        // with.
        if(!LocationUtils.isGPSEnabled(this)) {
            UiUtils.showLongToast(this, R.string.turn_on_gps_msg);
        }
        else if(userLocation == null) {
            UiUtils.showLongToast(this, R.string.location_accuracy_error_msg);
        }
        else {
            final LatLng latLng = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
            // A point mapping at the user's position with that reading's accuracy; area 0 means
            // startForm sets no amount.
            startForm(null, latLng, userLocation.getAccuracy(), MapUtils.toWkt(latLng), 0);
        }
    }

    private LocationProvider mLocationProvider;
    
    private void startLocationUpdates(int intervalInMilliSec) {
        if(mLocationProvider != null) {
            mLocationProvider.startLocationUpdates(intervalInMilliSec);
        }
    }

    private void stopLocationUpdates() {
        if(mLocationProvider != null) {
            mLocationProvider.stopLocationUpdates();
        }
    }

    /**
     * Appends each new reading to the walk line while in walk mode. Readings that repeat a stored
     * coordinate exactly, as when standing still, are skipped. The edited list only takes effect
     * through setPoints. drawingPolyline exists in this mode because walkPolygon creates it before
     * Start can be pressed.
     */
    public final LocationProvider.OnLocationChangedListener mLocationListener = location -> {
        if (mode == WALK_POLYGON_MODE) {
            List<LatLng> points = drawingPolyline.getPoints();
            LatLng toAdd = new LatLng(location.getLatitude(), location.getLongitude());
            if (!points.contains(toAdd)) {
                points.add(toAdd);
                drawingPolyline.setPoints(points);
            }
        }
    };

    /**
     * Resets the walk panel to its Start state, puts an empty green line on the map, and sets the
     * spinner to the saved interval, or 1 second if none is saved.
     */
    private void walkPolygon() {        
        // Reset view initially
        walkPolygonStartView.setText(R.string.start_label);
        walkPolygonStartView.setVisibility(View.VISIBLE);
        walkPolygonStopView.setVisibility(View.GONE);
        walkPolygonDoneView.setVisibility(View.GONE);
        showPanel(WALK_POLYGON_PANEL);
        // Add initial polyline to the map
        drawingPolyline = map.addPolyline(new PolylineOptions().width(5).color(Color.GREEN));    

        int interval = prefs.get("walk_polygon_interval", 1);
        FormUtils.setValue(locationIntervalSpinner, getResources().getStringArray(R.array.location_interval_values), String.valueOf(interval));
        locationIntervalSpinner.setEnabled(true);
    }

    void onWalkPolygonStartClicked(View view) {
        try {
            // Keep screen on while we are walking
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        catch (Exception e) { e.printStackTrace(); }

        int interval = prefs.get("walk_polygon_interval", 1);
        // The spinner value is in seconds; for example 5 becomes 5000 ms. The spinner is disabled
        // while walking so the interval cannot change mid-walk.
        startLocationUpdates(interval * 1_000);
        walkPolygonStartView.setVisibility(View.GONE);
        walkPolygonStopView.setVisibility(View.VISIBLE);
        walkPolygonDoneView.setVisibility(View.VISIBLE);
        locationIntervalSpinner.setEnabled(false);
        setDrawMode(WALK_POLYGON_MODE);
    }

    void onWalkPolygonStopClicked(View view) {
        // Pauses the walk without discarding it: the line stays and Start is relabelled Resume.
        // The keep-screen-on flag stays set until Done or Cancel.
        stopLocationUpdates();
        walkPolygonStartView.setText(R.string.resume_label);
        walkPolygonStartView.setVisibility(View.VISIBLE);
        walkPolygonStopView.setVisibility(View.GONE);
        walkPolygonDoneView.setVisibility(View.VISIBLE);
        setDrawMode(NORMAL_MODE);
    }

    void onWalkPolygonDoneClicked(View view) {
        try {
            // Clear screen on flag
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        catch (Exception e) { e.printStackTrace(); }

        // Stops recording, then turns the walk line into a polygon and opens the form for every
        // polygon drawn so far.
        stopLocationUpdates();
        setDrawMode(NORMAL_MODE);
        showPanel(NO_PANEL);

        if(drawingPolyline != null) {
            final List<LatLng> points = drawingPolyline.getPoints();
            // The line is removed even when too short, so an abandoned walk of fewer than three
            // points leaves nothing behind.
            drawingPolyline.remove();
            drawingPolyline = null;

            if(points.size() < 3) {    // fewer than 3 vertices is not a valid polygon
                Toast.makeText(this, "Polygon needs at least 3 vertices", Toast.LENGTH_SHORT).show();
                return;
            }

            if(drawnPolygons == null) drawnPolygons = new ArrayList<>();
            drawnPolygons.add(map.addPolygon(new PolygonOptions().strokeWidth(5).strokeColor(Color.GREEN).fillColor(Color.argb(51, 0, 255, 0)).addAll(points)));

            // Sums the spherical areas of all drawn polygons in square meters and divides by the
            // square meters in an acre. For example, a 100 m by 100 m square gives 10,000 m²,
            // about 2.47 acres.
            double area = 0;
            final List<List<LatLng>> pointsList = new ArrayList<>();
            for (Polygon polygon: drawnPolygons) {
                area += SphericalUtil.computeArea(polygon.getPoints());
                pointsList.add(polygon.getPoints());
            }

            // square meters per acre
            startForm(null, MapUtils.getCenter(pointsList), 0, MapUtils.toWkt(pointsList), area / 4046.8564224);
        }
    }

    /**
     * Throws the walk away: updates stop, the panel closes and the line is removed without making
     * a polygon.
     */
    void onWalkPolygonCancelClicked(View view) {
        try {
            // Clear screen on flag
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        catch (Exception e) { e.printStackTrace(); }

        stopLocationUpdates();
        setDrawMode(NORMAL_MODE);
        showPanel(NO_PANEL);

        if(drawingPolyline != null) {
            drawingPolyline.remove();
            drawingPolyline = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    new ProcessImageTask(getApplicationContext(), photoUri, data, 1).execute();
                }
                break;
            case REQUEST_LOGIN:
                if (resultCode == RESULT_OK) loginIfNeeded();
                else finish();
                break;

            default:
                break;
        }
    }

    /**
     * Tapping the selected mode again clears the radio group and goes back to normal mode. Leaving
     * a drawing mode is then checked by onDrawModeChanged. Map gestures are turned off in any
     * drawing mode so touches draw instead of panning.
     */
    void onPolygonDrawModeClicked(View view) {
        final int previousMode = mode;
        int newMode;

        if (view.getId() == R.id.freeform) {
            if (mode != DRAW_POLYGON_FREEFORM_MODE) {
                FlurryAgent.logEvent("free_form_enabled");
                newMode = DRAW_POLYGON_FREEFORM_MODE;
                setDrawMode(newMode);
            } else {
                ((RadioGroup) view.getParent()).clearCheck();
                newMode = NORMAL_MODE;
                setDrawMode(newMode);
            }
        } else if (view.getId() == R.id.vertices) {
            if (mode != DRAW_POLYGON_VERTICES_MODE) {
                FlurryAgent.logEvent("vertices_enabled");
                newMode = DRAW_POLYGON_VERTICES_MODE;
                setDrawMode(newMode);
            } else {
                ((RadioGroup) view.getParent()).clearCheck();
                newMode = NORMAL_MODE;
                setDrawMode(newMode);
            }

        }
        onDrawModeChanged(previousMode, mode);
        map.getUiSettings().setAllGesturesEnabled(mode == NORMAL_MODE);
    }

    /**
     * Only records the mode; callers handle panels, gestures and validation.
     */
    private void setDrawMode(int mode) {
        this.mode = mode;
    }

    /**
     * Runs when leaving freehand or vertex mode. It drops the last polygon if it has three or
     * fewer points and warns the user. Leaving vertex mode also clears isDrawingPolygonVertices so
     * a later return starts a new polygon.
     */
    private void onDrawModeChanged(int oldMode, int newMode) {
        if((oldMode == DRAW_POLYGON_FREEFORM_MODE && newMode != DRAW_POLYGON_FREEFORM_MODE)
                || oldMode == DRAW_POLYGON_VERTICES_MODE && newMode != DRAW_POLYGON_VERTICES_MODE) {
            // draw mode changes. If existing polygon has less than 3 lines, we remove it as invalid polygon
            if(drawnPolygons != null && drawnPolygons.size() != 0) {
                final Polygon lastPolygon = drawnPolygons.get(drawnPolygons.size() - 1);
                if (lastPolygon.getPoints().size() <= 3) {
                    lastPolygon.remove();
                    drawnPolygons.remove(lastPolygon);
                    UiUtils.showLongToast(this, R.string.invalid_polygon_msg);
                }
            }

            // if we had switched from Vertices mode, we reset vertices mode flag
            if(oldMode == DRAW_POLYGON_VERTICES_MODE) isDrawingPolygonVertices = false;
        }

    }

    /**
     * view is not read, which lets the freehand touch handler call this with null to clear the
     * last polygon before a new stroke.
     */
    void onPolygonDeleteClicked(View view) {
        // delete the polygon that user is drawing. In case of multiple polygons, only delete the last one
        if(drawnPolygons != null && drawnPolygons.size() != 0) {
            final int size = drawnPolygons.size();
            drawnPolygons.get(size - 1).remove();
            drawnPolygons.remove(size - 1);
            // Setting the list back to null keeps the null-means-empty rule the other drawing code
            // relies on.
            if(drawnPolygons.size() == 0) drawnPolygons = null; 
        }
    }

    /**
     * Returns to normal mode and closes the panel, then sums all drawn polygons into acres and
     * opens the form, the same way the walk Done does.
     */
    void onPolygonDoneClicked(View view) {
        polygonDrawingModeView.clearCheck();
        setDrawMode(NORMAL_MODE);
        showPanel(NO_PANEL);
        map.getUiSettings().setAllGesturesEnabled(true);

        if(drawnPolygons != null && drawnPolygons.size() != 0) {
            // Only the first polygon's point count is checked; on failure it returns before
            // re-emitting the camera position, and the polygons stay on the map.
            if(drawnPolygons.get(0).getPoints().size() <= 3) {
                Toast.makeText(this, R.string.invalid_polygon_msg, Toast.LENGTH_SHORT).show();
                return;
            }

            double area = 0;
            final List<List<LatLng>> pointsList = new ArrayList<>();
            for (Polygon polygon: drawnPolygons) {
                area += SphericalUtil.computeArea(polygon.getPoints());
                pointsList.add(polygon.getPoints());
            }

            // square meters per acre
            startForm(null, MapUtils.getCenter(pointsList), 0, MapUtils.toWkt(pointsList), area / 4046.8564224);
        }

        // re-emit the current camera position to refresh camera-dependent views
        cameraChange.call(map.getCameraPosition());
    }

    /**
     * Rounds half up by adding 0.5 before truncating; for example 59 dp at density 2.625 is
     * 154.875, plus 0.5 gives 155.375, which becomes 155 px.
     */
    public static int getPixelsFromDp(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dp * scale + 0.5f);
    }

    /**
     * Runs on a light resume instead of a full reload. For each pending revisit whose mapping sits
     * exactly at the last-clicked marker's position, it records the object id and turns that
     * marker gray. The renderer then keeps it gray as well.
     */
    private void updateRevisitMarker () {
        data.getPendingItems()
                .subscribeOn(Schedulers.io())
                .flatMap(Observable::from)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(itm -> {
            if (itm instanceof PendingRevisit) {
                final PendingRevisit revisit = (PendingRevisit) itm;
                if (revisit.getObjectId() != -1) {
                    final Mapping mapping = data.getMappingByObjectId(revisit.getObjectId());
                    if (mapping != null && lastClickedMarker != null && lastClickedMarker.getPosition().equals(new LatLng(mapping.getLatitude(), mapping.getLongitude()))) {
                        pendingRevisitList.add(mapping.getObjectId());
                        try {
                            lastClickedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.gray));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Rebuilds every map layer for a fresh mapping list, in this order: clear the map and indexes,
     * add tiles, KML and monitoring locations, reapply the map package, add pending and project
     * markers, then fill and cluster the mapping markers and set the cluster click handlers.
     */
    private void addClustering(List<Mapping> mappings) {
        // Cleared first so only the pending revisits loaded below are drawn gray.
        pendingRevisitList.clear();
        if (map != null) {
            // map.clear() removes every marker, shape and overlay, including KML layers and the
            // map-package overlay, which is why the loads below all run again.
            map.clear();
            mappingPolygon = null;
            if (clusterManager != null) clusterManager.clearItems();
            mappingMap.clear();
            kmlMap.clear();
            loadMBTiles();
            loadKML();
            loadMonitoringLocations();
            // Re-read here because the clear above also removed the package overlay that
            // populateMap added.
            prefs.getAsync("map_package", 0)
                    .flatMap(id->data.getMapPackage(id))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::setMapPackage);

            // Pending new mappings get white markers and pending revisits get gray ones in the
            // non-cluster collection. These arrive on the main thread after the query, so they may
            // appear after the clustered markers.
            data.getPendingItems()
                    .subscribeOn(Schedulers.io())
                    .flatMap(Observable::from)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(item -> {
                        if (item instanceof PendingMapping) {
                            PendingMapping mapping = (PendingMapping) item;
                            nonClusterMarkerCollection.addMarker(new MarkerOptions()
                                    .position(new LatLng(mapping.getLatitude(), mapping.getLongitude())))
                                    .setIcon(BitmapDescriptorFactory.fromResource(R.drawable.white));
                        } else if (item instanceof PendingRevisit) {
                            PendingRevisit revisit = (PendingRevisit) item;
                            if (revisit.getObjectId() != -1) {
                                Mapping mapping = data.getMappingByObjectId(revisit.getObjectId());
                                if (mapping != null) {
                                    pendingRevisitList.add(mapping.getObjectId());
                                    nonClusterMarkerCollection.addMarker(new MarkerOptions()
                                            .position(new LatLng(mapping.getLatitude(), mapping.getLongitude())))
                                            .setIcon(BitmapDescriptorFactory.fromResource(R.drawable.gray));
                                }
                            }
                        }
                    });

            // Project sites appear only when the projects_visible preference is on. Each marker's
            // snippet is the site's uuid, which getInfoContents uses to find the Site again.
            if (prefs.get("projects_visible", false)) {
                for (Site site: data.getAllSites(AccountUtils.getUser(this).id)) {
                    if (site.getLatitude() != null && site.getLongitude() != null)
                        nonClusterMarkerCollection.addMarker(new MarkerOptions()
                                            .position(new LatLng(site.getLatitude(), site.getLongitude()))
                                            .title(site.getSiteName())
                                            .snippet(site.getUuid()))
                                            .setIcon(BitmapDescriptorFactory.fromResource(R.drawable.white_camera));
                }
            }

            // Gives the wrapper the map and a pixel size converted from 59 dp for the current
            // screen density.
            mapContainerView.init(MainActivity.this.map, getPixelsFromDp(this, 59));
            // Built once. The view-based algorithm is sized to the screen in dp, for example 1080
            // px wide at density 2.625 is 411 dp. Reclustering is driven by the camera-idle
            // listener.
            if (clusterManager == null) {
                clusterManager = new ClusterManager<>(MainActivity.this, map, markerManager);

                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int widthDp = (int) (displayMetrics.widthPixels / displayMetrics.density);
                int heightDp = (int) (displayMetrics.heightPixels / displayMetrics.density);
                clusterManager.setAlgorithm(new NonHierarchicalViewBasedAlgorithm(widthDp, heightDp));
                map.setOnCameraIdleListener(clusterManager);
            }

            // A fresh renderer and info window adapter are made on each load; both read this
            // activity's fields, such as pendingRevisitList and lastClickedItem, when they run.
            final CustomClusterRenderer clusterRenderer = new CustomClusterRenderer(this, map, clusterManager);
            clusterManager.setRenderer(clusterRenderer);

            final MyCustomAdapterForItems clusterMarkers = new MyCustomAdapterForItems();
            clusterManager.getMarkerCollection().setInfoWindowAdapter(clusterMarkers);
            nonClusterMarkerCollection.setInfoWindowAdapter(clusterMarkers);
            if (mappings.size() > 0) {
                // Builds the cluster items on a separate thread and waits on it with join, so all
                // items are added before cluster() runs below.
                Runnable r = () -> {
                    List<ClusterMarkerLocation> markersList = new ArrayList<>();
                    // Reads the RANK and STATE preferences. If they give a set of sub ids, only
                    // mappings whose getSubId() is in it are clustered. With no set, or an empty
                    // result, every mapping is clustered. For example, subIds {5, 9} keeps a
                    // mapping with sub id 9 and drops one with 7.
                    String state = getSharedPreferences("STATE",MODE_PRIVATE).getString("state", "");
                    Set<String> sub_Id = getSharedPreferences("RANK",MODE_PRIVATE).getStringSet("rank", null);
                    Set<Long> subIds = new HashSet<>();
                    if (sub_Id!=null)
                        subIds = data.getSubs(sub_Id,state);
                    for (int index = 0; index < mappings.size(); ++index) {
                        Mapping mapping = mappings.get(index);
                        mappingMap.put(mapping.getObjectId(), mapping);
                        if (subIds.size()==0){
                            markersList.add(new ClusterMarkerLocation(new LatLng(mapping.getLatitude(), mapping.getLongitude()), mapping));
                        }else if(subIds.contains(Long.valueOf(mapping.getSubId()))){
                            markersList.add(new ClusterMarkerLocation(new LatLng(mapping.getLatitude(), mapping.getLongitude()), mapping));
                        }
                    }

                    clusterManager.addItems(markersList);

                };
                Thread t = new Thread(r);
                t.start();
                try {
                    t.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                // Adding an empty list keeps the same path as a normal load, so cluster() below
                // still runs on the cleared manager.
                clusterManager.addItems(new ArrayList<>());
            }

            clusterManager.cluster();
            showProgress(false);

            // Reloads the full record by object id. If its WKT shape is anything other than a
            // POINT, the first ring of that shape is drawn in the one reused red polygon.
            // Returning false leaves the default marker-click handling, including the info window,
            // in place.
            clusterManager.setOnClusterItemClickListener(clusterItem -> {
                lastClickedItem = data.getMappingByObjectID(((ClusterMarkerLocation) clusterItem).record.getObjectId());
                try {
                    if (mappingPolygon!=null) mappingPolygon.setVisible(false);
                    if (! TextUtils.isEmpty(lastClickedItem.getShape()) && !lastClickedItem.getShape().contains("POINT")) {
                        List<List<LatLng>> rings = MapUtils.fromWktToRings(lastClickedItem.getShape());
                        if (mappingPolygon == null)
                            mappingPolygon = map.addPolygon(new PolygonOptions()
                                        .strokeWidth(5)
                                        .strokeColor(Color.RED)
                                        .fillColor(Color.argb(100, 255, 0, 0))
                                        .visible(true)
                                        .addAll(rings.get(0)));
                        else {
                            mappingPolygon.setPoints(rings.get(0));
                            mappingPolygon.setVisible(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false; 
            });

            // A cluster of ten or fewer opens the list screen with their records. resumeFlag is
            // cleared so coming back does not reload the map. Larger clusters fall through to the
            // default handling.
            clusterManager.setOnClusterClickListener(cluster -> {
                lastClickedItem = null;
                if (cluster.getItems().size() <= 10) {
                    List<Mapping> arrayList = new ArrayList<>();
                    for (ClusterMarkerLocation item : cluster.getItems()) arrayList.add(item.record);
                    resumeFlag = false;
                    startActivity(ClusterItemsActivity.newIntent(getApplicationContext(), arrayList));
                }
                return false;
            });

        } else
            Toast.makeText(this, "Map is not initialized. please try refresh later.", Toast.LENGTH_LONG).show();
    }

    /**
     * Each marker's snippet holds the site id as text. getInfoContents finds no Site with that
     * uuid, falls through to the monitoring branch, and parses the id back.
     */
    private void loadMonitoringLocations() {
        final List<MonitoringLocation> list = data.getEnabledMonitoringLocations(AccountUtils.getUser(this).id);
        for (MonitoringLocation location : list) {
            nonClusterMarkerCollection.addMarker(new MarkerOptions()
                    .position(new LatLng(location.getLatitude(), location.getLongitude()))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.monitoringzone))
                    .snippet(String.valueOf(location.getSiteId())));
        }
    }

    /**
     * Adds a KML layer for each enabled KML whose file exists.
     * Entries whose file is missing are disabled.
     */
    private void loadKML() {
        // The KML layers share markerManager and polygonManager so their features join the same
        // managers as the app's own markers. Any exception ends the loop for the entries not yet
        // handled.
        try {
            final GroundOverlayManager groundOverlayManager = new GroundOverlayManager(map);
            final PolylineManager polylineManager = new PolylineManager(map);
            List<KMLDb> kmlDbList = data.getEnabledKmls();
            for (KMLDb kmlDb: kmlDbList) {
                if (kmlDb != null) {
                    File file = new File(kmlDb.getDownloadPath());
                    if (file.exists()) {
                        // The content resolver opens the KML file through its file Uri.
                        final KmlLayer layer = new KmlLayer(map, getContentResolver().openInputStream(Uri.fromFile(file)),
                                getApplicationContext(), markerManager, polygonManager, polylineManager, groundOverlayManager, null);
                        layer.addLayerToMap();
                        // Stored lowercased in Locale.US to match the lowercased query in the
                        // search listener.
                        kmlMap.put(kmlDb.getName().toLowerCase(Locale.US), kmlDb);

                        // A one-time go-to: the camera moves to the KML's point, then the flag is
                        // cleared and persisted so later loads do not move it again.
                        if (kmlDb.isGoTo()) {
                            if (kmlDb.getLatitude() != null && kmlDb.getLongitude() != null) {
                                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(kmlDb.getLatitude(), kmlDb.getLongitude()), INITIAL_ZOOM));
                            }
                            kmlDb.setIsGoTo(false);
                            data.getDb().persist(kmlDb);
                        }
                    } else {
                        // An enabled entry whose file no longer exists is turned off with status 0
                        // and saved, so it is not tried again on later loads.
                        kmlDb.setIsEnabled(false);
                        kmlDb.setStatus(0);
                        data.getDb().persist(kmlDb);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For each enabled MBTiles file that exists, a MapBox TileProvider and then a TileOverlay is created.
     * Entries whose file is missing are disabled.
     */
    private void loadMBTiles() {
        // Caps the zoom at 17 when any MBTiles set is enabled, otherwise at 21.
        map.setMaxZoomPreference((data.getEnabledMBTiles().size() == 0) ? 21 : 17);
        // map.clear() has just removed the overlays of the providers made last time.
        for (MapBoxOfflineTileProvider provider : mbTilesProviders) provider.close();
        mbTilesProviders.clear();
        try {
            List<MBTiles> mbTilesList = data.getEnabledMBTiles();
            for (MBTiles tiles: mbTilesList) {
                if (tiles != null) {
                    File file = new File(tiles.getDownloadPath());
                    if (file.exists()) {
                        MapBoxOfflineTileProvider tileProvider = new MapBoxOfflineTileProvider(file);
                        mbTilesProviders.add(tileProvider);
                        // zIndex -1 draws these tiles below overlays at the default zIndex of 0,
                        // such as the map-package overlay.
                        map.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider).zIndex(-1));
                    } else {
                        tiles.setIsEnabled(false);
                        tiles.setStatus(0);
                        data.getDb().persist(tiles);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the map package tile overlay with downloaded tiles, if they exist and a map package is selected.
     *
     * @param mapPackage - the map package
     */
    private void setMapPackage(MapPackage mapPackage) {
        // The overlay is always removed, so turning the package preference back to 0 leaves no
        // package tiles on the map.
        if (tileOverlay != null) tileOverlay.remove();

        // Tiles come from a fixed folder under the app's external Downloads directory. They are
        // shown only when that folder exists and a non-zero map package is selected.
        File mapDirectory = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "map/1");
        if (mapDirectory.exists() && prefs.get("map_package", 0) != 0) {
            MapTileProvider mapTileProvider = new MapTileProvider(mapDirectory);
            tileOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(mapTileProvider));
        }
    }

    void onInfoPanelClicked(View view) {
       // Only opens the details screen when an item has been tapped; otherwise the tap is ignored.
       if (lastClickedItem != null) startActivity(MappingViewActivity.newIntent(this, lastClickedItem));
    }

    void onAddPanelClicked(View view) {
        if(drawnMarker != null) {
            // Reads the marker's current position, which may differ from where it was dropped
            // since the marker is draggable.
            startForm(null, drawnMarker.getPosition(), 0, MapUtils.toWkt(drawnMarker.getPosition()), 0);
        }
    }

    /**
     * Builds a pending mapping for the logged-in user from whatever is known. A null image,
     * coordinate or WKT is skipped, and an area is recorded only when above zero. For example,
     * 2.47 acres becomes amount "2.47…" with units "Acres". The form screen is then opened with
     * it.
     */
    private void startForm(String imagePath, LatLng coordinate, double accuracyInMeters, String wktArea, double areaAcres) {
        PendingMapping mapping = PendingMapping.newInstance(AccountUtils.getUser(this));
        if(imagePath != null) mapping.setImage1(imagePath); 
        if(coordinate != null) {
            mapping.setLatitude(coordinate.latitude);
            mapping.setLongitude(coordinate.longitude);
        }
        mapping.setAccuracy(accuracyInMeters);
        if(wktArea != null) mapping.setWkt(wktArea);
        if(areaAcres > 0) {
            mapping.setAmount(String.valueOf(areaAcres));
            mapping.setAmountUnits("Acres");
        }

        startActivity(MappingFormActivity.newIntent(this, mapping));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProcessImageTaskDone(ProcessImageTask.ProcessImageTaskDoneEvent event) {
        if(userLocation != null) {
            final LatLng coordinate = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
            startForm(photoUri.getPath(), coordinate, userLocation.getAccuracy(), MapUtils.toWkt(coordinate), 0);
        }
        else {
            UiUtils.showLongToast(this, R.string.location_accuracy_error_msg);
        }
    }

    /**
     * Shows the info window for a marker. A match in mapObjects while in normal mode fills and
     * opens the info panel. Returning true marks the click as handled, so the map's default click
     * behavior does not run.
     */
    private boolean onMapObjectClicked(Object path) {
        if(path instanceof Marker) {
            ((Marker) path).showInfoWindow();
        }

        // get the id of the clicked object
        long id = -1L;
        for (Map.Entry<Long, Object> entry: mapObjects.entrySet()) {
            if (entry.getValue().equals(path)) {
                id = entry.getKey();
                break;
            }
        }
        if (mode == NORMAL_MODE && id != -1) {
            // Get the item from Dao, and populate views 
            final Mapping mapping = data.getMapping(id);

            objectIdView.setText(String.format("#%s", mapping.getObjectId()));
            commonNameView.setText(mapping.getSubjectCommonName());
            scientificNameView.setText(mapping.getSubjectScientificName());

            showPanel(MAPPING_INFO_PANEL);
            lastClickedItem = mapping;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION:
                if (!PermissionUtils.isGranted(grantResults)) {
                    new AlertDialog.Builder(this)
                            .setTitle("Required Permissions")
                            .setMessage("The app requires the precise location permission to pinpoint your current location.")
                            .setPositiveButton(android.R.string.ok, (dialog,which)-> dialog.dismiss())
                            .setOnDismissListener(dialog -> finish())
                            .show();
                    // Without location permission the map cannot start, so the activity closes
                    // once the dialog is dismissed.
                } else {
                    initMapIfNeeded();
                }
                break;

            case REQUEST_CAMERA_PERMISSION:
                if (!PermissionUtils.isGranted(grantResults)) {
                    new AlertDialog.Builder(this)
                            .setTitle("Required Permissions")
                            .setMessage("The app requires the camera and write storage permissions to take a picture.")
                            .setPositiveButton(android.R.string.ok, (dialog,which)-> dialog.dismiss())
                            .show();
                } else {
                    takePicture();
                }
                break;
            default: break;
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // In normal mode with no polygon panel open, a tap clears pending objects and hides the panel
        if(mode == NORMAL_MODE && panelShown != POLYGON_PANEL && panelShown != WALK_POLYGON_PANEL) {
            removePendingMapObjects();
            showPanel(NO_PANEL);
            return;
        }

        if(mode == DROP_MARKER_MODE) {
            removePendingMapObjects();
            addPendingMarker(latLng); 
            showPanel(ADD_PANEL);
            setDrawMode(NORMAL_MODE);
        }
        else if(mode == DRAW_POLYGON_VERTICES_MODE) {
            if(drawnPolygons == null) drawnPolygons = new ArrayList<>();
            // A new polygon starts on the first tap, or whenever isDrawingPolygonVertices was
            // cleared by leaving vertex mode, so each visit to vertex mode draws its own polygon.
            if(drawnPolygons.size() == 0 || !isDrawingPolygonVertices) {    // start drawing an independent polygon
                drawnPolygons.add(map.addPolygon(new PolygonOptions().strokeWidth(5).strokeColor(Color.GREEN).fillColor(Color.argb(51, 0, 255, 0)).add(latLng)));
            }
            else {
                final Polygon currentPolygon = drawnPolygons.get(drawnPolygons.size() - 1);
                final List<LatLng> points = currentPolygon.getPoints();
                // A list of more than two points is taken to end with the repeated first vertex.
                // That point is dropped so the new vertex goes before it, and the polygon closes
                // the ring again. The change only takes effect through setPoints.
                if(points.size() > 2) {
                    points.remove(points.size() - 1);    // remove the closing point before adding the new vertex
                }

                points.add(latLng);
                currentPolygon.setPoints(points);
            }
            isDrawingPolygonVertices = true;
        }
    }

    /**
     * Green and draggable so the user can adjust it before tapping the add panel, which reads its
     * final position.
     */
    private void addPendingMarker(LatLng coordinates) {
        // Add a pending marker object on the LatLng
        drawnMarker = map.addMarker(new MarkerOptions().title("New").draggable(true).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)).position(coordinates));
    }

    /**
     * Removes any pending (unsaved) markers and/or polygons from the map
     */
    private void removePendingMapObjects() {
        if(drawnMarker != null) {
            drawnMarker.remove();
            drawnMarker = null;
        }

        if(drawnPolygons != null) {
            for(Polygon path : drawnPolygons) {
                path.remove();
            }
            drawnPolygons.clear();
            drawnPolygons = null;
        }
    }

    // Check if the location permissions are granted. If permissions are okay, check for data sets and set up the map
    private void initMapIfNeeded() {
        final String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (!PermissionUtils.checkPermissions(this, permissions)) {
            PermissionUtils.requestPermissions(this, permissions, REQUEST_LOCATION_PERMISSION);
            return;
        }

        if (!checkForDataSetDone) {
            checkForDataSet();
            checkForDataSetDone = true;
        }

        // OK. Both permissions are granted, start setting up the map
        FragmentManager fm = getSupportFragmentManager();
        // Reuses a map fragment already in the container so repeated calls do not stack fragments.
        // commitAllowingStateLoss lets the add go through even when this runs from a result
        // callback after state has been saved.
        SupportMapFragment mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map_container);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            fm.beginTransaction().add(R.id.map_container, mapFragment).commitAllowingStateLoss();
        }

        // onMapReady is called back with the map once the fragment has it.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap gMap) {
        // The managers are made before the map field is set, and mapReady is pushed last, so every
        // subscriber to mapReady sees the managers and listeners already in place.
        markerManager = new MarkerManager(gMap);
        nonClusterMarkerCollection = markerManager.newCollection();
        polygonManager = new PolygonManager(gMap);
        this.map = gMap;

        // The my-location layer needs location permission, which initMapIfNeeded has checked
        // before asking for the map.
        map.setMyLocationEnabled(true);
        map.setOnMyLocationChangeListener(location -> {
            // Move the map camera on first accurate location change
            if (location.getAccuracy() <= ACCEPTABLE_ACCURACY && userLocation == null) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), INITIAL_ZOOM));
                userLocation = location;
            }

            // With auto-follow on, the camera follows each location. With auto-bearing it animates
            // and turns to face the direction from the previous location to the new one, for
            // example about 90 degrees when moving due east. Without auto-bearing it moves
            // straight there and keeps its heading.
            if (prefs.get("auto_follow", false) && autoFollow) {
                if (prefs.get("auto_bearing", false)) {
                    if (userLocation != null) {
                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(new LatLng(location.getLatitude(), location.getLongitude()))      // Sets the center of the map to location user
                                .zoom(map.getCameraPosition().zoom)                   // Sets the zoom
                                .bearing(userLocation.bearingTo(location))            // Sets the bearing from the previous location
                                .tilt(0)                                              // Sets the tilt of the camera to 0
                                .build();                                             // Creates a CameraPosition from the builder
                        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }
                } else
                    map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
            }
            userLocation = location;
        });
        map.setOnMarkerClickListener(this::onMapObjectClicked);
        map.setOnPolygonClickListener(this::onMapObjectClicked);
        map.setOnPolylineClickListener(this::onMapObjectClicked);
        map.setOnMapClickListener(this);
        map.setOnMyLocationButtonClickListener(this);	    
        map.setOnCameraChangeListener(cameraChange::call);
        mapContainerView.setListener(mapTouchListener);

        // Restores the saved "lat,lng" text from onPause at zoom 15; an empty value is filtered
        // out so a first run does not move the camera.
        prefs.getAsync("last_known_location", "")
                .filter(v -> !TextUtils.isEmpty(v))
                .map(v -> v.split(","))
                .map(s -> new LatLng(Double.parseDouble(s[0]), Double.parseDouble(s[1])))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(p -> map.moveCamera(CameraUpdateFactory.newLatLngZoom(p, 15)));

        mapReady.call(map);
    }

    /**
     * Runs on every raw touch on the map container. It suspends auto-follow once the camera center
     * is more than 10 m from the user. In freehand mode it turns the gesture into a polygon.
     * Returning false lets the touch carry on to the map.
     */
    private final View.OnTouchListener mapTouchListener = (view, event) -> {
        if (isCenterChanged(map.getCameraPosition().target)) {
            if (prefs.get("auto_follow", false) && autoFollow) {
                Toast.makeText(this.getApplicationContext(), "Auto-Follow suspended. Click on My Location Button to resume", Toast.LENGTH_LONG).show();
                autoFollow = false;
            }
        }

        if(mode == DRAW_POLYGON_FREEFORM_MODE) {
            // For Freeform drawing, use onTouch of MapWrapper
            int action = event.getActionMasked();
            switch (action) {
                // A new stroke starts where the finger lands. The last drawn polygon is deleted
                // first, and the first pointer becomes the one followed.
                case MotionEvent.ACTION_DOWN:
                    final int positionIndex = event.getActionIndex();
                    float x = event.getX(positionIndex);
                    float y = event.getY(positionIndex);
                    lastTouchX = x;
                    lastTouchY = y;
                    activePointerId = event.getPointerId(0);

                    // Get rid of any polygons already drawn
                    onPolygonDeleteClicked(null);
	
                    // create the Polyline
                    final Point point = new Point((int)x, (int)y);
                    drawingPolyline = map.addPolyline(new PolylineOptions().add(map.getProjection().fromScreenLocation(point)).width(5).color(Color.GREEN));
                    break;
                // If the followed finger lifts, following moves to the other finger, index 1 when
                // index 0 lifted and index 0 otherwise, so the stroke goes on without a jump.
                case MotionEvent.ACTION_POINTER_UP:
                    final int positionIndex1 = event.getActionIndex();
                    final int pointerId = event.getPointerId(positionIndex1);
                    if(pointerId == activePointerId) {
                        final int newPointerIndex = (positionIndex1 == 0) ? 1 : 0;
                        lastTouchX = event.getX(newPointerIndex);
                        lastTouchY = event.getY(newPointerIndex);
                        activePointerId = event.getPointerId(newPointerIndex);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    final int index = event.findPointerIndex(activePointerId);
                    final float newX = event.getX(index);
                    final float newY = event.getY(index);
                    final float deltaX =  newX - lastTouchX;
                    final float deltaY = newY - lastTouchY;

                    // we do not want very small movements to be translated, so do this only when there is a significant movement
                    if(Math.abs(deltaX) > 20 || Math.abs(deltaY) > 20) {
                        lastTouchX = newX;
                        lastTouchY = newY;
                        if (drawingPolyline != null) {
                            final Point newPoint = new Point((int)newX, (int)newY);
                            final List<LatLng> latlngs = drawingPolyline.getPoints();
                            latlngs.add(map.getProjection().fromScreenLocation(newPoint));
                            drawingPolyline.setPoints(latlngs);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    activePointerId = -1;
                    break;
                case MotionEvent.ACTION_UP:
                    // On finger-up the stroke becomes a green polygon added to drawnPolygons and
                    // the line is removed; the polygon closes back to the stroke's start.
                    activePointerId = -1;

                    // add polygon
                    if(drawingPolyline != null) {
                        final List<LatLng> latlngs = drawingPolyline.getPoints();
                        if(drawnPolygons == null) drawnPolygons = new ArrayList<>();
                        drawnPolygons.add(map.addPolygon(new PolygonOptions().strokeWidth(5).strokeColor(Color.GREEN).fillColor(Color.argb(51, 0, 255, 0)).addAll(latlngs)));
                        drawingPolyline.remove();
                        drawingPolyline = null;
                    }
                    break;
            }
        }

        return false;
    };

    /**
     * Tries the Google Maps app first. If it is not installed, the same URL opens in any app that
     * can view it.
     */
    private void navigateToPoint(double latitude, double longitude) {
        String uri = "http://maps.google.com/maps?q=" + latitude + "," + longitude;

        final Uri gmmIntentUri = Uri.parse(uri);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");

        try {
            startActivity(mapIntent);
        } catch (ActivityNotFoundException ex) {
            Intent unrestrictedIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            startActivity(unrestrictedIntent);
        }
    }
    
    @Override
    protected void inject(ActivityComponent activityComponent) {
        // Fills the @Inject fields data and prefs from the activity component.
        activityComponent.inject(this);
    }
    
    /**
     * True only when there is a known user location and the camera target is more than 10 m from
     * it; with no location it stays false.
     */
    private boolean isCenterChanged(final LatLng target) {
        if (userLocation != null) {
            final LatLng center = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
            double distance = SphericalUtil.computeDistanceBetween(center, target);
            return (distance > 10);
        }
        return false;
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Turns auto-follow back on. The toast appears only when the preference also allows
        // following. Returning false lets the map still center on the user.
        autoFollow = true;
        if (prefs.get("auto_follow", false) && autoFollow) {
            Toast.makeText(this, "Auto-Follow resumed", Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * Info window adapter for pending mapping, mapping, project and monitoring location markers
     */
    public class MyCustomAdapterForItems implements GoogleMap.InfoWindowAdapter {
        View view;
        TextView commonNameText;
        TextView scientificNameText;
        TextView date;
        TextView updatedDate;
        Button show;
        Button revisit;
        View infoItem;
        View projectItem;
        ImageView projImage;
        TextView projectName;
        Button projectBtn;
        TextView projectNotes;

        MyCustomAdapterForItems() {
            view = getLayoutInflater().inflate(R.layout.info_window, null);
            commonNameText = view.findViewById(R.id.commonName);
            scientificNameText = view.findViewById(R.id.ScientificName);
            date = view.findViewById(R.id.obDate);
            updatedDate = view.findViewById(R.id.updatedDate);
            show = view.findViewById(R.id.detail_button);
            revisit = view.findViewById(R.id.revisit_button);
            infoItem = view.findViewById(R.id.info);
            projectItem = view.findViewById(R.id.project_view);
            projImage = view.findViewById(R.id.image);
            projectName = view.findViewById(R.id.project_name);
            projectBtn = view.findViewById(R.id.images_button);
            projectNotes = view.findViewById(R.id.project_notes);
            infoButtonListener = new OnInfoWindowElemTouchListener(show,
                    AppCompatResources.getDrawable(MainActivity.this, R.drawable.round_but_green_sel),
                    AppCompatResources.getDrawable(MainActivity.this, R.drawable.round_but_red_sel)) {
                @Override
                protected void onClickConfirmed(View v, Marker marker) {
                    if (lastClickedItem != null) {
                        resumeFlag = false;
                        final Intent intent = MappingViewActivity.newIntent(MainActivity.this, lastClickedItem);
                        startActivity(intent);
                    }
                }
            };
            show.setOnTouchListener(infoButtonListener);
            revisitInfoListener = new OnInfoWindowElemTouchListener(revisit,
                    AppCompatResources.getDrawable(MainActivity.this, R.drawable.round_but_green_sel),
                    AppCompatResources.getDrawable(MainActivity.this, R.drawable.round_but_red_sel)) {
                @Override
                protected void onClickConfirmed(View v, Marker marker) {
                    // Object id -1 marks a pending mapping not yet uploaded; such mappings get a
                    // toast instead of a revisit form.
                    if (lastClickedItem.getObjectId() != -1) {
                        resumeFlag = false;
                        PendingRevisit rv = PendingRevisit.newInstance(AccountUtils.getUser(getApplicationContext()), lastClickedItem);
                        Intent intent = RevisitFormActivity.newIntent(getApplicationContext(), rv);
                        startActivity(intent);
                    } else if (lastClickedItem.getObjectId() == -1)
                        Toast.makeText(getApplicationContext(), "Please upload mapping to create revisit", Toast.LENGTH_LONG).show();
                }
            };
            revisit.setOnTouchListener(revisitInfoListener);
            projectInfoListener = new OnInfoWindowElemTouchListener(projectBtn,
                    AppCompatResources.getDrawable(MainActivity.this, R.drawable.round_but_green_sel),
                    AppCompatResources.getDrawable(MainActivity.this, R.drawable.round_but_red_sel)) {
                @Override
                protected void onClickConfirmed(View v, Marker marker) {
                    if (lastClickedSite != null) {
                        resumeFlag = false;
                        startActivity(ProjectImagesActivity.newIntent(getApplicationContext(), lastClickedSite));
                    }
                }
            };
            projectBtn.setOnTouchListener(projectInfoListener);
        }

        @Override
        public View getInfoContents(final Marker marker) {
            lastClickedMarker = marker;
            final PendingMapping mapping = data.getPendingMappingByPosition(marker.getPosition());
            if (mapping!=null) {
                infoItem.setVisibility(View.VISIBLE);
                projectItem.setVisibility(View.GONE);
                commonNameText.setText(mapping.getSubjectCommonName());
                scientificNameText.setText(mapping.getSubjectScientificName());
                date.setText(mapping.getObservationDate());

                Mapping pendingMapping = new Mapping();
                pendingMapping.setSubjectCommonName(mapping.getSubjectCommonName());
                pendingMapping.setSubjectScientificName(mapping.getSubjectScientificName());
                pendingMapping.setObjectId(-1);
                pendingMapping.setObservationDate(mapping.getObservationDate());
                pendingMapping.setUserId(mapping.getUserId());
                pendingMapping.setReporter(mapping.getReporter());
                pendingMapping.setEradicationstatus(mapping.getEradicationStatus());
                pendingMapping.setNotes(mapping.getNotes());
                pendingMapping.setLatitude(mapping.getLatitude());
                pendingMapping.setLongitude(mapping.getLongitude());
                pendingMapping.setDensity(mapping.getDensity());
                pendingMapping.setInfestedarea(mapping.getAmount());
                pendingMapping.setInfestedareaunits(mapping.getAmountUnits());
                pendingMapping.setCoordinateuncertaintyinmeters(String.valueOf(mapping.getAccuracy()));
                // Fills a Mapping from the pending record so the details and revisit buttons can
                // treat both kinds alike.
                pendingMapping.setReviewstatus(5);

                lastClickedItem = pendingMapping;
                infoButtonListener.setMarker(marker);
                revisitInfoListener.setMarker(marker);
                mapContainerView.setMarkerWithInfoWindow(marker, view);
                return view;
            } else if (!TextUtils.isEmpty(marker.getSnippet())) {
                final Site site = data.getSite(marker.getSnippet());
                if (site != null) {
                    infoItem.setVisibility(View.GONE);
                    projectItem.setVisibility(View.VISIBLE);
                    final List<Image> images = data.getProjectImagesBySite(marker.getSnippet());
                    projectName.setText(site.getSiteName());
                    projectNotes.setText(site.getNotes());
                    if (images.size() > 0) {
                        Glide.with(projImage.getContext())
                                .load(images.get(0).getFilename())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        // An image that arrives after the window was drawn needs
                                        // the window shown again to redraw it. The second pass
                                        // finds the image in memory cache and so does not repeat.
                                        if (dataSource != DataSource.MEMORY_CACHE) {
                                            final Handler handler = new Handler();
                                            handler.post(marker::showInfoWindow);
                                        }
                                        return false;
                                    }

                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        return false;
                                    }
                                })
                                .into(projImage);
                    } else projImage.setImageDrawable(getResources().getDrawable(R.drawable.noimage));

                    lastClickedSite = site;
                    projectInfoListener.setMarker(marker);
                    mapContainerView.setMarkerWithInfoWindow(marker, view);
                    return view;
                } else {
                    // Reached when the snippet names no Site, which is how monitoring location
                    // markers, whose snippet is a numeric site id, end up here.
                    final int siteId = Integer.parseInt(marker.getSnippet());
                    final MonitoringLocation location = data.getMonitoringLocation(siteId);
                    if (location==null) {
                        Toast.makeText(getBaseContext(), "Location not found", Toast.LENGTH_LONG).show();
                        return null;
                    }
                    String title = "#" + marker.getSnippet();
                    if (! TextUtils.isEmpty(location.getSiteName())) title += " - " + location.getSiteName();
                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle(title)
                            .setItems(new String[]{"Open Report Form", "Google Map Direction"}, (dialog,which)-> {
                                if (which==0){
                                    SiteMonitoringReport report = SiteMonitoringReport.newInstance(AccountUtils.getUser(getBaseContext()));
                                    report.setSiteId(siteId);
                                    report.setProjectId(location.getProjectId());
                                    startActivity(SiteMonitoringActivity.newIntent(getBaseContext(), report, location.getForms(), 0));
                                } else if (which==1){
                                    navigateToPoint(marker.getPosition().latitude, marker.getPosition().longitude);
                                }
                            })
                            .setNegativeButton("Cancel", null)
                            .show();
                    // Returning null here, after the dialog is shown, leaves the window's content
                    // to the map's default.
                    return null;
                }
            } else if (lastClickedItem!=null) {
                infoItem.setVisibility(View.VISIBLE);
                projectItem.setVisibility(View.GONE);
                commonNameText.setText(String.format(Locale.US,"#%s \n%s", lastClickedItem.getObjectId(),lastClickedItem.getSubjectCommonName()));
                scientificNameText.setText(lastClickedItem.getSubjectScientificName());
                date.setText(lastClickedItem.getObservationDate());
                if (! TextUtils.isEmpty(lastClickedItem.getLastRevisitDate())) {
                    updatedDate.setVisibility(View.VISIBLE);
                    updatedDate.setText(String.format("Updated on: %s", lastClickedItem.getLastRevisitDate()));
                }
                else updatedDate.setVisibility(View.GONE);

                infoButtonListener.setMarker(marker);
                revisitInfoListener.setMarker(marker);
                mapContainerView.setMarkerWithInfoWindow(marker, view);
                return view;
            }
            return null;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the map's default window frame around the view from
            // getInfoContents.
            return null;
        }

        private final OnInfoWindowElemTouchListener infoButtonListener;

        private final OnInfoWindowElemTouchListener revisitInfoListener;

        private final OnInfoWindowElemTouchListener projectInfoListener;
    }
    
    /**
     * Renders cluster icons and marker icons by review and eradication status
     */
    public class CustomClusterRenderer extends DefaultClusterRenderer<ClusterMarkerLocation> {
        private final int[] BUCKETS = {10, 20, 50, 100, 500, 1000, 5000, 10000};
        private final SparseArray<BitmapDescriptor> mIcons = new SparseArray<>();

        private final BitmapDescriptor orange = BitmapDescriptorFactory.fromResource(R.drawable.orange_lite);
        private final BitmapDescriptor red = BitmapDescriptorFactory.fromResource(R.drawable.red);
        private final BitmapDescriptor yellow = BitmapDescriptorFactory.fromResource(R.drawable.yellow);
        private final BitmapDescriptor green = BitmapDescriptorFactory.fromResource(R.drawable.green);
        private final BitmapDescriptor blue = BitmapDescriptorFactory.fromResource(R.drawable.blue);
        private final BitmapDescriptor gray = BitmapDescriptorFactory.fromResource(R.drawable.gray);

        public CustomClusterRenderer(Context context, GoogleMap map, ClusterManager<ClusterMarkerLocation> clusterManager) {
            super(context, map, clusterManager);
        }

        @Override
        protected int getBucket(Cluster<ClusterMarkerLocation> cluster) {
            final int size = cluster.getSize();
            if (size < BUCKETS[0]) {
                // Only show the count
                return size;
            }
            for (int i = 0; i < BUCKETS.length - 1; i++) {
                if (size < BUCKETS[i + 1]) {
                    return BUCKETS[i];
                }
            }
            return BUCKETS[BUCKETS.length - 1];
        }

        @Override
        protected String getClusterText(int bucket) {
            // Exact counts print as is and buckets get a "+", so 7 shows "7" and 37 shows "20+".
            if (bucket < BUCKETS[0]) {
                return String.valueOf(bucket);
            }
            return bucket + "+";
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster<ClusterMarkerLocation> cluster) {
            // Render as cluster only when it holds more than two items
            return cluster.getSize() > 2;
        }

        @Override
        protected int getColor(int clusterSize) {
            if (clusterSize >= 1000) {
                return Color.parseColor("#DC050C");
            } else if (clusterSize == 500) {
                return Color.parseColor("#F6C141");
            } else if (clusterSize == 100) {
                return Color.parseColor("#4EB265");
            } else if (clusterSize == 50) {
                return Color.parseColor("#2965B0");
            }
            return Color.parseColor("#882E72");
        }

        @Override
        protected void onBeforeClusterRendered(@NonNull Cluster<ClusterMarkerLocation> cluster, @NonNull MarkerOptions markerOptions) {
            try {
                markerOptions.icon(getClusterIcon(cluster));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onClusterUpdated(@NonNull Cluster<ClusterMarkerLocation> cluster, @NonNull Marker marker) {
            try {
                marker.setIcon(getClusterIcon(cluster));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onBeforeClusterItemRendered(@NonNull ClusterMarkerLocation cluster, @NonNull MarkerOptions markerOptions) {
            try {
                markerOptions.icon(getMarkerIcon(cluster.record));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onClusterItemRendered(@NonNull ClusterMarkerLocation clusterItem, @NonNull Marker marker) {
            try {
                marker.setIcon(getMarkerIcon(clusterItem.record));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onClusterItemUpdated(@NonNull ClusterMarkerLocation item, @NonNull Marker marker) {
            try {
                marker.setIcon(getMarkerIcon(item.record));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Cluster icons are cached per bucket
        private BitmapDescriptor getClusterIcon(Cluster<ClusterMarkerLocation> cluster) {
            // The cluster icon depends only on the bucket, so the first one built for a bucket is
            // reused for every later cluster in it.
            int bucket = getBucket(cluster);
            BitmapDescriptor descriptor = mIcons.get(bucket);
            if (descriptor == null) {
                descriptor = super.getDescriptorForCluster(cluster); 
                mIcons.put(bucket, descriptor);
            }
            return descriptor;
        }

        private BitmapDescriptor getMarkerIcon (final Mapping mapping) {
            // Checked in order: a null record is red and a pending revisit is gray. A
            // getReviewstatus() value other than 13 or 14 is orange. Otherwise eradication
            // statuses 1 to 4 map to red, yellow, green and blue. Anything else, or an exception,
            // falls back to red.
            if (mapping==null) return red;
            try {
                if (pendingRevisitList.contains(mapping.getObjectId())) return gray;
                if (mapping.getReviewstatus() != 13 && mapping.getReviewstatus() != 14) return orange;
                if (mapping.getEradicationstatus() == 1) return red;
                else if (mapping.getEradicationstatus() == 2) return yellow;
                else if (mapping.getEradicationstatus() == 3) return green;
                else if (mapping.getEradicationstatus() == 4) return blue;
            } catch (Exception e){e.printStackTrace();}
            return red;
        }

    }

    /**
     * This class is used by the clustering library to cluster things together.
     */
    public static class ClusterMarkerLocation implements ClusterItem {
        /**
         * The mapping this item stands for; the renderer, the item click listener and the cluster
         * list screen all read it.
         */
        private final Mapping record;
        private LatLng position;

        public ClusterMarkerLocation(LatLng coordinate, Mapping record) {
            this.position = coordinate;
            this.record = record;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        public void setPosition(LatLng position) { this.position = position; }

        @Override
        public String getTitle() {
            return null;
        }

        @Override
        public String getSnippet() {
            return null;
        }
    }

    private void checkForDataSet() {
        // Checks whether no data package is enabled. If so, the first time shows a getting-started
        // dialog and records that it was shown; later times show a shorter reminder.
        data.getDataPackagesLocal()
                .flatMap(Observable::from)
                .filter(DataPackage::isEnabled)
                .isEmpty()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(noDataSets-> {
                    if (noDataSets) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        if (!prefs.get("welcome_hint_shown", false)) {
                            builder.setTitle("Get Started")
                                    .setMessage("You currently do not have any data sets to show.\n\nTo get started, open the navigation menu and select Data Sets to download your first Data Set.");
                            prefs.put("welcome_hint_shown", true);
                        } else {
                            builder.setTitle("No Data Sets")
                                    .setMessage("You currently do not have any data sets to show.\n\nGo to Data Sets, and enable the Data Sets you want shown.");
                        }
                        builder.setPositiveButton(android.R.string.ok, (dialog,which)-> dialog.dismiss())
                                .show();
                    }
                });
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return R.id.nav_map;
    }
}
