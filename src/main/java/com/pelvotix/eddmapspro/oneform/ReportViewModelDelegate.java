/*
 * Defines the contract a site monitoring screen uses to drive its modules: bind first wires the
 * view and report, then the host forwards lifecycle, activity results and permission results.
 */
package com.pelvotix.eddmapspro.oneform;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pelvotix.eddmapspro.data.model.SiteMonitoringReport;

public interface ReportViewModelDelegate {

    void bind(Context context, View fragmentView, SiteMonitoringReport report);

    void onResume();

    void onPause(boolean finishing);

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

}
