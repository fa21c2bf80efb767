/*
 * Sets up process-wide services when the application starts: it builds the dependency component,
 * initializes the ThreeTen backport's time-zone data, starts Flurry analytics with logging off,
 * and installs ACRA crash reporting. Crash reports are sent as key-value lists by HTTP POST with
 * the app's user agent, a long toast is shown, and sending is scheduled to need any network type.
 * Other code reaches the component through the static appComponent accessor.
 */
package com.pelvotix.eddmapspro;

import android.app.Application;
import android.app.job.JobInfo;
import android.content.Context;
import android.widget.Toast;

import com.pelvotix.eddmapspro.di.AppComponent;
import com.pelvotix.eddmapspro.di.AppModule;
import com.pelvotix.eddmapspro.di.DaggerAppComponent;
import com.pelvotix.eddmapspro.util.AppUtils;
import com.flurry.android.FlurryAgent;
import com.jakewharton.threetenabp.AndroidThreeTen;

import java.util.HashMap;
import java.util.Map;

import org.acra.ACRA;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.config.HttpSenderConfigurationBuilder;
import org.acra.config.SchedulerConfigurationBuilder;
import org.acra.config.ToastConfigurationBuilder;
import org.acra.data.StringFormat;
import org.acra.sender.HttpSender;

public class App extends Application {

    private static final String TAG = "App";

    /**
     * Built once in onCreate and read by appComponent; it stays null until onCreate has run.
     */
    private AppComponent appComponent;

    @Override
    public void onCreate() {
        super.onCreate();

        appComponent = DaggerAppComponent.builder()
                .appModule(new AppModule(this))
                .build();

        AndroidThreeTen.init(this);

        new FlurryAgent.Builder()
                .withLogEnabled(false)
                .build(this, BuildConfig.FLURRY_KEY);

        // Header map handed to ACRA's HTTP sender, so crash reports carry the User-Agent string
        // AppUtils builds for this context.
        final Map<String, String> header = new HashMap<>();
        header.put("User-Agent", AppUtils.userAgent(this));

        ACRA.init(
                this,
                new CoreConfigurationBuilder()
                        .withBuildConfigClass(BuildConfig.class)
                        .withReportFormat(StringFormat.KEY_VALUE_LIST)
                        .withPluginConfigurations(
                                new HttpSenderConfigurationBuilder()
                                        .withUri("https://crashreports.example/phone/android/main/crashreports.cfm")
                                        .withHttpMethod(HttpSender.Method.POST)
                                        .withHttpHeaders(header)
                                        .build(),
                                new ToastConfigurationBuilder()
                                        .withText(getString(R.string.acra_dialog_text))
                                        .withLength(Toast.LENGTH_LONG)
                                        .build(),
                                new SchedulerConfigurationBuilder()
                                        .withRequiresNetworkType(JobInfo.NETWORK_TYPE_ANY)
                                        .build()
                        )
        );
    }

    /**
     * Casts the application context to App, so any Context of the app can be passed, but it works
     * only while this class is the app's Application.
     */
    public static AppComponent appComponent(Context context) {
        return ((App) context.getApplicationContext()).appComponent;
    }

}
