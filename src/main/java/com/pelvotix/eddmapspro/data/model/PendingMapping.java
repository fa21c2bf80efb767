package com.pelvotix.eddmapspro.data.model;

import android.content.ContentValues;
import android.os.Parcelable;

import com.pelvotix.eddmapspro.login.Account;
import com.pelvotix.eddmapspro.upload.PendingItem;
import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Property.BooleanProperty;
import com.yahoo.squidb.sql.Property.DoubleProperty;
import com.yahoo.squidb.sql.Property.IntegerProperty;
import com.yahoo.squidb.sql.Property.LongProperty;
import com.yahoo.squidb.sql.Property.StringProperty;
import com.yahoo.squidb.sql.Table;

import java.util.List;

import okhttp3.MultipartBody;

/**
 * A row of the pending_mappings table, held until upload as a PendingItem. Adding a column takes
 * several edits that must agree: a property field declared after TABLE, a larger PROPERTIES array,
 * a slot in the PROPERTIES static block, an entry in defaultValues matching its DEFAULT clause,
 * and a getter and setter. Behaviour beyond plain column access is not in this class; those
 * methods forward to PendingMappingSpec.
 */
public class PendingMapping extends TableModel implements PendingItem {

    /**
     * All model properties
     */
    public static final Property<?>[] PROPERTIES = new Property<?>[41];

    /**
     * TABLE receives the PROPERTIES array while every slot is still null. The static block further
     * down fills it once all property fields exist. TABLE has to be created before any property
     * because each property constructor takes it. The array length of 41 must equal the number of
     * slots assigned, 0 through 40. A shorter array throws on the last store and fails class
     * initialisation; a longer one leaves null entries in the table's column list.
     */
    public static final Table TABLE = new Table(PendingMapping.class, PROPERTIES, "pending_mappings", null);

    /**
     * ID has no entry in defaultValues, so it is left out of the other column defaults and SQLite
     * assigns the autoincrement key.
     */
    public static final LongProperty ID = new LongProperty(TABLE, "_id", "PRIMARY KEY AUTOINCREMENT");
    static {
        // ID must exist before this block runs. getIdProperty returns this same object, so the two
        // stay consistent.
        TABLE.setIdProperty(ID);
    }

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

    public static final DoubleProperty LATITUDE = new DoubleProperty(TABLE, "latitude", "DEFAULT NULL");

    public static final DoubleProperty LONGITUDE = new DoubleProperty(TABLE, "longitude", "DEFAULT NULL");

    public static final DoubleProperty ACCURACY = new DoubleProperty(TABLE, "accuracy", "DEFAULT NULL");

    public static final StringProperty WKT = new StringProperty(TABLE, "wkt", "DEFAULT NULL");

    public static final LongProperty CREATED_DATE = new LongProperty(TABLE, "createdDate", "DEFAULT NULL");

    /**
     * The non-NULL defaults on status, isPrivate, eradicationStatus, hostId, projectId and
     * projectName are written twice: once in the SQL DEFAULT clause and once in defaultValues.
     * Changing one without the other makes a model's defaults disagree with rows that rely on the
     * column default.
     */
    public static final IntegerProperty STATUS = new IntegerProperty(TABLE, "status", "DEFAULT 0");

    /**
     * SQLite has no boolean type, so this column holds 0 or 1. DEFAULT 0 corresponds to the false
     * stored in defaultValues.
     */
    public static final BooleanProperty IS_PRIVATE = new BooleanProperty(TABLE, "isPrivate", "DEFAULT 0");

    public static final IntegerProperty ERADICATION_STATUS = new IntegerProperty(TABLE, "eradicationStatus", "DEFAULT 0");

    public static final StringProperty TREATMENT_COMMENTS = new StringProperty(TABLE, "treatmentComments", "DEFAULT NULL");

    public static final StringProperty UUID = new StringProperty(TABLE, "uuid", "DEFAULT NULL");

    public static final StringProperty STATIC_CREATED_DATE = new StringProperty(TABLE, "staticCreatedDate", "DEFAULT NULL");

