/*
 * Robolectric tests run the upload queue end to end: items are persisted through the app's Data
 * dao, UploadQueueActivity is opened, rows are clicked or long-clicked, and uploads are started
 * through menu items, after which the started UploadService is run by TestSupport and the test
 * server's records and the database are checked. They cover list order, the form each kind opens,
 * the endpoint each kind reaches, uploading or deleting a selection, an empty queue, a refused
 * item, token refresh, the network banner and an image whose site has no server id. The helpers
 * poll with waitFor because the list and the service run after the calls that start them return;
 * tearDown destroys whatever activity open created.
 */
package com.pelvotix.eddmapspro.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvotix.eddmapspro.App;
import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.TestSupport;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.model.ContestReview;
import com.pelvotix.eddmapspro.data.model.Image;
import com.pelvotix.eddmapspro.data.model.MonitoringLocation;
import com.pelvotix.eddmapspro.data.model.PendingMapping;
import com.pelvotix.eddmapspro.data.model.PendingRevisit;
import com.pelvotix.eddmapspro.data.model.Review;
import com.pelvotix.eddmapspro.data.model.Site;
import com.pelvotix.eddmapspro.data.model.SiteMonitoringReport;
import com.pelvotix.eddmapspro.imageproject.ImageFormActivity;
import com.pelvotix.eddmapspro.imageproject.SiteFormActivity;
import com.pelvotix.eddmapspro.login.Account;
import com.pelvotix.eddmapspro.mapping.ContestFormActivity;
import com.pelvotix.eddmapspro.mapping.MappingFormActivity;
import com.pelvotix.eddmapspro.mapping.ReviewFormActivity;
import com.pelvotix.eddmapspro.oneform.SiteMonitoringActivity;
import com.pelvotix.eddmapspro.revisit.RevisitFormActivity;
import com.pelvotix.eddmapspro.util.AccountUtils;
import com.yahoo.squidb.data.TableModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** The upload queue from the drawer's screen to the stand-in server and back. */
@RunWith(RobolectricTestRunner.class)
public class UploadQueueTest {
    private StandInServer server;
    private Account account;
    private Data data;
    /**
     * Set by open(); stays null in a test that fails before opening, which tearDown must allow
     * for.
     */
    private ActivityController<UploadQueueActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        account = TestSupport.signIn();
        data = App.appComponent(TestSupport.app()).dao();
    }

    @After
    public void tearDown() {
        // Destroying the activity after each test stops its subscriptions and listeners from
        // reaching into the next test.
        if (controller != null) controller.pause().stop().destroy();
    }

    // ---- jobs ----

    @Test
    public void listsEveryKindNewestFirst() throws IOException {
        // Created dates run from t for the mapping down to t - 6000 for the site, so newest first
        // gives exactly the order asserted below.
        queueOneOfEach();
        open();

        List<String> types = new ArrayList<>();
        for (PendingItem item : adapter().getList()) types.add(item.getType());
        assertEquals(Arrays.asList("Mapping", "Revisit", "Review", "Contest Review", "Site Monitoring",
                "Project Images", "Photo Project"), types);
        // A mapping row shows the common name followed by the scientific name in parentheses.
        assertEquals("Kudzu (Pueraria montana)", ((TextView) row(0).findViewById(R.id.name)).getText().toString());
        assertEquals(View.GONE, controller.get().findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void tappingEachKindOpensItsForm() throws IOException {
        queueOneOfEach();
        // A monitoring location with the same site, project and form id as the queued report.
        data.getDb().persist(new MonitoringLocation().setSiteId(7101).setProjectId(601).setForms("[\"F-100\"]"));
        open();

        List<Class<?>> forms = Arrays.asList(MappingFormActivity.class, RevisitFormActivity.class, ReviewFormActivity.class,
                ContestFormActivity.class, SiteMonitoringActivity.class, ImageFormActivity.class, SiteFormActivity.class);
        // Row i lines up with forms.get(i) because the rows are in the newest-first order shown by
        // listsEveryKindNewestFirst.
        for (int i = 0; i < forms.size(); i++) {
            row(i).performClick();
            assertEquals(forms.get(i).getName(),
                    shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void uploadAllSendsEachKindToItsEndpoint() throws Exception {
        String uuid = queueOneOfEach();
        open();

        upload(R.id.action_upload_all);

        TestSupport.waitFor(() -> adapter().getItemCount() == 0);
        // Seven items reach eight endpoints: the mapping sends its record to mappings and its
        // photo to occurrenceImages, while the site and its image go to sites and siteImages.
        for (String kind : new String[]{"mappings", "occurrenceImages", "revisits", "reviews", "contests", "reports", "sites", "siteImages"}) {
            assertEquals(kind, 1, server.received(kind).size());
        }
        // The UUID field is how the mapping sent to the server is matched to the one created
        // locally.
        assertEquals(uuid, server.received("mappings").get(0).get("UUID"));
        assertTrue(data.getPendingItems().toBlocking().first().isEmpty());
        // The run ends with a dialog left showing on the screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void selectionUploadsOrIsDeleted() throws Exception {
        long now = System.currentTimeMillis();
        // The mapping is 1000 ms newer than the review, so it is row 0.
        data.getDb().persist(mapping(now));
        data.getDb().persist(new Review().setObjectId(7000102).setUserId(account.id).setCreatedDate(now - 1000));
        open();

        row(0).performLongClick();
        // The action mode is passed as null; the fragment starts the service from its current
        // selection, so upload(0) must skip the menu click.
        fragment().onActionItemClicked(null, new RoboMenuItem(R.id.action_upload));
        upload(0);
        TestSupport.waitFor(() -> adapter().getItemCount() == 1);
        assertEquals(1, server.received("mappings").size());
        // Only the selected mapping was sent; the review stays as the single remaining row.
        assertEquals("Review", adapter().getItem(0).getType());

        row(0).performLongClick();
        fragment().onActionItemClicked(null, new RoboMenuItem(R.id.action_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> adapter().getItemCount() == 0);
        assertTrue(data.getPendingItems().toBlocking().first().isEmpty());
        // The deleted review was removed locally without any request to the server.
        assertTrue(server.received("reviews").isEmpty());
    }

    @Test
    public void withNothingQueuedUploadSaysSo() {
        open();

        shadowOf(controller.get()).clickMenuItem(R.id.action_upload_all);

        TestSupport.waitFor(() -> app().getString(R.string.nothing_to_upload_msg).equals(ShadowToast.getTextOfLatestToast()));
        // An empty queue shows a toast and starts no service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
    }

    @Test
    public void refusedItemStaysQueuedWithTheErrorMessage() throws Exception {
        // This revisit has no created image or status set, and the run is expected to end with the
        // upload error toast and nothing recorded under revisits.
        data.getDb().persist(new PendingRevisit().setObjectId(999).setUserId(account.id).setVisitType("Treatment")
                .setUuid("refused").setCreatedDate(System.currentTimeMillis()));
        open();

        upload(R.id.action_upload_all);

        TestSupport.waitFor(() -> app().getString(R.string.upload_error_msg).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, adapter().getItemCount());
        // The failed item stays queued with its status put back to NO_ACTION.
        assertEquals(PendingItem.NO_ACTION, (int) data.getPendingItems().toBlocking().first().get(0).getStatus());
        assertTrue(server.received("revisits").isEmpty());
    }

    @Test
    public void expiredTokenIsRefreshedAndTheUploadGoesOn() throws Exception {
        data.getDb().persist(mapping(System.currentTimeMillis()));
        // Marks the signed-in tokens as expired, so the first upload request must go through a
        // token refresh.
        server.expireAccessTokens();
        open();

        upload(R.id.action_upload_all);

        TestSupport.waitFor(() -> adapter().getItemCount() == 0);
        assertEquals(1, server.received("mappings").size());
        assertEquals(1, server.received("occurrenceImages").size());
        Account refreshed = AccountUtils.getUser(app());
        // Both the access token and the refresh token stored for the account are replaced by the
        // refresh.
        assertNotEquals(account.token, refreshed.token);
        assertNotEquals(account.refreshToken, refreshed.refreshToken);
    }

    @Test
    public void bannerShowsConnectedWithSpeeds() {
        open();

        TextView down = controller.get().findViewById(R.id.network_down);
        TextView up = controller.get().findViewById(R.id.network_up);
        String unknown = app().getString(R.string.network_speed_unknown);
        // Both speed fields start as the unknown text and change only after a measurement, so the
        // wait covers the asynchronous test.
        TestSupport.waitFor(() -> !unknown.contentEquals(down.getText()) && !unknown.contentEquals(up.getText()));
        assertEquals(app().getString(R.string.internet_connected), this.<TextView>view(R.id.network_hint).getText().toString());
        // A connected network paints the banner with a green ColorDrawable.
        assertEquals(ContextCompat.getColor(app(), R.color.green), ((ColorDrawable) view(R.id.network_layout).getBackground()).getColor());
    }

    // ---- branches ----

    @Test
    public void bannerShowsNoInternetWhenOffline() {
        // A null active network is how the shadow ConnectivityManager reports no connection; it
        // must be set before open so the first banner state is offline.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open();

        assertEquals(app().getString(R.string.no_internet), this.<TextView>view(R.id.network_hint).getText().toString());
        assertEquals(ContextCompat.getColor(app(), R.color.red), ((ColorDrawable) view(R.id.network_layout).getBackground()).getColor());
    }

    @Test
    public void imageOfAnUnsentSiteEndsTheRunAndStaysQueued() throws Exception {
        // Flagged as uploaded but with server id 0, so its image has no server-side site to attach
        // to.
        Site site = Site.newInstance(account, 0).setSiteName("Never sent").setServerGeneratedId(0).setIsUploaded(true);
        data.getDb().persist(site);
        data.getDb().persist(Image.newInstance(account, site.getUuid()).setImageLabel("Orphan").setFilename(photo()));
        open();

        upload(R.id.action_upload_all);

        // The run stops with the error toast, the image stays listed, and nothing is recorded
        // under siteImages.
        TestSupport.waitFor(() -> app().getString(R.string.upload_error_msg).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, adapter().getItemCount());
        assertTrue(server.received("siteImages").isEmpty());
    }

    // ---- helpers ----

    private static Context app() {
        return TestSupport.app();
    }

    private void open() {
        // The controller is kept in the field so tearDown can destroy it.
        controller = Robolectric.buildActivity(UploadQueueActivity.class).setup();
        TestSupport.waitFor(() -> adapter() != null && adapter().getList() != null);
        // the list is loaded on resume; wait until the database read has been delivered
        int expected = data.getPendingItems().toBlocking().first().size();
        // Waiting for the database count avoids reading the adapter before the load delivered on
        // resume has reached it.
        TestSupport.waitFor(() -> adapter().getItemCount() == expected);
    }

    private UploadQueueFragment fragment() {
        // The queue fragment is hosted in the activity's container view.
        return (UploadQueueFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        // The unchecked cast lets each caller choose the view type it expects.
        return (T) controller.get().findViewById(id);
    }

    private UploadQueueAdapter adapter() {
        return (UploadQueueAdapter) this.<RecyclerView>view(R.id.recycler).getAdapter();
    }

    private View row(int position) {
        RecyclerView list = view(R.id.recycler);
        // Robolectric does no layout pass by itself; measuring and laying out at a fixed 1080 by
        // 4000 size makes the RecyclerView bind its view holders, without which
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks the menu item (0: the selection was already sent), then runs the started service. */
    private void upload(int menuItem) throws Exception {
        if (menuItem != 0) shadowOf(controller.get()).clickMenuItem(menuItem);
        // The activity starts UploadService asynchronously; the wait ensures there is a started
        // service for runStartedServices to run.
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        TestSupport.runStartedServices();
    }

    private String photo() throws IOException {
        // The same file name is reused, so each call overwrites the previous contents and returns
        // the same path.
        File file = new File(app().getCacheDir(), "leaf.jpg");
        Files.write(file.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9});
        return file.getPath();
    }

    private PendingMapping mapping(long createdDate) throws IOException {
        // Setting image1 is what makes an uploaded mapping also send a request to
        // occurrenceImages.
        return PendingMapping.newInstance(account).setSubId(3003).setSubjectCommonName("Kudzu")
                .setSubjectScientificName("Pueraria montana").setSubjectType("PLANT").setEradicationStatus(1)
                .setLatitude(35.601).setLongitude(-83.511).setAccuracy(5.0).setImage1(photo()).setCreatedDate(createdDate);
    }

    /** One pending item of each kind, newest first in the order the queue must show; returns the mapping's uuid. */
    private String queueOneOfEach() throws IOException {
        // Items are persisted in an order unlike their created dates, so a queue sorted by
        // insertion order would fail listsEveryKindNewestFirst.
        long t = System.currentTimeMillis();
        PendingMapping mapping = mapping(t);
        // The site is built first because the image below is tied to it through the site's uuid.
        Site site = Site.newInstance(account, 0).setSiteName("Creek plot").setLatitude(35.6).setLongitude(-83.5).setCreatedDate(t - 6000);
        List<TableModel> items = Arrays.asList(site,
                Image.newInstance(account, site.getUuid()).setImageLabel("North view").setFilename(photo()).setCreatedDate(t - 5000),
                new ContestReview().setObjectId(7000101).setUserId(account.id).setContestReason("Not kudzu").setCreatedDate(t - 3000),
                mapping,
                new SiteMonitoringReport().setUuid("smr-1").setUserId(account.id).setProjectId(601).setSiteId(7101)
                        .setFormid("F-100").setFormIndex(0).setSubId(4001).setCreatedDate(t - 4000),
                new PendingRevisit().setObjectId(7000101).setUserId(account.id).setVisitType("Monitoring").setUuid("rv-1")
                        .setRevisitDate("05/20/2024").setCreatedDate(t - 1000),
                new Review().setObjectId(7000102).setUserId(account.id).setCredibility("1").setCreatedDate(t - 2000));
        // persist returns false when a row is not written; asserting it stops the test at setup
        // instead of at a confusing count later.
        for (TableModel item : items) assertTrue(data.getDb().persist(item));
        return mapping.getUuid();
    }
}
