/*
 * Maps rows of the kml_packages SQLite table onto a SquiDB model. Each instance holds one row's
 * ids, name, file and download locations, owner id, download status, enabled flag, a latitude and
 * longitude pair and a goTo flag. Static initialisation creates TABLE, then one Property per
 * column bound to it, then fills PROPERTIES and registers ID as the row id. Instances are filled
 * from a cursor or ContentValues, edited through setters that return this, and fall back to
 * defaultValues for columns neither set nor read. CREATOR lets instances travel in a Parcel.
 */
package com.pelvotix.eddmapspro.data.model;

import android.content.ContentValues;
import android.os.Parcelable;

import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Table;

public class KMLDb extends TableModel {

  /**
   * Codes stored in STATUS. NO_ACTION (0) matches the column's SQL DEFAULT 0 and the defaultValues
   * entry, so new rows start there. setStatus does not check its argument, so any Integer can be
   * stored.
   */
  public static final int NO_ACTION = 0;
  public static final int DOWNLOADING = 1;
  public static final int DOWNLOADED = 2;

  /** A list containing all properties of this model (including the rowid property), filled below **/
  public static final Property<?>[] PROPERTIES = new Property<?>[14];

  /** The table for these model objects */
  public static final Table TABLE = new Table(KMLDb.class, PROPERTIES, "kml_packages", null);

  /** The ID property (mapped to the _id column) */
  public static final Property.LongProperty ID = new Property.LongProperty(TABLE, "_id", "PRIMARY KEY AUTOINCREMENT");

  /** An integer column */
  public static final Property.IntegerProperty KML_ID = new Property.IntegerProperty(TABLE, "kmlId", "DEFAULT NULL");

  /** A long column */
  public static final Property.LongProperty DOWNLOAD_ID = new Property.LongProperty(TABLE, "downloadId", "DEFAULT NULL");

  /** A string column */
  public static final Property.StringProperty NAME = new Property.StringProperty(TABLE, "name", "DEFAULT NULL");

  /** A string column */
  public static final Property.StringProperty FILENAME = new Property.StringProperty(TABLE, "filename", "DEFAULT NULL");

  /** A string column */
  public static final Property.StringProperty FILEPATH = new Property.StringProperty(TABLE, "filepath", "DEFAULT NULL");

  /** A string column */
  public static final Property.StringProperty CREATED_DATE = new Property.StringProperty(TABLE, "createdDate", "DEFAULT NULL");

  /** An integer column */
  public static final Property.IntegerProperty USER_ID = new Property.IntegerProperty(TABLE, "userId", "DEFAULT NULL");

  /** A string column */
  public static final Property.StringProperty DOWNLOAD_PATH = new Property.StringProperty(TABLE, "downloadPath", "DEFAULT NULL");

  /** An integer column */
  public static final Property.IntegerProperty STATUS = new Property.IntegerProperty(TABLE, "status", "DEFAULT 0");

  /** A boolean column */
  public static final Property.BooleanProperty ENABLED = new Property.BooleanProperty(TABLE, "enabled", "DEFAULT 0");

  /** A double column */
  public static final Property.DoubleProperty LATITUDE = new Property.DoubleProperty(TABLE, "latitude", "DEFAULT NULL");

  /** A double column */
  public static final Property.DoubleProperty LONGITUDE = new Property.DoubleProperty(TABLE, "longitude", "DEFAULT NULL");

  /** A boolean column */
  public static final Property.BooleanProperty GO_TO = new Property.BooleanProperty(TABLE, "goTo", "DEFAULT 0");

  static {
    // Java runs static initialisers in text order, so by now TABLE holds the PROPERTIES array and
    // every column Property exists. The array is filled only here because each Property needs
    // TABLE first. Indices 0 to 13 fill all 14 slots, so adding a column means enlarging the array
    // and adding an assignment.
    TABLE.setIdProperty(ID);
    PROPERTIES[0] = ID;
    PROPERTIES[1] = KML_ID;
    PROPERTIES[2] = DOWNLOAD_ID;
    PROPERTIES[3] = NAME;
    PROPERTIES[4] = FILENAME;
    PROPERTIES[5] = FILEPATH;
    PROPERTIES[6] = CREATED_DATE;
    PROPERTIES[7] = USER_ID;
    PROPERTIES[8] = DOWNLOAD_PATH;
    PROPERTIES[9] = STATUS;
    PROPERTIES[10] = ENABLED;
    PROPERTIES[11] = LATITUDE;
    PROPERTIES[12] = LONGITUDE;
    PROPERTIES[13] = GO_TO;
  }

  // ~ Constructors
  // -----------------------------------------------------------------------------------------------

  public KMLDb() {
    super();
  }

  /**
   * Copies the values in the cursor's current row into the new model after the base constructor
   * has run.
   */
  public KMLDb(SquidCursor<KMLDb> cursor) {
    this();
    readPropertiesFromCursor(cursor);
  }

  public KMLDb(ContentValues cv) {
    this(cv, PROPERTIES);
  }

