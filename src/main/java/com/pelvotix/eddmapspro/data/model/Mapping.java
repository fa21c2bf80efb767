/*
 * Maps one row of the SQLite table "mappings" to a SquiDB model. Each column is a static Property
 * bound to TABLE, and typed getters and setters read and write the row's values through the
 * inherited get and set. Static setup runs in textual order: PROPERTIES and TABLE are created
 * first, then the properties are built against TABLE. One static block registers the id column and
 * fills PROPERTIES, and a later block fills the shared defaultValues. Instances are built empty,
 * from a cursor or from ContentValues, and travel as Parcelables through CREATOR. getImages hands
 * the five image columns to MappingSpec for filtering.
 */
package com.pelvotix.eddmapspro.data.model;

import android.content.ContentValues;
import android.os.Parcelable;

import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Property.DoubleProperty;
import com.yahoo.squidb.sql.Property.IntegerProperty;
import com.yahoo.squidb.sql.Property.LongProperty;
import com.yahoo.squidb.sql.Property.StringProperty;
import com.yahoo.squidb.sql.Table;

/**
 * This class comes from a model specification.
 *
 */
@SuppressWarnings("all")
public class Mapping extends TableModel {

    // property holder
    public static final Property<?>[] PROPERTIES = new Property<?>[38];

    // table definition
    public static final Table TABLE = new Table(Mapping.class, PROPERTIES, "mappings", null);

    // property list
    public static final LongProperty ID = new LongProperty(TABLE, "_id", "PRIMARY KEY AUTOINCREMENT");
    /**
     * Every column except _id and reviewstatus carries "DEFAULT NULL" as its column constraint, so
     * a row inserted without that column stores NULL; _id, declared just above, is the
     * auto-incrementing primary key.
     */
    public static final IntegerProperty PACKAGE_ID = new IntegerProperty(TABLE, "packageId", "DEFAULT NULL");
    public static final IntegerProperty OBJECT_ID = new IntegerProperty(TABLE, "objectId", "DEFAULT NULL");
    public static final StringProperty OBSERVATION_DATE = new StringProperty(TABLE, "observationDate", "DEFAULT NULL");
    public static final IntegerProperty SUB_ID = new IntegerProperty(TABLE, "subId", "DEFAULT NULL");
    public static final StringProperty SUBJECT_COMMON_NAME = new StringProperty(TABLE, "subjectCommonName", "DEFAULT NULL");
    public static final StringProperty SUBJECT_SCIENTIFIC_NAME = new StringProperty(TABLE, "subjectScientificName", "DEFAULT NULL");
    public static final StringProperty SUBJECT_TYPE = new StringProperty(TABLE, "subjectType", "DEFAULT NULL");
    public static final IntegerProperty USER_ID = new IntegerProperty(TABLE, "userId", "DEFAULT NULL");
    public static final StringProperty REPORTER = new StringProperty(TABLE, "reporter", "DEFAULT NULL");
    public static final StringProperty IMAGE_1 = new StringProperty(TABLE, "image1", "DEFAULT NULL");
    public static final StringProperty IMAGE_2 = new StringProperty(TABLE, "image2", "DEFAULT NULL");
    public static final StringProperty IMAGE_3 = new StringProperty(TABLE, "image3", "DEFAULT NULL");
    public static final StringProperty IMAGE_4 = new StringProperty(TABLE, "image4", "DEFAULT NULL");
    public static final StringProperty IMAGE_5 = new StringProperty(TABLE, "image5", "DEFAULT NULL");
    public static final StringProperty TIME_SPENT = new StringProperty(TABLE, "timeSpent", "DEFAULT NULL");
    public static final StringProperty HABITAT = new StringProperty(TABLE, "habitat", "DEFAULT NULL");
    public static final StringProperty AMOUNT = new StringProperty(TABLE, "amount", "DEFAULT NULL");
    public static final StringProperty AMOUNT_UNITS = new StringProperty(TABLE, "amountUnits", "DEFAULT NULL");
    public static final StringProperty DENSITY = new StringProperty(TABLE, "density", "DEFAULT NULL");
    public static final StringProperty AMOUNT_QTY = new StringProperty(TABLE, "amountQty", "DEFAULT NULL");
    public static final StringProperty LIFE_STATUS = new StringProperty(TABLE, "lifeStatus", "DEFAULT NULL");
    public static final StringProperty HOST_NAME = new StringProperty(TABLE, "hostName", "DEFAULT NULL");
    public static final StringProperty HOST_DAMAGE = new StringProperty(TABLE, "hostDamage", "DEFAULT NULL");
    public static final StringProperty TX_ABUNDANCE = new StringProperty(TABLE, "txAbundance", "DEFAULT NULL");
    public static final StringProperty PATCH_TYPE = new StringProperty(TABLE, "patchType", "DEFAULT NULL");
    public static final StringProperty NOTES = new StringProperty(TABLE, "notes", "DEFAULT NULL");
    /**
     * Latitude and longitude are separate nullable Double columns, so a row can hold one
     * coordinate without the other.
     */
    public static final DoubleProperty LATITUDE = new DoubleProperty(TABLE, "latitude", "DEFAULT NULL");
    public static final DoubleProperty LONGITUDE = new DoubleProperty(TABLE, "longitude", "DEFAULT NULL");
    public static final StringProperty SHAPE = new StringProperty(TABLE, "shape", "DEFAULT NULL");
    public static final StringProperty GEOG_TYPE = new StringProperty(TABLE, "geogType", "DEFAULT NULL");
    public static final IntegerProperty ERADICATIONSTATUS = new IntegerProperty(TABLE, "eradicationstatus", "DEFAULT NULL");
    /**
     * Unlike the string-typed date columns around it, timestamp is a 64-bit integer column.
     */
    public static final LongProperty TIMESTAMP = new LongProperty(TABLE, "timestamp", "DEFAULT NULL");
    public static final StringProperty LAST_REVISIT_DATE = new StringProperty(TABLE, "lastRevisitDate", "DEFAULT NULL");
    public static final StringProperty INFESTEDAREAUNITS = new StringProperty(TABLE, "infestedareaunits", "DEFAULT NULL");
    public static final StringProperty INFESTEDAREA = new StringProperty(TABLE, "infestedarea", "DEFAULT NULL");
    public static final StringProperty COORDINATEUNCERTAINTYINMETERS = new StringProperty(TABLE, "coordinateuncertaintyinmeters", "DEFAULT NULL");
    /**
     * reviewstatus is the only column whose schema default is 0 rather than NULL; the static block
     * further down puts the same 0 in defaultValues, so the model's defaults match the schema.
     */
    public static final IntegerProperty REVIEWSTATUS = new IntegerProperty(TABLE, "reviewstatus", "DEFAULT 0");

