/*
 * Robolectric tests that open the mapping detail screen for records loaded in setUp and check its
 * text, photo strip and map shape, and which activity each button, menu item, photo or list row
 * starts. Each test builds an activity with open, which idles the main looper so work posted
 * during setup has run before any assertion. It then reads each started intent with next and,
 * where the flow goes on, opens that intent in turn. The static helpers open, next and text are
 * package-visible, and RecordTest reuses open and next.
 */
package com.pelvotix.eddmapspro.view;

import static com.pelvotix.eddmapspro.TestSupport.chooseItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.pelvotix.eddmapspro.App;
import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.TestSupport;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.data.model.Mapping;
import com.pelvotix.eddmapspro.data.model.PendingRevisit;
import com.pelvotix.eddmapspro.images.PhotoViewActivity;
import com.pelvotix.eddmapspro.map.ClusterItemsActivity;
import com.pelvotix.eddmapspro.mapping.MappingViewActivity;
import com.pelvotix.eddmapspro.revisit.RevisitFormActivity;
import com.pelvotix.eddmapspro.revisit.RevisitViewActivity;
import com.pelvotix.eddmapspro.revisit.RevisitsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Viewing a mapping imported from data package 101 of the stand-in server, and what it opens. */
@RunWith(RobolectricTestRunner.class)
public class MappingViewTest {
    /**
     * DAO from the app component, used to look mappings up by object id. It is set again before
     * each test.
     */
    private Data data;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts signed in, with package 101 imported, and
        // looks records up through data.
        TestSupport.server();
        TestSupport.signIn();
        TestSupport.importDataPackage(101);
        data = App.appComponent(TestSupport.app()).dao();
    }

    /**
     * setup() runs the activity through create, start and resume with the given intent. Idling the
     * main looper afterwards lets work posted during setup finish before the caller inspects
     * views.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Takes the next intent the activity started from its shadow and asserts that it targets
     * expected by class name. It fails if nothing was started. Each call consumes one intent, so
     * calls must follow the order in which clicks started activities.
     */
    static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * A missing id gives a NullPointerException and a view that is not a TextView gives a
     * ClassCastException; either fails the test.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Looks the mapping up in the DAO and opens it with the two-argument newIntent, unlike the
     * preview test, which passes a third argument.
     */
    private MappingViewActivity openMapping(int objectId) {
        return open(MappingViewActivity.class, MappingViewActivity.newIntent(TestSupport.app(), data.getMappingByObjectId(objectId)));
    }

    @Test
    public void showsFieldsPhotosAndShape() {
        MappingViewActivity screen = openMapping(7000101);

        assertEquals("#7000101", text(screen, R.id.object_id));
        assertEquals("Kudzu", text(screen, R.id.common_name));
        assertEquals("05/14/2024", text(screen, R.id.observation_date));
        assertEquals("09/12/2024", text(screen, R.id.revisit_date));
        assertEquals("Positive", text(screen, R.id.stat));
        assertEquals("0.5 Acres", text(screen, R.id.area));
        assertEquals("5 m", text(screen, R.id.coordinate));
        assertEquals("Unreviewed", text(screen, R.id.reviewstatus));
        // This record has two photos, so the strip has two child views.
        assertEquals(2, ((LinearLayout) screen.findViewById(R.id.photos_container)).getChildCount());
        // A one-element array lets the lambda store the map, because a lambda can only capture
        // effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.container)
                .getChildFragmentManager().findFragmentById(R.id.map_container)).getMapAsync(m -> map[0] = m);
        // getMapAsync delivers the map through the main looper, so idling here makes map[0]
        // non-null before it is used.
        shadowOf(Looper.getMainLooper()).idle();
        // The record's shape is drawn as one polygon, with no point marker.
        assertEquals(1, map[0].getPolygons().size());
        assertTrue(map[0].getMarkers().isEmpty());
    }

    @Test
    public void buttonsOpenRevisitFormWebPageDirectionsAndRevisits() {
        MappingViewActivity screen = openMapping(7000101);

        // Each click starts one activity, and next and getNextStartedActivity read them back in
        // the same order.
        screen.findViewById(R.id.add_button).performClick();
        PendingRevisit revisit = next(screen, RevisitFormActivity.class).getParcelableExtra("revisit");
        assertEquals(7000101, (int) revisit.getObjectId());
        // The web button opens a page whose URL ends in the record's object id.
        screen.findViewById(R.id.eddmaps).performClick();
        assertEquals("https://www.eddmaps.org/distribution/point.cfm?id=7000101",
                shadowOf(screen).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.google_map).performClick();
        Intent directions = shadowOf(screen).getNextStartedActivity();
        // The directions query is the record's latitude and longitude, and the intent is pinned to
        // the Google Maps app package.
        assertEquals("http://maps.google.com/maps?q=35.6021,-83.5112", directions.getDataString());
        assertEquals("com.google.android.apps.maps", directions.getPackage());
        // clickMenuItem returns true only when the options menu handled the item.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_view_revisits));
        next(screen, RevisitsActivity.class);
        // Own record, not reviewed: neither review nor contest.
        assertEquals(View.GONE, screen.findViewById(R.id.review_btn).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.contest_btn).getVisibility());
    }

    @Test
    public void previewModeHidesAddButton() {
        // Passing true as the third newIntent argument opens preview mode, where both the add
        // button and the revisit date are hidden.
        MappingViewActivity screen = open(MappingViewActivity.class,
                MappingViewActivity.newIntent(TestSupport.app(), data.getMappingByObjectId(7000103), true));

        assertEquals(View.GONE, screen.findViewById(R.id.add_button).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.revisit_date).getVisibility());
    }

    @Test
    public void revisitsListOpensARevisit() {
        RevisitsActivity list = open(RevisitsActivity.class, RevisitsActivity.newIntent(TestSupport.app(), data.getMappingByObjectId(7000101)));
        RecyclerView recycler = list.findViewById(R.id.recycler);
        // Mapping 7000101 has two revisits. Position 1 is the second row, and its revisit's fields
        // are checked below.
        assertEquals(2, recycler.getAdapter().getItemCount());

        recycler.findViewHolderForAdapterPosition(1).itemView.performClick();

        // The intent the row started is opened as a real activity so the revisit's fields can be
        // read.
        RevisitViewActivity revisit = open(RevisitViewActivity.class, next(list, RevisitViewActivity.class));
        assertEquals("#7100002", text(revisit, R.id.object_id));
        assertEquals("Treatment", text(revisit, R.id.visit_type));
        assertEquals("Foliar spray applied", text(revisit, R.id.notes));
    }

    @Test
    public void revisitsListOfAMappingWithoutRevisitsShowsEmpty() {
        RevisitsActivity list = open(RevisitsActivity.class, RevisitsActivity.newIntent(TestSupport.app(), data.getMappingByObjectId(7000103)));

        // Mapping 7000103 has no revisits, so the empty-state view is shown.
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void photoOpensFullScreen() {
        MappingViewActivity screen = openMapping(7000101);

        ((LinearLayout) screen.findViewById(R.id.photos_container)).getChildAt(1).performClick();

        // Child 1 is the second photo, so the intent carries the second image's URI.
        Intent intent = next(screen, PhotoViewActivity.class);
        assertEquals("https://www.invasive-mapping.example/images/obs-7000101-2.jpg", intent.getParcelableExtra("uri").toString());
        PhotoViewActivity photo = open(PhotoViewActivity.class, intent);
        ImageView image = photo.findViewById(R.id.image);
        // The image loads asynchronously, so the test waits through TestSupport.waitFor until a
        // drawable is set.
        TestSupport.waitFor(() -> image.getDrawable() != null);
    }

    @Test
    public void clusterRowsOpenTheMappingOrARevisit() {
        List<Mapping> mappings = List.of(data.getMappingByObjectId(7000101), data.getMappingByObjectId(7000102));
        ClusterItemsActivity cluster = open(ClusterItemsActivity.class, ClusterItemsActivity.newIntent(TestSupport.app(), mappings));
        RecyclerView recycler = cluster.findViewById(R.id.recycler);
        // Rows follow list order, so position 1 shows the second mapping as "#id - common name".
        assertEquals("#7000102 - Japanese honeysuckle",
                ((TextView) recycler.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.object_id)).getText().toString());

        // A row click offers a choice: item 0 opens the mapping view and item 1 opens the revisit
        // form, as the following steps check.
        recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        chooseItem(0);
        Intent view = next(cluster, MappingViewActivity.class);
        assertEquals(7000102, (int) ((Mapping) view.getParcelableExtra("mapping")).getObjectId());

        // Row 0 with item 1 starts a revisit form for the first mapping.
        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        chooseItem(1);
        next(cluster, RevisitFormActivity.class);
    }
}
