/*
 * Shows a map whose zoom is kept between 14 and 18, and centres it once on the device location at
 * zoom 18. onCreate asks the map fragment for the map, and onMapReady installs the zoom clamp and
 * calls showMyLocation. showMyLocation either requests fine location permission or turns on the
 * location layer. The permission result either runs showMyLocation again or, on denial, shows a
 * dialog and finishes the activity.
 */
package com.pelvotix.eddmapspro.mapmanager;

import android.Manifest;
import android.location.Location;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.base.BaseActivity;
import com.pelvotix.eddmapspro.util.PermissionUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

/**
 * An activity that displays a map centred on the user's location, limited to a zoom range.
 */
@Deprecated
public class AreaPickerActivity extends BaseActivity implements OnMapReadyCallback {
    private static final int REQUEST_LOCATION_PERMISSION = 1;
    private static final float MIN_ZOOM = 14;
    private static final float MAX_ZOOM = 18;
    private static final float INITIAL_ZOOM = 18;

    /**
     * Holds the last location fix and stays null until the first fix arrives, which is how the
     * listener knows to centre the camera only once.
     */
    private Location userLocation;

    private GoogleMap map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_picker);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Turning off rotation keeps north up, so the camera listener only has to police zoom.
        map.getUiSettings().setRotateGesturesEnabled(false);
        // Each camera change is checked and pulled back into range, so pinching out to zoom 12
        // animates back to 14.
        map.setOnCameraChangeListener(cameraPosition -> {
            if (cameraPosition.zoom < MIN_ZOOM) {
                map.animateCamera(CameraUpdateFactory.zoomTo(MIN_ZOOM));
            } else if (cameraPosition.zoom > MAX_ZOOM) {
                map.animateCamera(CameraUpdateFactory.zoomTo(MAX_ZOOM));
            }
        });

        showMyLocation();
    }

    private void showMyLocation() {
        if (!PermissionUtils.checkPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
            PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            // Without the permission, the location layer cannot be enabled, so control returns to
            // onRequestPermissionsResult once the user answers.
            return;
        }

        map.setMyLocationEnabled(true);
        map.setOnMyLocationChangeListener(location -> {
            // Only the first fix moves the camera, so later fixes do not pull the view away from
            // where the user has panned.
            if (userLocation == null) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), INITIAL_ZOOM));
            }
            userLocation = location;
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION:
                // On denial the dialog is shown and the activity finishes once it is dismissed.
                if (!PermissionUtils.isGranted(grantResults)) {
                    new AlertDialog.Builder(this)
                            .setTitle("Required Permissions")
                            .setMessage("The app requires the location permission to pinpoint your current location.")
                            .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> dialogInterface.dismiss())
                            .setOnDismissListener(dialogInterface -> finish())
                            .show();
                } else {
                    // When the permission is granted, the retry now passes the check and enables
                    // the location layer.
                    showMyLocation();
                }
                break;
        }
    }
}