    static {

        // Registers ID as the table's id column, the same property getIdProperty returns, so
        // table-level and instance-level code agree on _id.
        TABLE.setIdProperty(ID);

        // Fills PROPERTIES in column order. This has to happen here, after every property field
        // above is initialized, because static initializers run top to bottom and an earlier fill
        // would store nulls. The array was created with size 38, so adding a column means raising
        // that size as well as appending an index; an index of 38 would throw
        // ArrayIndexOutOfBoundsException during class initialization.
        PROPERTIES[0] = ID;
        PROPERTIES[1] = PACKAGE_ID;
        PROPERTIES[2] = OBJECT_ID;
        PROPERTIES[3] = OBSERVATION_DATE;
        PROPERTIES[4] = SUB_ID;
        PROPERTIES[5] = SUBJECT_COMMON_NAME;
        PROPERTIES[6] = SUBJECT_SCIENTIFIC_NAME;
        PROPERTIES[7] = SUBJECT_TYPE;
        PROPERTIES[8] = USER_ID;
        PROPERTIES[9] = REPORTER;
        PROPERTIES[10] = IMAGE_1;
        PROPERTIES[11] = IMAGE_2;
        PROPERTIES[12] = IMAGE_3;
        PROPERTIES[13] = IMAGE_4;
        PROPERTIES[14] = IMAGE_5;
        PROPERTIES[15] = TIME_SPENT;
        PROPERTIES[16] = HABITAT;
        PROPERTIES[17] = AMOUNT;
        PROPERTIES[18] = AMOUNT_UNITS;
        PROPERTIES[19] = DENSITY;
        PROPERTIES[20] = AMOUNT_QTY;
        PROPERTIES[21] = LIFE_STATUS;
        PROPERTIES[22] = HOST_NAME;
        PROPERTIES[23] = HOST_DAMAGE;
        PROPERTIES[24] = TX_ABUNDANCE;
        PROPERTIES[25] = PATCH_TYPE;
        PROPERTIES[26] = NOTES;
        PROPERTIES[27] = LATITUDE;
        PROPERTIES[28] = LONGITUDE;
        PROPERTIES[29] = SHAPE;
        PROPERTIES[30] = GEOG_TYPE;
        PROPERTIES[31] = ERADICATIONSTATUS;
        PROPERTIES[32] = TIMESTAMP;
        PROPERTIES[33] = LAST_REVISIT_DATE;
        PROPERTIES[34] = INFESTEDAREAUNITS;
        PROPERTIES[35] = INFESTEDAREA;
        PROPERTIES[36] = COORDINATEUNCERTAINTYINMETERS;
        PROPERTIES[37] = REVIEWSTATUS;

    }

