package com.pelvotix.eddmapspro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonObject;
import com.pelvotix.eddmapspro.download.Downloader;
import com.pelvotix.eddmapspro.login.Account;
import com.pelvotix.eddmapspro.map.MainActivity;
import com.pelvotix.eddmapspro.util.AccountUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * What the tests need beside the app: the stand-in server, a signed-in user, and the parts of
 * the system that Robolectric only records (started services, DownloadManager downloads).
 */
public final class TestSupport {
    public static final String EMAIL = "tester@example.org";
    public static final String PASSWORD = "fieldpass";

    private static final List<ActivityController<?>> screens = new ArrayList<>();

    private TestSupport() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The stand-in server, started once per JVM and reset to its data files. As a new process
     * would, the test starts without the caches of earlier tests of this JVM. Crash reports are
     * turned off: ACRA's report toast would wait for the very main thread whose crash it reports.
     */
    public static StandInServer server() throws IOException {
        org.acra.ACRA.getErrorReporter().setEnabled(false);
        try {
            resetSingletons();
            resetFileProvider();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        StandInServer server = StandInServer.start(new File(System.getProperty("standin.keystore")),
                System.getProperty("standin.password"));
        server.reset();
        return server;
    }

    /**
     * Empties the app's process-wide singletons (SharedPrefs, KMLProvider, MBTilesProvider,
     * MonitoringZonesProvider), which
     * otherwise keep the first test's application for the whole JVM, and gives the app a new
     * default EventBus, so screens an earlier test left open get no events; a new process would not.
     */
    public static void resetSingletons() throws ReflectiveOperationException {
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        for (Object singleton : new Object[]{com.pelvotix.eddmapspro.data.SharedPrefs.INSTANCE,
                com.pelvotix.eddmapspro.data.provider.KMLProvider.INSTANCE, com.pelvotix.eddmapspro.data.provider.MBTilesProvider.INSTANCE,
                com.pelvotix.eddmapspro.monitoring.MonitoringZonesProvider.INSTANCE}) {
            for (java.lang.reflect.Field field : singleton.getClass().getDeclaredFields()) {
                if (!field.isEnumConstant() && !java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(singleton, null);
                }
            }
        }
    }

    /** Signs the test user in at the stand-in's sign-in service and stores the account. */
    public static Account signIn() throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("username", EMAIL);
        body.addProperty("password", PASSWORD);
        HttpURLConnection connection = (HttpURLConnection) new URL(BuildConfig.API_URL + "/v2/login").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        JsonObject json;
        try (InputStream in = connection.getInputStream()) {
            json = com.pelvotix.eddmapspro.util.JsonUtil.fromJson(
                    new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        }
        Account account = new Account();
        account.id = json.get("id").getAsInt();
        account.name = json.get("name").getAsString();
        account.email = json.get("email").getAsString();
        account.token = json.get("token").getAsString();
        account.refreshToken = json.get("refreshtoken").getAsString();
        account.expiryDate = json.get("expires").getAsString();
        AccountUtils.setUser(app(), account);
        return account;
    }

    /** Idles the main looper until the condition holds, letting background threads work. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the intent's screen up to resumed; closeScreens() ends it after the test. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> open(Intent intent) {
        try {
            ActivityController<T> controller = Robolectric.buildActivity(
                    (Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
            screens.add(controller);
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Pauses, stops and destroys every screen open() started; for a test class's @After. */
    public static void closeScreens() {
        for (ActivityController<?> screen : screens) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        screens.clear();
    }

    /** The screen's list (R.id.list). */
    public static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.list);
    }

    /** The row at an adapter position of the screen's list, laid out first. */
    public static View row(Activity screen, int position) {
        RecyclerView list = list(screen);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(Activity screen, int position, int id) {
        return String.valueOf(((TextView) row(screen, position).findViewById(id)).getText());
    }

    /** Every row of the list, laid out on a tall screen first. */
    public static List<View> rows(ViewGroup list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** The first view of the type in the tree under view. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the radio button with this label in the group. */
    public static void check(Activity screen, int group, String label) {
        ViewGroup buttons = screen.findViewById(group);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (((RadioButton) buttons.getChildAt(i)).getText().toString().equals(label)) {
                buttons.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    /** Picks an item of the list dialog on screen. */
    public static void chooseItem(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The map MainActivity shows, once its fragment hands it out. */
    public static GoogleMap mapOf(MainActivity main) {
        GoogleMap[] map = new GoogleMap[1];
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.map_container) != null);
        ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map_container)).getMapAsync(m -> map[0] = m);
        TestSupport.waitFor(() -> map[0] != null);
        return map[0];
    }

    /** Runs every service the app started, as the system would, each until it stops itself. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
            waitFor(() -> shadowOf(service).isStoppedBySelf());
        }
    }

    /**
     * Imports a data package of the stand-in server through the app's own path once its file is
     * ready: Downloader's download, DownloadsReceiver, DataManagerService (the user must be signed in).
     */
    public static void importDataPackage(int packageId) throws Exception {
        String path = "data/" + packageId + "/data.json";
        File file = new File(app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), path);
        file.getParentFile().mkdirs();
        Downloader.DownloaderExtras extras = new Downloader.DownloaderExtras();
        extras.destination = file.getAbsolutePath();
        extras.dataPackageId = packageId;
        new Downloader(app()).startDownload("package " + packageId, "Downloading data set",
                "https://downloads.example/pro/" + AccountUtils.getUser(app()).id + "/" + packageId + ".json", path, extras);
        completeDownloads();
        runStartedServices();
    }

    /** Fetches every pending DownloadManager request into its destination and reports it complete. */
    public static int completeDownloads() throws IOException {
        DownloadManager manager = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        int done = 0;
        for (long id = 0, seen = 0; seen < shadow.getRequestCount(); id++) {
            DownloadManager.Request request = shadow.getRequest(id);
            if (request == null) {
                continue;
            }
            seen++;
            ShadowDownloadManager.ShadowRequest r = shadowOf(request);
            if (r.getStatus() == DownloadManager.STATUS_SUCCESSFUL) {
                continue;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(r.getUri().toString()).openConnection();
            for (Pair<String, String> header : r.getRequestHeaders()) {
                connection.setRequestProperty(header.first, header.second);
            }
            File file = new File(r.getDestination().getPath());
            file.getParentFile().mkdirs();
            long size;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                size = in.transferTo(out);
            }
            r.setTotalSize(size);
            r.setBytesSoFar(size);
            r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            shadowOf(Looper.getMainLooper()).idle();
            done++;
        }
        return done;
    }

    /**
     * Forgets the FileProvider roots cached by an earlier test of this JVM: each test has its own
     * files directory, and a stale root makes getUriForFile fail.
     */
    public static void resetFileProvider() throws ReflectiveOperationException {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }
}
