/*
 * Defines the app's local SQLite store through SquiDB's reactive database. For a new database it
 * supplies a fixed table list and a latitude/longitude index, and for a device holding an older
 * schema it supplies a chain of migrations. SquiDB calls getTables and getIndexes when the file is
 * first created, and calls onUpgrade when the stored version is below DB_VERSION. Every opened
 * connection also has foreign key enforcement switched on. A new table therefore has to be listed
 * in getTables and also created in a new migration step, with DB_VERSION raised to match.
 */
package com.pelvotix.eddmapspro.data.db;

import android.content.Context;

import com.pelvotix.eddmapspro.data.model.ContestReview;
import com.pelvotix.eddmapspro.data.model.CustomPackage;
import com.pelvotix.eddmapspro.data.model.DataPackage;
import com.pelvotix.eddmapspro.data.model.FormSchema;
import com.pelvotix.eddmapspro.data.model.Image;
import com.pelvotix.eddmapspro.data.model.KMLDb;
import com.pelvotix.eddmapspro.data.model.MBTiles;
import com.pelvotix.eddmapspro.data.model.MapPackage;
import com.pelvotix.eddmapspro.data.model.Mapping;
import com.pelvotix.eddmapspro.data.model.MonitoringLocation;
import com.pelvotix.eddmapspro.data.model.PendingMapping;
import com.pelvotix.eddmapspro.data.model.PendingRevisit;
import com.pelvotix.eddmapspro.data.model.ProjXSub;
import com.pelvotix.eddmapspro.data.model.Project;
import com.pelvotix.eddmapspro.data.model.Review;
import com.pelvotix.eddmapspro.data.model.Revisit;
import com.pelvotix.eddmapspro.data.model.Site;
import com.pelvotix.eddmapspro.data.model.SiteMonitoringReport;
import com.pelvotix.eddmapspro.data.model.StateList;
import com.pelvotix.eddmapspro.data.model.Subject;
import com.pelvotix.eddmapspro.data.model.VerifierRecord;
import com.yahoo.squidb.data.adapter.SQLiteDatabaseWrapper;
import com.yahoo.squidb.reactive.ReactiveSquidDatabase;
import com.yahoo.squidb.sql.Index;
import com.yahoo.squidb.sql.Table;

public class Db extends ReactiveSquidDatabase {

    private static final String TAG = Db.class.getSimpleName();

    private static final String DB_NAME = "eddmaps_pro.db";
    /**
     * Raising this number makes SquiDB call onUpgrade with the device's stored version as
     * oldVersion. A new migration case needs this value bumped past it.
     */
    private static final int DB_VERSION = 26;

    /**
     * A composite index named location_index over Mapping's latitude and longitude columns,
     * created together with the tables through getIndexes.
     */
    private static final Index INDEX_MAPPING_LOCATION = Mapping.TABLE.index("location_index",
            Mapping.LATITUDE, Mapping.LONGITUDE);

    private Context context;