    /**
     * Returns the static ID, so every instance reports _id as its id column.
     */
    @Override
    public LongProperty getIdProperty() {
        return ID;
    }

    /** Default values for this table's columns */
    protected static final ContentValues defaultValues = new ContentValues();

    /**
     * Returns the one shared static ContentValues rather than a per-instance object, so every
     * Mapping sees the same defaults; changing the returned object would change them for all
     * instances.
     */
    @Override
    public ContentValues getDefaultValues() {
        return defaultValues;
    }

    /**
     * Creates a model with no column values read or set; the other constructors start here through
     * this().
     */
    public Mapping() {
        super();
    }

    /** Constructor reading the properties from a cursor */
    public Mapping(SquidCursor<Mapping> cursor) {
        // Runs the no-arg constructor first so inherited state exists before
        // readPropertiesFromCursor copies the cursor's current row into the model; the cursor must
        // already sit on the row to read.
        this();
        readPropertiesFromCursor(cursor);
    }

    /** Constructor for a ContentValues instance.*/
    public Mapping(ContentValues values) {
        // Reads all 38 columns by passing the full PROPERTIES array to the varargs constructor;
        // call that constructor directly when values holds only some columns.
        this(values, PROPERTIES);
    }

    /** Constructor for a ContentValues instance.*/
    public Mapping(ContentValues values, Property<?>... presentProperties) {
        // Only the properties named in presentProperties are read from values, so the caller
        // chooses which columns this model receives.
        this();
        readPropertiesFromContentValues(values, presentProperties);
    }

    static {

        // Every column except _id gets a default here, and all of them except reviewstatus default
        // to SQL NULL, mirroring their "DEFAULT NULL" constraints. This block must stay below the
        // defaultValues declaration, because a static block that reads that field by name before
        // its declaration does not compile.
        defaultValues.putNull(PACKAGE_ID.getName());

        defaultValues.putNull(OBJECT_ID.getName());

        defaultValues.putNull(OBSERVATION_DATE.getName());

        defaultValues.putNull(SUB_ID.getName());

        defaultValues.putNull(SUBJECT_COMMON_NAME.getName());

        defaultValues.putNull(SUBJECT_SCIENTIFIC_NAME.getName());

        defaultValues.putNull(SUBJECT_TYPE.getName());

        defaultValues.putNull(USER_ID.getName());

        defaultValues.putNull(REPORTER.getName());

        defaultValues.putNull(IMAGE_1.getName());

        defaultValues.putNull(IMAGE_2.getName());

        defaultValues.putNull(IMAGE_3.getName());

        defaultValues.putNull(IMAGE_4.getName());

        defaultValues.putNull(IMAGE_5.getName());

        defaultValues.putNull(TIME_SPENT.getName());

        defaultValues.putNull(HABITAT.getName());

        defaultValues.putNull(AMOUNT.getName());

        defaultValues.putNull(AMOUNT_UNITS.getName());

        defaultValues.putNull(DENSITY.getName());

        defaultValues.putNull(AMOUNT_QTY.getName());

        defaultValues.putNull(LIFE_STATUS.getName());

        defaultValues.putNull(HOST_NAME.getName());

        defaultValues.putNull(HOST_DAMAGE.getName());

        defaultValues.putNull(TX_ABUNDANCE.getName());

        defaultValues.putNull(PATCH_TYPE.getName());

        defaultValues.putNull(NOTES.getName());

        defaultValues.putNull(LATITUDE.getName());

        defaultValues.putNull(LONGITUDE.getName());

        defaultValues.putNull(SHAPE.getName());

        defaultValues.putNull(GEOG_TYPE.getName());

        defaultValues.putNull(ERADICATIONSTATUS.getName());

        defaultValues.putNull(TIMESTAMP.getName());

        defaultValues.putNull(LAST_REVISIT_DATE.getName());

        defaultValues.putNull(INFESTEDAREAUNITS.getName());

        defaultValues.putNull(INFESTEDAREA.getName());

        defaultValues.putNull(COORDINATEUNCERTAINTYINMETERS.getName());

        // put with the int literal 0 stores an Integer, the same type getReviewstatus returns, in
        // line with the column's DEFAULT 0.
        defaultValues.put(REVIEWSTATUS.getName(), 0);
    }