    public static final StringProperty HOSTS = new StringProperty(TABLE, "hosts", "DEFAULT NULL");

    /**
     * Unlike most columns, hostId defaults to 0 rather than NULL. A stored row that never had
     * hostId set reads back as 0, not null.
     */
    public static final IntegerProperty HOST_ID = new IntegerProperty(TABLE, "hostId", "DEFAULT 0");

    public static final StringProperty HOST_PHENOLOGY = new StringProperty(TABLE, "hostPhenology", "DEFAULT NULL");

    /**
     * The number here is repeated in defaultValues for PROJECT_ID, and the quoted name below is
     * repeated for PROJECT_NAME. Keep each pair identical.
     */
    public static final IntegerProperty PROJECT_ID = new IntegerProperty(TABLE, "projectId", "DEFAULT 83");

    public static final StringProperty PROJECT_NAME = new StringProperty(TABLE, "projectName", "DEFAULT 'EDDMapS Pro'");

    static {
        // Each property must appear exactly once, with no index skipped, so that TABLE sees every
        // column. The slot order is the column order of the array TABLE holds.
        PROPERTIES[0] = ID;
        PROPERTIES[1] = OBSERVATION_DATE;
        PROPERTIES[2] = SUB_ID;
        PROPERTIES[3] = SUBJECT_COMMON_NAME;
        PROPERTIES[4] = SUBJECT_SCIENTIFIC_NAME;
        PROPERTIES[5] = SUBJECT_TYPE;
        PROPERTIES[6] = USER_ID;
        PROPERTIES[7] = REPORTER;
        PROPERTIES[8] = IMAGE_1;
        PROPERTIES[9] = IMAGE_2;
        PROPERTIES[10] = IMAGE_3;
        PROPERTIES[11] = IMAGE_4;
        PROPERTIES[12] = IMAGE_5;
        PROPERTIES[13] = TIME_SPENT;
        PROPERTIES[14] = HABITAT;
        PROPERTIES[15] = AMOUNT;
        PROPERTIES[16] = AMOUNT_UNITS;
        PROPERTIES[17] = DENSITY;
        PROPERTIES[18] = AMOUNT_QTY;
        PROPERTIES[19] = LIFE_STATUS;
        PROPERTIES[20] = HOST_NAME;
        PROPERTIES[21] = HOST_DAMAGE;
        PROPERTIES[22] = TX_ABUNDANCE;
        PROPERTIES[23] = PATCH_TYPE;
        PROPERTIES[24] = NOTES;
        PROPERTIES[25] = LATITUDE;
        PROPERTIES[26] = LONGITUDE;
        PROPERTIES[27] = ACCURACY;
        PROPERTIES[28] = WKT;
        PROPERTIES[29] = CREATED_DATE;
        PROPERTIES[30] = STATUS;
        PROPERTIES[31] = IS_PRIVATE;
        PROPERTIES[32] = ERADICATION_STATUS;
        PROPERTIES[33] = TREATMENT_COMMENTS;
        PROPERTIES[34] = UUID;
        PROPERTIES[35] = STATIC_CREATED_DATE;
        PROPERTIES[36] = HOSTS;
        PROPERTIES[37] = HOST_ID;
        PROPERTIES[38] = HOST_PHENOLOGY;
        PROPERTIES[39] = PROJECT_ID;
        PROPERTIES[40] = PROJECT_NAME;
    }

    /**
     * A single ContentValues is shared by every instance, and getDefaultValues hands out this
     * object itself. Writing into it changes the defaults of all models. It must be declared
     * before the static block that fills it, because static initialisers run in textual order.
     */
    protected static final ContentValues defaultValues = new ContentValues();

    @Override
    public Property.LongProperty getIdProperty() {
        return ID;
    }