    public Db(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected Table[] getTables() {
        // This list is used only for a new database. An existing one gains new tables solely
        // through the tryCreateTable calls in onUpgrade.
        return new Table[]{
                DataPackage.TABLE,
                MapPackage.TABLE,
                Mapping.TABLE,
                Revisit.TABLE,
                Subject.TABLE,
                PendingMapping.TABLE,
                PendingRevisit.TABLE,
                StateList.TABLE,
                Site.TABLE,
                Image.TABLE,
                KMLDb.TABLE,
                VerifierRecord.TABLE,
                Review.TABLE,
                ContestReview.TABLE,
                MBTiles.TABLE,
                MonitoringLocation.TABLE,
                SiteMonitoringReport.TABLE,
                FormSchema.TABLE,
                CustomPackage.TABLE,
                Project.TABLE,
                ProjXSub.TABLE
        };
    }

    @Override
    protected Index[] getIndexes() {
        return new Index[]{
                INDEX_MAPPING_LOCATION
        };
    }

    @Override
    protected boolean onUpgrade(SQLiteDatabaseWrapper db, int oldVersion, int newVersion) {
        // The cases have no break. Execution starts at the stored version and falls through every
        // later case, so all steps since that version run in order. For example, oldVersion 23
        // runs cases 23, 24 and 25, which add KMLDb LATITUDE, LONGITUDE and GO_TO and then
        // PendingRevisit SUB_ID. The boolean each try call returns is ignored, so the chain
        // continues whatever it reports.
        switch (oldVersion) {
            case 4:
                tryCreateTable(StateList.TABLE);
            case 5:
                tryAddColumn(PendingMapping.IS_PRIVATE);
            case 6:
                tryAddColumn(PendingMapping.ERADICATION_STATUS);
                tryAddColumn(Mapping.COORDINATEUNCERTAINTYINMETERS);
                tryAddColumn(Mapping.INFESTEDAREA);
                tryAddColumn(Mapping.INFESTEDAREAUNITS);
            case 7:
                tryAddColumn(PendingMapping.TREATMENT_COMMENTS);
                tryAddColumn(PendingRevisit.TREATMENT_COMMENTS);
                tryAddColumn(PendingRevisit.AMOUNT);
                tryAddColumn(PendingRevisit.AMOUNT_UNITS);
            case 8:
                tryAddColumn(DataPackage.MAPPING_COUNT);
                tryAddColumn(DataPackage.REVISIT_COUNT);
                tryAddColumn(Mapping.LAST_REVISIT_DATE);
                // StateList is dropped and recreated rather than altered, so any rows it held are
                // discarded and the table comes back with its current columns.
                tryDropTable(StateList.TABLE);
                tryCreateTable(StateList.TABLE);
            case 9:
                tryAddColumn(PendingRevisit.DENSITY);
            case 10:
                tryAddColumn(PendingMapping.UUID);
                tryAddColumn(PendingRevisit.UUID);
            case 11:
                tryCreateTable(Site.TABLE);
                tryCreateTable(Image.TABLE);
            case 12:
                tryAddColumn(PendingRevisit.LATITUDE);
                tryAddColumn(PendingRevisit.LONGITUDE);
                tryAddColumn(PendingRevisit.WKT);
            case 13:
                tryAddColumn(DataPackage.MAPPING_COUNT_YEAR);
                tryAddColumn(DataPackage.REVISIT_COUNT_YEAR);
            case 14:
                // Site is created in case 11, so a device starting at 11 or lower creates the
                // table first and then reaches these column additions and SYNC_DATE in case 19.
                tryAddColumn(Site.SITE_GROUP);
                tryAddColumn(Site.PARENT_ID);
            case 15:
                tryCreateTable(KMLDb.TABLE);
            case 16:
                tryAddColumn(Mapping.REVIEWSTATUS);
                tryCreateTable(VerifierRecord.TABLE);
                tryCreateTable(Review.TABLE);
            case 17:
                tryCreateTable(ContestReview.TABLE);
                tryAddColumn(Review.SUB_ID);
                tryAddColumn(Review.SUBJECT_COMMON_NAME);
                tryAddColumn(Review.SUBJECT_SCIENTIFIC_NAME);
            case 18:
                tryCreateTable(MBTiles.TABLE);
            case 19:
                tryAddColumn(Site.SYNC_DATE);
            case 20:
                tryCreateTable(MonitoringLocation.TABLE);
                tryCreateTable(SiteMonitoringReport.TABLE);
                tryCreateTable(FormSchema.TABLE);
                tryAddColumn(Subject.PRIORITY);
                tryCreateTable(CustomPackage.TABLE);
            case 21:
                tryAddColumn(PendingMapping.STATIC_CREATED_DATE);
                tryAddColumn(PendingRevisit.STATIC_CREATED_DATE);
            case 22:
                tryAddColumn(Subject.HOSTS);
                tryAddColumn(PendingMapping.HOSTS);
                tryAddColumn(PendingMapping.HOST_ID);
                tryAddColumn(PendingMapping.HOST_PHENOLOGY);
                tryAddColumn(PendingMapping.PROJECT_ID);
                tryAddColumn(PendingMapping.PROJECT_NAME);
                tryCreateTable(Project.TABLE);
                tryCreateTable(ProjXSub.TABLE);
            case 23:
                tryAddColumn(KMLDb.LATITUDE);
                tryAddColumn(KMLDb.LONGITUDE);
            case 24:
                tryAddColumn(KMLDb.GO_TO);
            case 25:
                // This is the newest step and brings version 25 up to 26, which matches
                // DB_VERSION. A later version goes after it as another case without a break.
                tryAddColumn(PendingRevisit.SUB_ID);
        }

        // Returning true tells SquiDB the migration succeeded.
        return true;
    }

    @Override
    protected void onOpen(SQLiteDatabaseWrapper db) {
        super.onOpen(db);

        // Enable Foreign Key support
        db.execSQL("PRAGMA foreign_keys=ON");
    }

    @Override
    public String getName() {
        // File name of the database. Changing it leads to a new, empty file instead of migrating
        // the old one.
        return DB_NAME;
    }

    @Override
    protected int getVersion() {
        return DB_VERSION;
    }
}
