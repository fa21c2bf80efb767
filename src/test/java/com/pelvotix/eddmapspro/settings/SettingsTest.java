/*
 * Robolectric tests drive SettingsActivity and the parts of the app it reaches: preferences
 * toggled on screen and read back through SharedPrefs or by other screens, the daily alarm and its
 * re-arming by AutoStart, the notification posted by AlarmNotificationReceiver, list refreshes
 * stored in the database, the diagnostic export sent to the test server, and the help page behind
 * each screen's info menu item. setUp signs in through TestSupport, sets the three preferences to
 * false and grants notification and exact-alarm permission, so that scheduling and posting go
 * ahead under the shadows. Every test that needs the screen opens it through openSettings, which
 * waits until the signed-in user line has been filled in.
 */
package com.pelvotix.eddmapspro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.pelvotix.eddmapspro.App;
import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.TestSupport;
import com.pelvotix.eddmapspro.customdatamanager.CustomPackagesActivity;
import com.pelvotix.eddmapspro.data.SharedPrefs;
import com.pelvotix.eddmapspro.data.db.Db;
import com.pelvotix.eddmapspro.data.model.PendingRevisit;
import com.pelvotix.eddmapspro.data.model.Project;
import com.pelvotix.eddmapspro.data.model.StateList;
import com.pelvotix.eddmapspro.data.model.Subject;
import com.pelvotix.eddmapspro.datamanager.DataManagerActivity;
import com.pelvotix.eddmapspro.help.HelpActivity;
import com.pelvotix.eddmapspro.imageproject.ProjectSiteGroupActivity;
import com.pelvotix.eddmapspro.kml.KMLActivity;
import com.pelvotix.eddmapspro.mapmanager.MapManagerActivity;
import com.pelvotix.eddmapspro.mbtiles.MBTilesActivity;
import com.pelvotix.eddmapspro.monitoring.MonitoringZonesActivity;
import com.pelvotix.eddmapspro.notification.AlarmNotificationReceiver;
import com.pelvotix.eddmapspro.notification.AutoStart;
import com.pelvotix.eddmapspro.revisit.RevisitFormActivity;
import com.pelvotix.eddmapspro.upload.UploadQueueActivity;
import com.pelvotix.eddmapspro.upload.UploadService;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.sql.Query;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import standin.StandInServer;