    static {
        // Every column except ID is listed. Columns whose DEFAULT clause is NULL get putNull, and
        // the rest must carry the same value as their clause.
        defaultValues.putNull(PendingMapping.OBSERVATION_DATE.getName());
        defaultValues.putNull(PendingMapping.SUB_ID.getName());
        defaultValues.putNull(PendingMapping.SUBJECT_COMMON_NAME.getName());
        defaultValues.putNull(PendingMapping.SUBJECT_SCIENTIFIC_NAME.getName());
        defaultValues.putNull(PendingMapping.SUBJECT_TYPE.getName());
        defaultValues.putNull(PendingMapping.USER_ID.getName());
        defaultValues.putNull(PendingMapping.REPORTER.getName());
        defaultValues.putNull(PendingMapping.IMAGE_1.getName());
        defaultValues.putNull(PendingMapping.IMAGE_2.getName());
        defaultValues.putNull(PendingMapping.IMAGE_3.getName());
        defaultValues.putNull(PendingMapping.IMAGE_4.getName());
        defaultValues.putNull(PendingMapping.IMAGE_5.getName());
        defaultValues.putNull(PendingMapping.TIME_SPENT.getName());
        defaultValues.putNull(PendingMapping.HABITAT.getName());
        defaultValues.putNull(PendingMapping.AMOUNT.getName());
        defaultValues.putNull(PendingMapping.AMOUNT_UNITS.getName());
        defaultValues.putNull(PendingMapping.DENSITY.getName());
        defaultValues.putNull(PendingMapping.AMOUNT_QTY.getName());
        defaultValues.putNull(PendingMapping.LIFE_STATUS.getName());
        defaultValues.putNull(PendingMapping.HOST_NAME.getName());
        defaultValues.putNull(PendingMapping.HOST_DAMAGE.getName());
        defaultValues.putNull(PendingMapping.TX_ABUNDANCE.getName());
        defaultValues.putNull(PendingMapping.PATCH_TYPE.getName());
        defaultValues.putNull(PendingMapping.NOTES.getName());
        defaultValues.putNull(PendingMapping.LATITUDE.getName());
        defaultValues.putNull(PendingMapping.LONGITUDE.getName());
        defaultValues.putNull(PendingMapping.ACCURACY.getName());
        defaultValues.putNull(PendingMapping.WKT.getName());
        defaultValues.putNull(PendingMapping.CREATED_DATE.getName());
        defaultValues.put(PendingMapping.STATUS.getName(), 0);
        // false here matches DEFAULT 0 on isPrivate.
        defaultValues.put(PendingMapping.IS_PRIVATE.getName(), false);
        defaultValues.put(PendingMapping.ERADICATION_STATUS.getName(), 0);
        defaultValues.putNull(PendingMapping.TREATMENT_COMMENTS.getName());
        defaultValues.putNull(PendingMapping.UUID.getName());
        defaultValues.putNull(PendingMapping.STATIC_CREATED_DATE.getName());
        defaultValues.putNull(PendingMapping.HOSTS.getName());
        defaultValues.put(PendingMapping.HOST_ID.getName(), 0);
        defaultValues.putNull(PendingMapping.HOST_PHENOLOGY.getName());
        // Same value as the DEFAULT clause on PROJECT_ID; the name on the next line matches
        // PROJECT_NAME.
        defaultValues.put(PendingMapping.PROJECT_ID.getName(), 83);
        defaultValues.put(PendingMapping.PROJECT_NAME.getName(), "EDDMapS Pro");
    }

    @Override
    public ContentValues getDefaultValues() {
        // Returns the shared static map, not a copy, so callers must not modify it.
        return defaultValues;
    }

    /**
     * Constructor
     */
    public PendingMapping() {
        super();
    }

    /**
     * Constructor taking a {@link SquidCursor} with this model's fields
     */
    public PendingMapping(SquidCursor<PendingMapping> c) {
        // this() runs first, so the cursor values are read into a fully constructed model. The
        // cursor is typed to this model and is expected to carry its columns.
        this();
        readPropertiesFromCursor(c);
    }