    @Override
    public Mapping clone() {
        // The cast narrows the inherited clone's wider return type, so callers get a Mapping back
        // without casting.
        return (Mapping) super.clone();
    }

    // getters and setters

    public Integer getPackageId() {
        // Like every getter here, returns a boxed value that can be null because the column
        // defaults to NULL; unboxing it into an int without a null check throws
        // NullPointerException.
        return get(PACKAGE_ID);
    }

    /**
     * Like every setter here, records the value through the inherited set and returns this, so
     * calls chain, e.g. new Mapping().setPackageId(3).setNotes("x").
     */
    public Mapping setPackageId(Integer packageId) {
        set(PACKAGE_ID, packageId);
        return this;
    }

    public Integer getObjectId() {
        return get(OBJECT_ID);
    }

    public Mapping setObjectId(Integer objectId) {
        set(OBJECT_ID, objectId);
        return this;
    }

    public String getObservationDate() {
        return get(OBSERVATION_DATE);
    }

    public Mapping setObservationDate(String observationDate) {
        set(OBSERVATION_DATE, observationDate);
        return this;
    }

    public Integer getSubId() {
        return get(SUB_ID);
    }

    public Mapping setSubId(Integer subId) {
        set(SUB_ID, subId);
        return this;
    }

    public String getSubjectCommonName() {
        return get(SUBJECT_COMMON_NAME);
    }

    public Mapping setSubjectCommonName(String subjectCommonName) {
        set(SUBJECT_COMMON_NAME, subjectCommonName);
        return this;
    }

    public String getSubjectScientificName() {
        return get(SUBJECT_SCIENTIFIC_NAME);
    }

    public Mapping setSubjectScientificName(String subjectScientificName) {
        set(SUBJECT_SCIENTIFIC_NAME, subjectScientificName);
        return this;
    }

    public String getSubjectType() {
        return get(SUBJECT_TYPE);
    }

    public Mapping setSubjectType(String subjectType) {
        set(SUBJECT_TYPE, subjectType);
        return this;
    }

    public Integer getUserId() {
        return get(USER_ID);
    }

    public Mapping setUserId(Integer userId) {
        set(USER_ID, userId);
        return this;
    }

    public String getReporter() {
        return get(REPORTER);
    }

    public Mapping setReporter(String reporter) {
        set(REPORTER, reporter);
        return this;
    }

    /**
     * The five image columns are independent; getImages skips any that are null or empty, so gaps
     * such as an empty image2 between filled columns are allowed.
     */
    public String getImage1() {
        return get(IMAGE_1);
    }

    public Mapping setImage1(String image1) {
        set(IMAGE_1, image1);
        return this;
    }

    public String getImage2() {
        return get(IMAGE_2);
    }

    public Mapping setImage2(String image2) {
        set(IMAGE_2, image2);
        return this;
    }

    public String getImage3() {
        return get(IMAGE_3);
    }

    public Mapping setImage3(String image3) {
        set(IMAGE_3, image3);
        return this;
    }

    public String getImage4() {
        return get(IMAGE_4);
    }

    public Mapping setImage4(String image4) {
        set(IMAGE_4, image4);
        return this;
    }

    public String getImage5() {
        return get(IMAGE_5);
    }

    public Mapping setImage5(String image5) {
        set(IMAGE_5, image5);
        return this;
    }

    public String getTimeSpent() {
        return get(TIME_SPENT);
    }

    public Mapping setTimeSpent(String timeSpent) {
        set(TIME_SPENT, timeSpent);
        return this;
    }

    public String getHabitat() {
        return get(HABITAT);
    }

    public Mapping setHabitat(String habitat) {
        set(HABITAT, habitat);
        return this;
    }

    public String getAmount() {
        return get(AMOUNT);
    }

    public Mapping setAmount(String amount) {
        set(AMOUNT, amount);
        return this;
    }

    public String getAmountUnits() {
        return get(AMOUNT_UNITS);
    }

    public Mapping setAmountUnits(String amountUnits) {
        set(AMOUNT_UNITS, amountUnits);
        return this;
    }

    public String getDensity() {
        return get(DENSITY);
    }

    public Mapping setDensity(String density) {
        set(DENSITY, density);
        return this;
    }

    public String getAmountQty() {
        return get(AMOUNT_QTY);
    }

    public Mapping setAmountQty(String amountQty) {
        set(AMOUNT_QTY, amountQty);
        return this;
    }

