/*
 * Maps one row of the SQLite table "revisits" to a SquidB TableModel with sixteen typed columns.
 * The static Property fields describe the columns and are gathered into PROPERTIES in a static
 * block, and SquidB uses that array to read cursors and ContentValues. A shared static set of null
 * defaults stands in for any column the instance has not read or set. Each setter changes this
 * instance and returns it, so calls can be chained. getImages passes the five image columns to
 * RevisitSpec, and CREATOR lets an instance travel in a Bundle or Intent.
 */
package com.pelvotix.eddmapspro.data.model;

import android.content.ContentValues;
import android.os.Parcelable;

import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Table;

public class Revisit extends TableModel  {
    /**
     * Holds every column in schema order, with the id first. The length must equal the number of
     * columns added in the static block below; a smaller array throws
     * ArrayIndexOutOfBoundsException during class loading.
     */
    public static final Property<?>[] PROPERTIES = new Property[16];

    /**
     * The table takes the PROPERTIES array before that array is filled. It works because the array
     * object is shared, and the static block fills it later during the same class initialisation.
     */
    public static final Table TABLE = new Table(Revisit.class, PROPERTIES, "revisits", null);

    /**
     * This is the row id that SQLite assigns on insert. It is registered as the table's id
     * property so that setId, getIdProperty and SquidB's save logic all use this column.
     */
    public static final Property.LongProperty ID = new Property.LongProperty(TABLE, "_id", "PRIMARY KEY AUTOINCREMENT");

    /**
     * Every column except _id is nullable with a DEFAULT NULL clause, so the getters return boxed
     * types that may be null.
     */
    public static final Property.IntegerProperty PACKAGE_ID = new Property.IntegerProperty(TABLE, "packageId", "DEFAULT NULL");

    public static final Property.IntegerProperty REVISIT_ID = new Property.IntegerProperty(TABLE, "revisitId", "DEFAULT NULL");

    public static final Property.IntegerProperty OBJECT_ID = new Property.IntegerProperty(TABLE, "objectId", "DEFAULT NULL");

    public static final Property.StringProperty VISIT_TYPE = new Property.StringProperty(TABLE, "visitType", "DEFAULT NULL");

    public static final Property.IntegerProperty USER_ID = new Property.IntegerProperty(TABLE, "userId", "DEFAULT NULL");

    public static final Property.StringProperty REPORTER = new Property.StringProperty(TABLE, "reporter", "DEFAULT NULL");

    public static final Property.StringProperty REVISIT_DATE = new Property.StringProperty(TABLE, "revisitDate", "DEFAULT NULL");

    public static final Property.StringProperty REVISIT_STATUS = new Property.StringProperty(TABLE, "revisitStatus", "DEFAULT NULL");

    public static final Property.StringProperty IMAGE_1 = new Property.StringProperty(TABLE, "image1", "DEFAULT NULL");

    public static final Property.StringProperty IMAGE_2 = new Property.StringProperty(TABLE, "image2", "DEFAULT NULL");

    public static final Property.StringProperty IMAGE_3 = new Property.StringProperty(TABLE, "image3", "DEFAULT NULL");

    public static final Property.StringProperty IMAGE_4 = new Property.StringProperty(TABLE, "image4", "DEFAULT NULL");

    public static final Property.StringProperty IMAGE_5 = new Property.StringProperty(TABLE, "image5", "DEFAULT NULL");

    public static final Property.StringProperty NOTES = new Property.StringProperty(TABLE, "notes", "DEFAULT NULL");

    public static final Property.LongProperty TIMESTAMP = new Property.LongProperty(TABLE, "timestamp", "DEFAULT NULL");