    /**
     * Constructor taking a {@link ContentValues} object and assuming values are supplied for all
     * table fields
     */
    public PendingMapping(ContentValues values) {
        // Reads every column listed in PROPERTIES from values.
        this(values, PROPERTIES);
    }

    /**
     * Constructor reading only the given properties from a {@link ContentValues} object
     */
    public PendingMapping(ContentValues renamedValues, Property<?>... renamedProperties) {
        this();
        // Only the listed properties are read; columns not listed are not taken from
        // renamedValues.
        readPropertiesFromContentValues(renamedValues, renamedProperties);
    }

    @Override
    public PendingMapping clone() {
        // The cast relies on super.clone returning an object of this same class.
        return (PendingMapping) super.clone();
    }

    /**
     * Get the value of the {@link StringProperty} 'observationDate'
     *
     * @return the value, or null if not present
     */
    public String getObservationDate() {
        return get(OBSERVATION_DATE);
    }

    /**
     * Set the value of the {@link StringProperty} 'observationDate'
     */
    public PendingMapping setObservationDate(String observationDate) {
        set(OBSERVATION_DATE, observationDate);
        return this;
    }

    /**
     * Get the value of the {@link IntegerProperty} 'subId'
     *
     * @return the value, or null if not present
     */
    public Integer getSubId() {
        return get(SUB_ID);
    }

    /**
     * Set the value of the {@link IntegerProperty} 'subId'
     */
    public PendingMapping setSubId(Integer subId) {
        set(SUB_ID, subId);
        return this;
    }

    /**
     * Get the value of the {@link StringProperty} 'subjectCommonName'
     *
     * @return the value, or null if not present
     */
    public String getSubjectCommonName() {
        return get(SUBJECT_COMMON_NAME);
    }

    /**
     * Set the value of the {@link StringProperty} 'subjectCommonName'
     */
    public PendingMapping setSubjectCommonName(String subjectCommonName) {
        set(SUBJECT_COMMON_NAME, subjectCommonName);
        return this;
    }

    /**
     * Get the value of the {@link StringProperty} 'subjectScientificName'
     *
     * @return the value, or null if not present
     */
    public String getSubjectScientificName() {
        return get(SUBJECT_SCIENTIFIC_NAME);
    }

    /**
     * Set the value of the {@link StringProperty} 'subjectScientificName'
     */
    public PendingMapping setSubjectScientificName(String subjectScientificName) {
        set(SUBJECT_SCIENTIFIC_NAME, subjectScientificName);
        return this;
    }

    /**
     * Get the value of the {@link StringProperty} 'subjectType'
     *
     * @return the value, or null if not present
     */
    public String getSubjectType() {
        return get(SUBJECT_TYPE);
    }

    /**
     * Set the value of the {@link StringProperty} 'subjectType'
     */
    public PendingMapping setSubjectType(String subjectType) {
        set(SUBJECT_TYPE, subjectType);
        return this;
    }

    /**
     * Get the value of the {@link IntegerProperty} 'userId'
     *
     * @return the value, or null if not present
     */
    public Integer getUserId() {
        return get(USER_ID);
    }

    /**
     * Set the value of the {@link IntegerProperty} 'userId'
     */
    public PendingMapping setUserId(Integer userId) {
        set(USER_ID, userId);
        return this;
    }

    /**
     * Get the value of the {@link StringProperty} 'reporter'
     *
     * @return the value, or null if not present
     */
    public String getReporter() {
        return get(REPORTER);
    }

    /**
     * Set the value of the {@link StringProperty} 'reporter'
     */
    public PendingMapping setReporter(String reporter) {
        set(REPORTER, reporter);
        return this;
    }

    /**
     * Get the value of the {@link StringProperty} 'image1'
     *
     * @return the value, or null if not present
     */
    public String getImage1() {
        return get(IMAGE_1);
    }

    /**
     * Set the value of the {@link StringProperty} 'image1'
     */
    public PendingMapping setImage1(String image1) {
        set(IMAGE_1, image1);
        return this;
    }