    public String getLifeStatus() {
        return get(LIFE_STATUS);
    }

    public Mapping setLifeStatus(String lifeStatus) {
        set(LIFE_STATUS, lifeStatus);
        return this;
    }

    public String getHostName() {
        return get(HOST_NAME);
    }

    public Mapping setHostName(String hostName) {
        set(HOST_NAME, hostName);
        return this;
    }

    public String getHostDamage() {
        return get(HOST_DAMAGE);
    }

    public Mapping setHostDamage(String hostDamage) {
        set(HOST_DAMAGE, hostDamage);
        return this;
    }

    public String getTxAbundance() {
        return get(TX_ABUNDANCE);
    }

    public Mapping setTxAbundance(String txAbundance) {
        set(TX_ABUNDANCE, txAbundance);
        return this;
    }

    public String getPatchType() {
        return get(PATCH_TYPE);
    }

    public Mapping setPatchType(String patchType) {
        set(PATCH_TYPE, patchType);
        return this;
    }

    public String getNotes() {
        return get(NOTES);
    }

    public Mapping setNotes(String notes) {
        set(NOTES, notes);
        return this;
    }

    public Double getLatitude() {
        return get(LATITUDE);
    }

    public Mapping setLatitude(Double latitude) {
        set(LATITUDE, latitude);
        return this;
    }

    public Double getLongitude() {
        return get(LONGITUDE);
    }

    public Mapping setLongitude(Double longitude) {
        set(LONGITUDE, longitude);
        return this;
    }

    public String getShape() {
        return get(SHAPE);
    }

    public Mapping setShape(String shape) {
        set(SHAPE, shape);
        return this;
    }

    public String getGeogType() {
        return get(GEOG_TYPE);
    }

    public Mapping setGeogType(String geogType) {
        set(GEOG_TYPE, geogType);
        return this;
    }

    public Integer getEradicationstatus() {
        return get(ERADICATIONSTATUS);
    }

    public Mapping setEradicationstatus(Integer eradicationstatus) {
        set(ERADICATIONSTATUS, eradicationstatus);
        return this;
    }

    /**
     * Timestamp is the only column besides _id that reads back as Long.
     */
    public Long getTimestamp() {
        return get(TIMESTAMP);
    }

    public Mapping setTimestamp(Long timestamp) {
        set(TIMESTAMP, timestamp);
        return this;
    }

    public String getLastRevisitDate() {
        return get(LAST_REVISIT_DATE);
    }

    public Mapping setLastRevisitDate(String lastRevisitDate) {
        set(LAST_REVISIT_DATE, lastRevisitDate);
        return this;
    }

    public String getInfestedareaunits() {
        return get(INFESTEDAREAUNITS);
    }

    public Mapping setInfestedareaunits(String infestedareaunits) {
        set(INFESTEDAREAUNITS, infestedareaunits);
        return this;
    }

    public String getInfestedarea() {
        return get(INFESTEDAREA);
    }

    public Mapping setInfestedarea(String infestedarea) {
        set(INFESTEDAREA, infestedarea);
        return this;
    }

    public String getCoordinateuncertaintyinmeters() {
        return get(COORDINATEUNCERTAINTYINMETERS);
    }

    public Mapping setCoordinateuncertaintyinmeters(String coordinateuncertaintyinmeters) {
        set(COORDINATEUNCERTAINTYINMETERS, coordinateuncertaintyinmeters);
        return this;
    }

    public Integer getReviewstatus() {
        return get(REVIEWSTATUS);
    }

    public Mapping setReviewstatus(Integer reviewstatus) {
        set(REVIEWSTATUS, reviewstatus);
        return this;
    }

    // creator
    public static final Parcelable.Creator<Mapping> CREATOR = new AbstractModel.ModelCreator<>(Mapping.class);

    /**
     * Android rebuilds parcelled objects through a public static field named CREATOR; ModelCreator
     * builds Mapping instances from the class object, and returning that same field here keeps
     * writing and reading a parcel on one creator.
     */
    @Override
    protected Parcelable.Creator<? extends AbstractModel> getCreator() {
        return CREATOR;
    }

    @Override
    public Mapping setId(long id) {
        // Leaves storing the id to the superclass and returns this, so setId chains like the
        // column setters.
        super.setId(id);
        return this;
    }

    public String[] getImages() {
        // Delegates to MappingSpec, which returns a new array of only the non-empty image paths;
        // the array can have length zero but is never null.
        return MappingSpec.getImages(this);
    }
}