  /**
   * Only the listed properties are read from cv. For example, passing NAME and STATUS leaves the
   * other columns unset, so reads of them fall back to defaultValues.
   */
  public KMLDb(ContentValues cv, Property<?>... withProperties) {
    this();
    readPropertiesFromContentValues(cv, withProperties);
  }

  @Override
  public KMLDb clone() {
    // Narrows the return type so callers need no cast; the cast relies on the base clone returning
    // a KMLDb.
    return (KMLDb) super.clone();
  }

  public Integer getKmlId() {
    return get(KML_ID);
  }

  /**
   * Each setter returns this, so calls chain, e.g. new
   * KMLDb().setName(n).setStatus(KMLDb.DOWNLOADING).
   */
  public KMLDb setKmlId(Integer value) {
    set(KML_ID, value);
    return this;
  }

  public Long getDownloadId() {
    return get(DOWNLOAD_ID);
  }

  public KMLDb setDownloadId(Long value) {
    set(DOWNLOAD_ID, value);
    return this;
  }

  public String getName() {
    return get(NAME);
  }

  public KMLDb setName(String value) {
    set(NAME, value);
    return this;
  }

  public String getFilename() {
    return get(FILENAME);
  }

  public KMLDb setFilename(String value) {
    set(FILENAME, value);
    return this;
  }

  public String getFilepath() {
    return get(FILEPATH);
  }

  public KMLDb setFilepath(String value) {
    set(FILEPATH, value);
    return this;
  }

  public String getCreatedDate() {
    return get(CREATED_DATE);
  }

  public KMLDb setCreatedDate(String value) {
    set(CREATED_DATE, value);
    return this;
  }

  public Integer getUserId() {
    return get(USER_ID);
  }

  public KMLDb setUserId(Integer value) {
    set(USER_ID, value);
    return this;
  }

  public String getDownloadPath() {
    return get(DOWNLOAD_PATH);
  }

  public KMLDb setDownloadPath(String value) {
    set(DOWNLOAD_PATH, value);
    return this;
  }

  public Integer getStatus() {
    return get(STATUS);
  }

  public KMLDb setStatus(Integer value) {
    set(STATUS, value);
    return this;
  }

  public Boolean isEnabled() {
    return get(ENABLED);
  }

  public KMLDb setIsEnabled(Boolean value) {
    set(ENABLED, value);
    return this;
  }

  /**
   * LATITUDE and LONGITUDE default to null, so a row without a location returns null here;
   * unboxing that into a double throws NullPointerException.
   */
  public Double getLatitude() {
    return get(LATITUDE);
  }

  public KMLDb setLatitude(Double value) {
    set(LATITUDE, value);
    return this;
  }

  public Double getLongitude() {
    return get(LONGITUDE);
  }

  public KMLDb setLongitude(Double value) {
    set(LONGITUDE, value);
    return this;
  }

  public Boolean isGoTo() {
    return get(GO_TO);
  }

  public KMLDb setIsGoTo(Boolean value) {
    set(GO_TO, value);
    return this;
  }

  /**
   * Returns the same ID the static block registered with TABLE as its id property.
   */
  @Override
  public Property.LongProperty getIdProperty()
  {
    return ID;
  }

  @Override
  public KMLDb setId(long rowId)
  {
    super.setId(rowId);
    return this;
  }

  /**
   * One static map shared by every KMLDb and returned as-is by getDefaultValues, so changing its
   * contents changes the defaults for all instances.
   */
  protected static final ContentValues defaultValues = new ContentValues();

  static {
    // Keys are the column names from getName(). Nullable columns get explicit nulls, while STATUS
    // gets NO_ACTION and ENABLED and GO_TO get false, matching their SQL DEFAULT 0.
    defaultValues.putNull(KML_ID.getName());
    defaultValues.putNull(DOWNLOAD_ID.getName());
    defaultValues.putNull(NAME.getName());
    defaultValues.putNull(FILENAME.getName());
    defaultValues.putNull(FILEPATH.getName());
    defaultValues.putNull(CREATED_DATE.getName());
    defaultValues.putNull(USER_ID.getName());
    defaultValues.putNull(DOWNLOAD_PATH.getName());
    defaultValues.put(STATUS.getName(), NO_ACTION);
    defaultValues.put(ENABLED.getName(), false);
    defaultValues.putNull(LATITUDE.getName());
    defaultValues.putNull(LONGITUDE.getName());
    defaultValues.put(GO_TO.getName(), false);
  }

  @Override
  public ContentValues getDefaultValues()
  {
    return defaultValues;
  }

  @Override
  protected Parcelable.Creator<? extends AbstractModel> getCreator()
  {
    return CREATOR;
  }

  /**
   * Rebuilds KMLDb instances from a Parcel; getCreator hands it to the base model, and since that
   * is an instance call, this field is already set by then.
   */
  public static final Parcelable.Creator<KMLDb> CREATOR = new AbstractModel.ModelCreator<KMLDb>(KMLDb.class);
}