    static {
        // This block must stay below all Property declarations. Java runs static initialisers in
        // textual order, so if the block were moved above them it would store nulls in PROPERTIES.
        TABLE.setIdProperty(ID);
        PROPERTIES[0] = ID;
        PROPERTIES[1] = PACKAGE_ID;
        PROPERTIES[2] = REVISIT_ID;
        PROPERTIES[3] = OBJECT_ID;
        PROPERTIES[4] = VISIT_TYPE;
        PROPERTIES[5] = USER_ID;
        PROPERTIES[6] = REPORTER;
        PROPERTIES[7] = REVISIT_DATE;
        PROPERTIES[8] = REVISIT_STATUS;
        PROPERTIES[9] = IMAGE_1;
        PROPERTIES[10] = IMAGE_2;
        PROPERTIES[11] = IMAGE_3;
        PROPERTIES[12] = IMAGE_4;
        PROPERTIES[13] = IMAGE_5;
        PROPERTIES[14] = NOTES;
        PROPERTIES[15] = TIMESTAMP;
    }

    @Override
    public Property.LongProperty getIdProperty() {
        return ID;
    }

    /**
     * One instance is shared by every Revisit and returned as is by getDefaultValues. Writing to
     * it would change the defaults of all revisits.
     */
    protected static final ContentValues defaultValues = new ContentValues();

    static {
        // _id is left out, so a new model carries no id value and SQLite assigns one on insert.
        // Each other column defaults to null, matching its DEFAULT NULL clause.
        defaultValues.putNull(PACKAGE_ID.getName());
        defaultValues.putNull(REVISIT_ID.getName());
        defaultValues.putNull(OBJECT_ID.getName());
        defaultValues.putNull(VISIT_TYPE.getName());
        defaultValues.putNull(USER_ID.getName());
        defaultValues.putNull(REPORTER.getName());
        defaultValues.putNull(REVISIT_DATE.getName());
        defaultValues.putNull(REVISIT_STATUS.getName());
        defaultValues.putNull(IMAGE_1.getName());
        defaultValues.putNull(IMAGE_2.getName());
        defaultValues.putNull(IMAGE_3.getName());
        defaultValues.putNull(IMAGE_4.getName());
        defaultValues.putNull(IMAGE_5.getName());
        defaultValues.putNull(NOTES.getName());
        defaultValues.putNull(TIMESTAMP.getName());
    }

    @Override
    public ContentValues getDefaultValues() {
        return defaultValues;
    }

    public Revisit() {
        super();
    }

    /**
     * Construct a new Revisit by reading in values from a cursor. The cursor must contain
     * all table columns and be on the row that should be read. The cursor must be opened before
     * calling this and its position will not be changed.
     */
    public Revisit(SquidCursor<Revisit> cursor) {
        // The cursor's current row is read into this model and the cursor position is not moved.
        // For example, reading row 3 leaves the cursor on row 3 for the caller.
        this();
        readPropertiesFromCursor(cursor);
    }

    /**
     * Construct a new Revisit from the supplied values, reading all table properties.
     */
    public Revisit(ContentValues contentValues) {
        // Reads every column listed in PROPERTIES, including _id. A key missing from contentValues
        // is skipped rather than stored as null.
        this(contentValues, PROPERTIES);
    }

    /**
     * Construct a new Revisit by reading in the given properties from a ContentValues.
     */
    public Revisit(ContentValues contentValues, Property<?>... valuesProperties) {
        this();
        // Only the given properties are read. Any other column keeps its default from
        // defaultValues until it is set.
        readPropertiesFromContentValues(contentValues, valuesProperties);
    }

    @SuppressWarnings("GenericCloneMethodTarget")
    @Override
    public Revisit clone() {
        // The cast is safe because super.clone keeps the runtime class. The copy gets its own
        // value maps, so a setter called on the clone does not change this object.
        return (Revisit) super.clone();
    }

    /** Getter and setter for packageId. **/
    public Integer getPackageId() {
        // Returns null when the column is null or has not been set, so unboxing the result into an
        // int can throw NullPointerException.
        return get(PACKAGE_ID);
    }

    public Revisit setPackageId(Integer packageId) {
        set(PACKAGE_ID, packageId);
        return this;
    }

