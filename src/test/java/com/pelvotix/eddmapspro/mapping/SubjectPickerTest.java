/*
 * Robolectric tests of the species picker against the test server's six subjects, covering listing
 * by priority, sorting by scientific and common name, word-start search, and returning the tapped
 * species as the activity result. openPicker is package-visible and static, and the mapping form
 * test uses it to run the picker from the intent the form started.
 */
package com.pelvotix.eddmapspro.mapping;

import static com.pelvotix.eddmapspro.TestSupport.find;
import static com.pelvotix.eddmapspro.TestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.TestSupport;
import com.pelvotix.eddmapspro.data.model.Subject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The species picker over the stand-in server's subjects. */
@RunWith(RobolectricTestRunner.class)
public class SubjectPickerTest {

    /**
     * The picker loads its subjects from the server, so the server is started and a user signed in
     * first.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.signIn();
    }

    /** Opens the picker and waits until the server's subjects are listed. */
    static SubjectPickerActivity openPicker(Intent intent) {
        // The intent may be null, as in the picker test; waiting for all six rows means later
        // checks see the full list.
        SubjectPickerActivity picker = Robolectric.buildActivity(SubjectPickerActivity.class, intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.recycler);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 6);
        return picker;
    }

    /**
     * Collects one text per row that rows() returns, read from the view with the given id.
     */
    private static List<String> names(RecyclerView list, int id) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) names.add(((TextView) row.findViewById(id)).getText().toString());
        return names;
    }

    @Test
    public void pickerListsSearchesSortsAndReturnsTheTappedSpecies() {
        SubjectPickerActivity picker = openPicker(null);
        RecyclerView list = picker.findViewById(R.id.recycler);
        // by priority first (1, 1, 1, 2, 2, 3)
        assertEquals("Hemlock woolly adelgid", names(list, R.id.common_name).get(5));

        shadowOf(picker).clickMenuItem(R.id.menu_sort_sn);
        // A new sort reaches the list after the click, so the test waits for the expected first
        // row.
        TestSupport.waitFor(() -> "Adelges tsugae".equals(names(list, R.id.scientific_name).get(0)));
        shadowOf(picker).clickMenuItem(R.id.menu_sort_cn);
        TestSupport.waitFor(() -> "Chestnut blight".equals(names(list, R.id.common_name).get(0)));
        assertEquals("Tree-of-heaven", names(list, R.id.common_name).get(5));

        find(picker.getWindow().getDecorView(), SearchView.class).setQuery("honey", false);
        TestSupport.waitFor(() -> names(list, R.id.common_name).equals(List.of("Japanese honeysuckle")));
        // the search matches word starts only
        find(picker.getWindow().getDecorView(), SearchView.class).setQuery("oney", false);
        // "oney" occurs inside "honeysuckle" but does not start a word, so nothing matches and the
        // empty view shows.
        TestSupport.waitFor(() -> picker.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        find(picker.getWindow().getDecorView(), SearchView.class).setQuery("pueraria", false);
        // Scientific names are searched too: "pueraria" finds Kudzu through Pueraria montana.
        TestSupport.waitFor(() -> names(list, R.id.common_name).equals(List.of("Kudzu")));

        rows(list).get(0).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The chosen species comes back as a parcelable Subject under EXTRA_RESULT, with its id
        // and type.
        Subject subject = shadowOf(picker).getResultIntent().getParcelableExtra(SubjectPickerActivity.EXTRA_RESULT);
        assertEquals(3003, (int) subject.getSubId());
        assertEquals("PLANT", subject.getSubjectType());
    }
}