    /**
     * Get the value of the {@link StringProperty} 'image2'
     *
     * @return the value, or null if not present
     */
    public String getImage2() {
        return get(IMAGE_2);
    }

    /**
     * Set the value of the {@link StringProperty} 'image2'
     */
    public PendingMapping setImage2(String image2) {
        set(IMAGE_2, image2);
        return this;
    }

    /**
     * Get the value of the {@link StringProperty} 'image3'
     *
     * @return the value, or null if not present
     */
    public String getImage3() {
        return get(IMAGE_3);
    }

    /**
     * Set the value of the {@link StringProperty} 'image3'
     */
    public PendingMapping setImage3(String image3) {
        set(IMAGE_3, image3);
        return this;
    }

    /**
     * Get the value of the {@link StringProperty} 'image4'
     *
     * @return the value, or null if not present
     */
    public String getImage4() {
        return get(IMAGE_4);
    }

    /**
     * Set the value of the {@link StringProperty} 'image4'
     */
    public PendingMapping setImage4(String image4) {
        set(IMAGE_4, image4);
        return this;
    }

    /**
     * Get the value of the {@link StringProperty} 'image5'
     *
     * @return the value, or null if not present
     */
    public String getImage5() {
        return get(IMAGE_5);
    }

    /**
     * Set the value of the {@link StringProperty} 'image5'
     */
    public PendingMapping setImage5(String image5) {
        set(IMAGE_5, image5);
        return this;
    }

    /**
     * Get the value of the {@link StringProperty} 'timeSpent'
     *
     * @return the value, or null if not present
     */
    public String getTimeSpent() {
        return get(TIME_SPENT);
    }

    /**
     * Set the value of the {@link StringProperty} 'timeSpent'
     */
    public PendingMapping setTimeSpent(String timeSpent) {
        set(TIME_SPENT, timeSpent);
        return this;
    }

    /**
     * Get the value of the {@link StringProperty} 'habitat'
     *
     * @return the value, or null if not present
     */
    public String getHabitat() {
        return get(HABITAT);
    }

    /**
     * Set the value of the {@link StringProperty} 'habitat'
     */
    public PendingMapping setHabitat(String habitat) {
        set(HABITAT, habitat);
        return this;
    }

    /**
     * Get the value of the {@link StringProperty} 'amount'
     *
     * @return the value, or null if not present
     */
    public String getAmount() {
        return get(AMOUNT);
    }

    /**
     * Set the value of the {@link StringProperty} 'amount'
     */
    public PendingMapping setAmount(String amount) {
        set(AMOUNT, amount);
        return this;
    }

    /**
     * Get the value of the {@link StringProperty} 'amountUnits'
     *
     * @return the value, or null if not present
     */
    public String getAmountUnits() {
        return get(AMOUNT_UNITS);
    }

    /**
     * Set the value of the {@link StringProperty} 'amountUnits'
     */
    public PendingMapping setAmountUnits(String amountUnits) {
        set(AMOUNT_UNITS, amountUnits);
        return this;
    }

    /**
     * Get the value of the {@link StringProperty} 'density'
     *
     * @return the value, or null if not present
     */
    public String getDensity() {
        return get(DENSITY);
    }

    /**
     * Set the value of the {@link StringProperty} 'density'
     */
    public PendingMapping setDensity(String density) {
        set(DENSITY, density);
        return this;
    }

    /**
     * Get the value of the {@link StringProperty} 'amountQty'
     *
     * @return the value, or null if not present
     */
    public String getAmountQty() {
        return get(AMOUNT_QTY);
    }

    /**
     * Set the value of the {@link StringProperty} 'amountQty'
     */
    public PendingMapping setAmountQty(String amountQty) {
        set(AMOUNT_QTY, amountQty);
        return this;
    }

    /**
     * Get the value of the {@link StringProperty} 'lifeStatus'
     *
     * @return the value, or null if not present
     */
    public String getLifeStatus() {
        return get(LIFE_STATUS);
    }