    /** Getter and setter for revisitId. **/
    public Integer getRevisitId() {
        return get(REVISIT_ID);
    }

    public Revisit setRevisitId(Integer revisitId) {
        set(REVISIT_ID, revisitId);
        return this;
    }

    /** Getter and setter for objectId. **/
    public Integer getObjectId() {
        return get(OBJECT_ID);
    }

    public Revisit setObjectId(Integer objectId) {
        set(OBJECT_ID, objectId);
        return this;
    }

    /** Getter and setter for visitType. **/
    public String getVisitType() {
        return get(VISIT_TYPE);
    }

    public Revisit setVisitType(String visitType) {
        set(VISIT_TYPE, visitType);
        return this;
    }

    /** Getter and setter for userId. **/
    public Integer getUserId() {
        return get(USER_ID);
    }

    public Revisit setUserId(Integer userId) {
        set(USER_ID, userId);
        return this;
    }

    /** Getter and setter for reporter. **/
    public String getReporter() {
        return get(REPORTER);
    }

    public Revisit setReporter(String reporter) {
        set(REPORTER, reporter);
        return this;
    }

    /** Getter and setter for revisitDate. **/
    public String getRevisitDate() {
        return get(REVISIT_DATE);
    }

    public Revisit setRevisitDate(String revisitDate) {
        set(REVISIT_DATE, revisitDate);
        return this;
    }

    /** Getter and setter for revisitStatus. **/
    public String getRevisitStatus() {
        return get(REVISIT_STATUS);
    }

    public Revisit setRevisitStatus(String revisitStatus) {
        set(REVISIT_STATUS, revisitStatus);
        return this;
    }

    /** Getter and setter for image1. **/
    public String getImage1() {
        return get(IMAGE_1);
    }

    public Revisit setImage1(String image1) {
        set(IMAGE_1, image1);
        return this;
    }

    /** Getter and setter for image2. **/
    public String getImage2() {
        return get(IMAGE_2);
    }

    public Revisit setImage2(String image2) {
        set(IMAGE_2, image2);
        return this;
    }

    /** Getter and setter for image3. **/
    public String getImage3() {
        return get(IMAGE_3);
    }

    public Revisit setImage3(String image3) {
        set(IMAGE_3, image3);
        return this;
    }

    /** Getter and setter for image4. **/
    public String getImage4() {
        return get(IMAGE_4);
    }

    public Revisit setImage4(String image4) {
        set(IMAGE_4, image4);
        return this;
    }

    /** Getter and setter for image5. **/
    public String getImage5() {
        return get(IMAGE_5);
    }

    public Revisit setImage5(String image5) {
        set(IMAGE_5, image5);
        return this;
    }

    /** Getter and setter for notes. **/
    public String getNotes() {
        return get(NOTES);
    }

    public Revisit setNotes(String notes) {
        set(NOTES, notes);
        return this;
    }

    /** Getter and setter for timestamp. **/
    public Long getTimestamp() {
        return get(TIMESTAMP);
    }

    public Revisit setTimestamp(Long timestamp) {
        set(TIMESTAMP, timestamp);
        return this;
    }

    @Override
    public Revisit setId(long id) {
        super.setId(id);
        return this;
    }

    /**
     * Returns only the non-empty images among image1 to image5, in slot order, as a new array.
     * When no image is stored it returns an empty array, never null.
     */
    public String[] getImages() {
        return RevisitSpec.getImages(this);
    }

    /**
     * Rebuilds a Revisit from a Parcel by creating Revisit.class and restoring its values, so this
     * class needs its public no-argument constructor.
     */
    public static final Parcelable.Creator<Revisit> CREATOR = new AbstractModel.ModelCreator<>(Revisit.class);

    @Override
    protected Parcelable.Creator<? extends AbstractModel> getCreator() {
        // Parcelling in AbstractModel writes the model's values and uses this creator to read them
        // back as a Revisit.
        return CREATOR;
    }


}
