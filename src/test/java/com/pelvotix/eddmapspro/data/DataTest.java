/*
 * Tests of Data as the app gets it from App.appComponent(...).dao(): the data package list merged
 * from the server into local rows, and project lookup by subject. setUp only resets the server, so
 * each test picks its own user, or none when it works on the database alone.
 */
package com.pelvotix.eddmapspro.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvotix.eddmapspro.App;
import com.pelvotix.eddmapspro.TestSupport;
import com.pelvotix.eddmapspro.data.model.DataPackage;
import com.pelvotix.eddmapspro.data.model.ProjXSub;
import com.pelvotix.eddmapspro.data.model.Project;
import com.pelvotix.eddmapspro.login.Account;
import com.pelvotix.eddmapspro.util.AccountUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The data layer as the app reaches it: Data's cached lists and the database under it. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {
    private Data data;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        data = App.appComponent(TestSupport.app()).dao();
    }

    @Test
    public void dataPackagesAreCachedKeepingLocalState() throws Exception {
        TestSupport.signIn();
        // Local rows 101 (status 3) and 999 exist before the fetch; the result has two packages
        // with 102 first, 999 is gone, and the second keeps status 3, set only on row 101, under
        // the server's name.
        data.getDb().persist(new DataPackage().setPackageId(101).setPackageName("old").setStatus(3));
        data.getDb().persist(new DataPackage().setPackageId(999).setPackageName("withdrawn"));

        // toBlocking().first() holds the test thread until the observable emits its first list.
        List<DataPackage> packages = data.getDataPackages().toBlocking().first();

        assertEquals(2, packages.size());
        assertEquals(102, (int) packages.get(0).getPackageId());
        DataPackage kept = packages.get(1);
        assertEquals("Smoky Ridge invasive plants", kept.getPackageName());
        assertEquals(3, (int) kept.getStatus());
    }

    @Test
    public void emptyServerListRemovesEveryCachedPackage() throws Exception {
        Account other = new Account();
        other.id = 1002;
        AccountUtils.setUser(TestSupport.app(), other);
        data.getDb().persist(new DataPackage().setPackageId(101).setPackageName("old"));

        // Both the fetched list and the local query are empty, so the stored row 101 is deleted
        // and not just left out.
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

        // Project 1 links to subject 3003, project 3 only to 4001, and project 2 to none; the
        // linked project comes first although "A open" sorts before it, and project 3 is left out.
        assertEquals(List.of("B linked", "A open"), names);
    }
}