    /**
     * Set the value of the {@link StringProperty} 'lifeStatus'
     */
    public PendingMapping setLifeStatus(String lifeStatus) {
        set(LIFE_STATUS, lifeStatus);
        return this;
    }

    /**
     * Get the value of the {@link StringProperty} 'hostName'
     *
     * @return the value, or null if not present
     */
    public String getHostName() {
        return get(HOST_NAME);
    }

    /**
     * Set the value of the {@link StringProperty} 'hostName'
     */
    public PendingMapping setHostName(String hostName) {
        set(HOST_NAME, hostName);
        return this;
    }

    /**
     * Get the value of the {@link StringProperty} 'hostDamage'
     *
     * @return the value, or null if not present
     */
    public String getHostDamage() {
        return get(HOST_DAMAGE);
    }

    /**
     * Set the value of the {@link StringProperty} 'hostDamage'
     */
    public PendingMapping setHostDamage(String hostDamage) {
        set(HOST_DAMAGE, hostDamage);
        return this;
    }

    /**
     * Get the value of the {@link StringProperty} 'txAbundance'
     *
     * @return the value, or null if not present
     */
    public String getTxAbundance() {
        return get(TX_ABUNDANCE);
    }

    /**
     * Set the value of the {@link StringProperty} 'txAbundance'
     */
    public PendingMapping setTxAbundance(String txAbundance) {
        set(TX_ABUNDANCE, txAbundance);
        return this;
    }

    /**
     * Get the value of the {@link StringProperty} 'patchType'
     *
     * @return the value, or null if not present
     */
    public String getPatchType() {
        return get(PATCH_TYPE);
    }

    /**
     * Set the value of the {@link StringProperty} 'patchType'
     */
    public PendingMapping setPatchType(String patchType) {
        set(PATCH_TYPE, patchType);
        return this;
    }

    /**
     * Get the value of the {@link StringProperty} 'notes'
     *
     * @return the value, or null if not present
     */
    public String getNotes() {
        return get(NOTES);
    }

    /**
     * Set the value of the {@link StringProperty} 'notes'
     */
    public PendingMapping setNotes(String notes) {
        set(NOTES, notes);
        return this;
    }

    /**
     * Get the value of the {@link DoubleProperty} 'latitude'
     *
     * @return the value, or null if not present
     */
    public Double getLatitude() {
        return get(LATITUDE);
    }

    /**
     * Set the value of the {@link DoubleProperty} 'latitude'
     */
    public PendingMapping setLatitude(Double latitude) {
        set(LATITUDE, latitude);
        return this;
    }

    /**
     * Get the value of the {@link DoubleProperty} 'longitude'
     *
     * @return the value, or null if not present
     */
    public Double getLongitude() {
        return get(LONGITUDE);
    }

    /**
     * Set the value of the {@link DoubleProperty} 'longitude'
     */
    public PendingMapping setLongitude(Double longitude) {
        set(LONGITUDE, longitude);
        return this;
    }

    /**
     * Get the value of the {@link DoubleProperty} 'accuracy'
     *
     * @return the value, or null if not present
     */
    public Double getAccuracy() {
        return get(ACCURACY);
    }

    /**
     * Set the value of the {@link DoubleProperty} 'accuracy'
     */
    public PendingMapping setAccuracy(Double accuracy) {
        set(ACCURACY, accuracy);
        return this;
    }

    /**
     * Get the value of the {@link StringProperty} 'wkt'
     *
     * @return the value, or null if not present
     */
    public String getWkt() {
        return get(WKT);
    }

    /**
     * Set the value of the {@link StringProperty} 'wkt'
     */
    public PendingMapping setWkt(String wkt) {
        set(WKT, wkt);
        return this;
    }

    /**
     * Get the value of the {@link LongProperty} 'createdDate'
     *
     * @return the value, or null if not present
     */
    public Long getCreatedDate() {
        return get(CREATED_DATE);
    }

    /**
     * Set the value of the {@link LongProperty} 'createdDate'
     */
    public PendingMapping setCreatedDate(Long createdDate) {
        set(CREATED_DATE, createdDate);
        return this;
    }