/** The settings screen, the daily reminder and the help pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Test server whose received(kind) returns the request bodies it recorded for that kind, as
     * maps keyed by field name.
     */
    private StandInServer server;
    private Context app;
    private SharedPrefs prefs;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        TestSupport.signIn();
        app = TestSupport.app();
        prefs = SharedPrefs.getInstance(app);
        // The switches are toggled by clicks, so each test must start from false; a leftover true
        // would turn every toggle assertion upside down.
        prefs.put("camera_save", false);
        prefs.put("metric_unit", false);
        prefs.put("notification", false);
        // Without this grant the alarm receiver could not post its notification on newer platform
        // levels.
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Lets the reminder switch schedule its alarm instead of being refused by the shadow
        // AlarmManager.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    private SettingsActivity openSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The user line is filled in after setup returns, so reading views before it is non-empty
        // could see text that has not been loaded yet.
        TestSupport.waitFor(() -> text(settings, R.id.login_user_value).length() > 0);
        return settings;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Db db() {
        return App.appComponent(app).db();
    }

    /**
     * Counts every row of the table with an unfiltered select; try-with-resources closes the
     * cursor even when getCount throws.
     */
    private int rows(Class<? extends TableModel> table) {
        try (SquidCursor<?> cursor = db().query(table, Query.select())) {
            return cursor.getCount();
        }
    }

    /** A queued revisit of a stand-in mapping with one photo. */
    private PendingRevisit queueRevisit() throws Exception {
        // The photo file must exist on disk because the upload and export paths read the image
        // path stored on the revisit.
        File photo = new File(app.getFilesDir(), "revisit-photo.jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        // Status 1 with a uuid makes this row count as one queued revisit for the screen's
        // counter, the reminder and the export.
        PendingRevisit revisit = new PendingRevisit().setObjectId(7000101).setUserId(1001)
                .setRevisitDate("2024-06-01").setVisitType("Revisit").setRevisitStatus("1")
                .setImage1(photo.getAbsolutePath()).setUuid("rv-1").setStatus(1);
        db().persist(revisit);
        return revisit;
    }

    @Test
    public void showsSignedInUserVersionAndCounts() throws Exception {
        queueRevisit();
        SettingsActivity settings = openSettings();
        // One revisit queued and no mappings gives the counts "1" and "0"; the auto-upload switch
        // is expected to stay hidden on this build.
        assertEquals("Field Tester (tester@example.org)", text(settings, R.id.login_user_value));
        assertEquals("2.4.8 (95), prod", text(settings, R.id.version));
        assertEquals("1", text(settings, R.id.pending_revisits_count));
        assertEquals("0", text(settings, R.id.pending_mappings_count));
        assertEquals(View.GONE, settings.findViewById(R.id.switchAutoUpload).getVisibility());
    }

    @Test
    public void cameraSaveSwitchIsKeptAndUploadServiceCopiesPhotos() throws Exception {
        SettingsActivity settings = openSettings();
        // switch1 drives camera_save; one click flips it from the false set in setUp to true.
        settings.findViewById(R.id.switch1).performClick();
        assertTrue(prefs.get("camera_save", false));

        queueRevisit();
        UploadService.startUpload(app);
        TestSupport.runStartedServices();
        assertEquals(1, server.received("revisits").size());
        // The first content-resolver insert going to the external images collection shows that the
        // upload also copied the photo into the device gallery.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
    }

    @Test
    public void metricUnitIsKeptAndReadByTheRevisitForm() throws Exception {
        SettingsActivity settings = openSettings();
        ((RadioButton) settings.findViewById(R.id.metric)).performClick();
        assertTrue(prefs.get("metric_unit", false));

        // The revisit is never persisted; the form only needs the ids carried by newIntent to
        // open.
        PendingRevisit revisit = new PendingRevisit().setObjectId(7000101).setUserId(1001);
        RevisitFormActivity form = Robolectric.buildActivity(RevisitFormActivity.class,
                RevisitFormActivity.newIntent(app, revisit)).setup().get();
        // The amount units spinner's first entry reads "Hectares" only when the stored unit is
        // metric.
        assertEquals("Hectares", ((TextView) form.amountUnitsView.getChildAt(0)).getText().toString());
    }

    @Test
    public void reminderOnSchedulesDailyAlarmOffCancelsAndBootRearms() {
        SettingsActivity settings = openSettings();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        SwitchCompat reminder = settings.findViewById(R.id.switchReminder);

        // First click: preference on and a repeating alarm every INTERVAL_DAY whose PendingIntent
        // targets AlarmNotificationReceiver.
        reminder.performClick();
        assertTrue(prefs.get("notification", false));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(AlarmNotificationReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Second click: preference off and the alarm cancelled, so the shadow holds no scheduled
        // alarm.
        reminder.performClick();
        assertFalse(prefs.get("notification", true));
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        // after a reboot AutoStart re-arms the alarm only while the reminder is on
        new AutoStart().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        // Set directly rather than through the switch, so only AutoStart can have scheduled the
        // alarm checked next.
        prefs.put("notification", true);
        new AutoStart().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void alarmPostsUploadPendingOnlyWhileItemsWaitAndOpensTheQueue() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With an empty queue the receiver posts nothing.
        new AlarmNotificationReceiver().onReceive(app, new Intent());
        assertEquals(0, shadowOf(notifications).size());

        queueRevisit();
        new AlarmNotificationReceiver().onReceive(app, new Intent());
        // The receiver posts under notification id 100.
        Notification notification = shadowOf(notifications).getNotification(100);
        assertEquals("Upload Pending", shadowOf(notification).getContentTitle().toString());
        // Only the last of the saved intents is checked; any intents placed before it are not
        // constrained by this test.
        Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(UploadQueueActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());
    }

    @Test
    public void refreshStoresStatesSpeciesAndProjectsOfTheStandIn() {
        SettingsActivity settings = openSettings();
        // Each click starts its own download; its progress view goes GONE when that download ends,
        // so the wait covers all three.
        settings.findViewById(R.id.state).performClick();
        settings.findViewById(R.id.subject).performClick();
        settings.findViewById(R.id.project).performClick();
        TestSupport.waitFor(() -> settings.findViewById(R.id.stateProgress).getVisibility() == View.GONE
                && settings.findViewById(R.id.subjectProgress).getVisibility() == View.GONE
                && settings.findViewById(R.id.projectProgress).getVisibility() == View.GONE);
        // 7 states, 6 species and 2 projects are the counts the test server serves.
        assertEquals(7, rows(StateList.class));
        assertEquals(6, rows(Subject.class));
        assertEquals(2, rows(Project.class));
    }

    @Test
    public void exportSendsRecordsTxtAndSaysSo() throws Exception {
        queueRevisit();
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.export_data).performClick();
        TestSupport.waitFor(() -> "Data is sent to the server.".equals(ShadowToast.getTextOfLatestToast()));
        // The export reaches the server as one record dump carrying the user id and the text of
        // records.txt.
        Map<String, Object> dump = server.received("recordDumps").get(0);
        assertEquals("1001", dump.get("user"));
        String file = (String) dump.get("file");
        assertTrue(file.contains("User Email: tester@example.org") && file.contains("Record Type: Revisit"));
        // The same text is also written to records.txt in the app's external downloads folder.
        assertTrue(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "records.txt").exists());
        assertEquals(View.GONE, settings.findViewById(R.id.export_data_progress).getVisibility());
    }

    @Test
    public void exportWithEmptyQueueSaysThereIsNothingToSend() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.export_data).performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // With nothing queued the export stops early and no dump reaches the server.
        assertEquals("There is no records in the queue to perform diagnostic.", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("recordDumps").isEmpty());
    }

    @Test
    public void privacyPageLoadsItsUrl() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.about_privacy).performClick();
        // The click only starts PrivacyPolicyActivity; it is built from that intent to see which
        // page its WebView loads.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
        assertEquals("https://www.fieldmapper.example/about/privacypolicycontent.cfm",
                shadowOf(privacy.webView).getLastLoadedUrl());
    }

    @Test
    public void feedbackOpensAMailIntent() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.feedback).performClick();
        Intent mail = shadowOf(settings).getNextStartedActivity();
        // ACTION_SENDTO with a bare mailto: data URI, so only mail apps match; the recipient and
        // subject travel as extras.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Invasive Mapper Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void everyHelpPageOpensFromItsScreensInfoButton() {
        // The order of this array is the help page numbering: the screen at index i must send page
        // i + 1, e.g. DataManagerActivity at index 1 sends page 2.
        Class<?>[] screens = {ProjectSiteGroupActivity.class, DataManagerActivity.class,
                CustomPackagesActivity.class, MonitoringZonesActivity.class, KMLActivity.class,
                MapManagerActivity.class, MBTilesActivity.class, UploadQueueActivity.class,
                SettingsActivity.class};
        for (int page = 1; page <= screens.length; page++) {
            @SuppressWarnings("unchecked")
            ActivityController<Activity> controller = Robolectric.buildActivity((Class<Activity>) screens[page - 1]).setup();
            Activity screen = controller.get();
            shadowOf(screen).clickMenuItem(R.id.action_page_info);
            Intent intent = shadowOf(screen).getNextStartedActivity();
            // The screen's simple name is the assertion message, so a failure names the screen
            // whose button is wrong.
            assertEquals(screens[page - 1].getSimpleName(), HelpActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(screens[page - 1].getSimpleName(), page, intent.getIntExtra("page", 0));
            HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
            ImageView image = help.findViewById(R.id.image);
            // The help image is set after setup returns, so the test waits for its drawable before
            // closing.
            TestSupport.waitFor(() -> image.getDrawable() != null);
            help.findViewById(R.id.close).performClick();
            assertTrue(help.isFinishing());
            // Tearing each screen down keeps nine live activities from piling up across the loop.
            controller.pause().stop().destroy();
        }
    }
}
