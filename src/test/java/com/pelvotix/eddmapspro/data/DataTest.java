package com.pelvotix.eddmapspro.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.pelvotix.eddmapspro.App;
import com.pelvotix.eddmapspro.TestSupport;
import com.pelvotix.eddmapspro.data.model.DataPackage;
import com.pelvotix.eddmapspro.data.model.PendingMapping;
import com.pelvotix.eddmapspro.data.model.ProjXSub;
import com.pelvotix.eddmapspro.data.model.Project;
import com.pelvotix.eddmapspro.login.Account;
import com.pelvotix.eddmapspro.upload.PendingItem;
import com.pelvotix.eddmapspro.util.AccountUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The data layer as the app reaches it: App's graph, Data and the database under it. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {
    private Data data;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        data = App.appComponent(TestSupport.app()).dao();
    }

    @Test
    public void appProcessBuildsItsGraph() {
        assertNotNull(data);
        assertSame(data, App.appComponent(TestSupport.app()).dao());
        assertSame(data.getDb(), App.appComponent(TestSupport.app()).db());
    }

    @Test
    public void savedPendingMappingIsQueued() {
        PendingMapping mapping = new PendingMapping().setSubId(3003).setNotes("by the trail");
        assertTrue(data.getDb().persist(mapping));

        List<PendingItem> items = data.getPendingItems().toBlocking().first();

        assertEquals(1, items.size());
        assertEquals("by the trail", ((PendingMapping) items.get(0)).getNotes());
    }

    @Test
    public void dataPackagesAreCachedKeepingLocalStateAndFallBackWhenOffline() throws Exception {
        TestSupport.signIn();
        data.getDb().persist(new DataPackage().setPackageId(101).setPackageName("old").setStatus(3));
        data.getDb().persist(new DataPackage().setPackageId(999).setPackageName("withdrawn"));

        List<DataPackage> packages = data.getDataPackages().toBlocking().first();

        assertEquals(2, packages.size());
        assertEquals(102, (int) packages.get(0).getPackageId());
        DataPackage kept = packages.get(1);
        assertEquals("Smoky Ridge invasive plants", kept.getPackageName());
        assertEquals(3, (int) kept.getStatus());

        TestSupport.server().stop();
        assertEquals(2, data.getDataPackages().toBlocking().first().size());
    }

    @Test
    public void emptyServerListRemovesEveryCachedPackage() throws Exception {
        Account other = new Account();
        other.id = 1002;
        AccountUtils.setUser(TestSupport.app(), other);
        data.getDb().persist(new DataPackage().setPackageId(101).setPackageName("old"));

        assertTrue(data.getDataPackages().toBlocking().first().isEmpty());
        assertTrue(data.getDataPackagesLocal().toBlocking().first().isEmpty());
    }

    @Test
    public void projectsOfASubjectComeBeforeUnlinkedOnes() {
        data.getDb().persist(new Project().setProjectId(1).setProjectName("B linked"));
        data.getDb().persist(new Project().setProjectId(2).setProjectName("A open"));
        data.getDb().persist(new Project().setProjectId(3).setProjectName("C other"));
        data.getDb().persist(new ProjXSub().setProjectId(1).setSubId(3003));
        data.getDb().persist(new ProjXSub().setProjectId(3).setSubId(4001));

        List<String> names = new ArrayList<>();
        for (Project project : data.getProjects(3003)) {
            names.add(project.getProjectName());
        }

        assertEquals(List.of("B linked", "A open"), names);
    }

    @Test
    public void modelTravelsThroughAParcel() {
        PendingMapping mapping = new PendingMapping().setSubId(3004).setLatitude(35.6);
        data.getDb().persist(mapping);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(mapping, 0);
        parcel.setDataPosition(0);

        PendingMapping copy = parcel.readParcelable(PendingMapping.class.getClassLoader());

        assertEquals(mapping.getId(), copy.getId());
        assertEquals(35.6, copy.getLatitude(), 0);
        assertEquals(3004, (int) copy.getSubId());
        parcel.recycle();
    }
}