    /**
     * Get the value of the {@link IntegerProperty} 'status'
     *
     * @return the value, or null if not present
     */
    @Override
    public Integer getStatus() {
        // Implements PendingItem, so the upload code reads this status column through the
        // interface. New models start at 0 from the defaults.
        return get(STATUS);
    }

    /**
     * Set the value of the {@link IntegerProperty} 'status'
     */
    @Override
    public PendingMapping setStatus(Integer status) {
        set(STATUS, status);
        // The setter also overrides PendingItem and returns this model for chaining.
        return this;
    }

    /**
     * Get the value of the {@link BooleanProperty} 'isPrivate'
     *
     * @return the value, or null if not present
     */
    public Boolean isPrivate() {
        // The result is a Boolean and may be null when the value is not present. Unboxing it into
        // a boolean then throws NullPointerException, and the same holds for the other Integer,
        // Long and Double getters.
        return get(IS_PRIVATE);
    }

    /**
     * Set the value of the {@link BooleanProperty} 'isPrivate'
     */
    public PendingMapping setIsPrivate(Boolean isPrivate) {
        set(IS_PRIVATE, isPrivate);
        return this;
    }

    /**
     * Get the value of the {@link IntegerProperty} 'eradicationStatus'
     *
     * @return the value, or null if not present
     */
    public Integer getEradicationStatus() {
        // Defaults to 0, not null, through both the column clause and defaultValues.
        return get(ERADICATION_STATUS);
    }

    /**
     * Set the value of the {@link IntegerProperty} 'eradicationStatus'
     */
    public PendingMapping setEradicationStatus(Integer eradicationStatus) {
        set(ERADICATION_STATUS, eradicationStatus);
        return this;
    }

    /**
     * Get the value of the {@link StringProperty} 'treatmentComments'
     *
     * @return the value, or null if not present
     */
    public String getTreatmentComments() {
        return get(TREATMENT_COMMENTS);
    }

    /**
     * Set the value of the {@link StringProperty} 'treatmentComments'
     */
    public PendingMapping setTreatmentComments(String treatmentComments) {
        set(TREATMENT_COMMENTS, treatmentComments);
        return this;
    }

    /**
     * Get the value of the {@link StringProperty} 'uuid'
     *
     * @return the value, or null if not present
     */
    public String getUuid() {
        return get(UUID);
    }

    /**
     * Set the value of the {@link StringProperty} 'uuid'
     */
    public PendingMapping setUuid(String uuid) {
        set(UUID, uuid);
        return this;
    }

    /**
     * Get the value of the {@link StringProperty} 'staticCreatedDate'
     *
     * @return the value, or null if not present
     */
    public String getStaticCreatedDate() {
        return get(STATIC_CREATED_DATE);
    }

    /**
     * Set the value of the {@link StringProperty} 'staticCreatedDate'
     */
    public PendingMapping setStaticCreatedDate(String staticCreatedDate) {
        set(STATIC_CREATED_DATE, staticCreatedDate);
        return this;
    }

    /**
     * Get the value of the {@link StringProperty} 'hosts'
     *
     * @return the value, or null if not present
     */
    public String getHosts() {
        return get(HOSTS);
    }

    /**
     * Set the value of the {@link StringProperty} 'hosts'
     */
    public PendingMapping setHosts(String hosts) {
        set(HOSTS, hosts);
        return this;
    }

    /**
     * Get the value of the {@link IntegerProperty} 'hostId'
     *
     * @return the value, or null if not present
     */
    public Integer getHostId() {
        return get(HOST_ID);
    }

    /**
     * Set the value of the {@link IntegerProperty} 'hostId'
     */
    public PendingMapping setHostId(Integer hostId) {
        set(HOST_ID, hostId);
        return this;
    }

    /**
     * Get the value of the {@link StringProperty} 'hostPhenology'
     *
     * @return the value, or null if not present
     */
    public String getHostPhenology() {
        return get(HOST_PHENOLOGY);
    }

    /**
     * Set the value of the {@link StringProperty} 'hostPhenology'
     */
    public PendingMapping setHostPhenology(String hostPhenology) {
        set(HOST_PHENOLOGY, hostPhenology);
        return this;
    }

    /**
     * Get the value of the {@link IntegerProperty} 'projectId'
     *
     * @return the value, or null if not present
     */
    public Integer getProjectId() {
        // Defaults to the value in the PROJECT_ID clause, so a new model reports that project
        // unless it is set.
        return get(PROJECT_ID);
    }

    /**
     * Set the value of the {@link IntegerProperty} 'projectId'
     */
    public PendingMapping setProjectId(Integer projectId) {
        set(PROJECT_ID, projectId);
        return this;
    }

    /**
     * Get the value of the {@link StringProperty} 'projectName'
     *
     * @return the value, or null if not present
     */
    public String getProjectName() {
        return get(PROJECT_NAME);
    }

    /**
     * Set the value of the {@link StringProperty} 'projectName'
     */
    public PendingMapping setProjectName(String projectName) {
        set(PROJECT_NAME, projectName);
        return this;
    }

    /**
     * Sets the model object's ID field.
     *
     * @return {@code this}, for chaining
     */
    @Override
    public PendingMapping setId(long id) {
        // The value is stored by super.setId; this override exists only to narrow the return type
        // so calls can be chained.
        super.setId(id);
        return this;
    }

    /**
     * This method and those below forward to static methods in PendingMappingSpec with this model
     * as the first argument; their logic lives there.
     */
    public PendingMapping setSubject(Subject subject) {
        return PendingMappingSpec.setSubject(this, subject);
    }

    /**
     * Whatever the spec does with the array, the model holds five separate image columns.
     */
    public PendingMapping setImages(String[] images) {
        return PendingMappingSpec.setImages(this, images);
    }

    public String[] getImages() {
        return PendingMappingSpec.getImages(this);
    }

    public PendingMapping addImage(String image) {
        return PendingMappingSpec.addImage(this, image);
    }

    public PendingMapping removeImage(String image) {
        return PendingMappingSpec.removeImage(this, image);
    }

    @Override
    public String getLabel() {
        // getLabel, getTimestamp, getType, serialize and toUploadedItem fulfil the PendingItem
        // contract used for upload.
        return PendingMappingSpec.getLabel(this);
    }

    @Override
    public long getTimestamp() {
        return PendingMappingSpec.getTimestamp(this);
    }

    @Override
    public String getType() {
        return PendingMappingSpec.getType(this);
    }

    @Override
    public List<MultipartBody.Part> serialize() {
        // Returns the multipart parts built by the spec for this model.
        return PendingMappingSpec.serialize(this);
    }

    @Override
    public Mapping toUploadedItem(Integer uploadedId) {
        // The returned Mapping is built from this model and the uploadedId it receives.
        return PendingMappingSpec.toUploadedItem(this, uploadedId);
    }

    @Override
    protected Parcelable.Creator<? extends AbstractModel> getCreator() {
        // CREATOR is initialised during class initialisation. That finishes before any instance
        // method can run, so this never returns null even though CREATOR is declared last.
        return CREATOR;
    }

    /**
     * Create a new PendingMapping.
     * @param account - the {@code Account} the new mapping is created for
     * @return - a new {@code PendingMapping}
     */
    public static PendingMapping newInstance(Account account) {
        // New models for an account are built by the spec rather than by the constructors above,
        // so setup beyond the column defaults happens there.
        return PendingMappingSpec.newInstance(account);
    }

    /**
     * Android's Parcelable mechanism looks for a public static field named CREATOR, so renaming it
     * breaks unparcelling. ModelCreator is given this class so that unparcelled objects are
     * PendingMapping instances.
     */
    public static final Parcelable.Creator<PendingMapping> CREATOR = new AbstractModel.ModelCreator<>(PendingMapping.class);
}
