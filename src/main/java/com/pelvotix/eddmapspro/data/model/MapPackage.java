/*
 * Maps rows of the map_packages SQLite table onto a SquiDB model holding a package id and name, a
 * download id, URL and path, a size and a status. Static setup creates TABLE, then the eight
 * column properties bound to it, then fills PROPERTIES and sets ID as the row id. Instances come
 * from a cursor row or ContentValues, change through setters that return this, and use
 * defaultValues for columns not set or read. The exceptions are packageId and packageName, which
 * have no default entry. CREATOR lets instances cross a Parcel.
 */
package com.pelvotix.eddmapspro.data.model;

import android.content.ContentValues;
import android.os.Parcelable;

import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Table;

public class MapPackage extends TableModel {

  /**
   * Codes for STATUS. Beyond the download steps there are EXTRACTING (3) and AVAILABLE (99), so
   * the codes are not contiguous. NO_ACTION (0) matches the SQL default and defaultValues.
   */
  public static final int NO_ACTION = 0;
  public static final int DOWNLOADING = 1;
  public static final int DOWNLOADED = 2;
  public static final int EXTRACTING = 3;
  public static final int AVAILABLE = 99;

  /** A list containing all properties of this model (including the rowid property), filled below **/
  public static final Property<?>[] PROPERTIES = new Property<?>[8];

  /** The table for these model objects */
  public static final Table TABLE = new Table(MapPackage.class, PROPERTIES, "map_packages", null);

  /** The ID property (mapped to the _id column) */
  public static final Property.LongProperty ID = new Property.LongProperty(TABLE, "_id", "PRIMARY KEY AUTOINCREMENT");

  /** An integer column */
  public static final Property.IntegerProperty PACKAGE_ID = new Property.IntegerProperty(TABLE, "packageId");

  /** A string column */
  public static final Property.StringProperty PACKAGE_NAME = new Property.StringProperty(
      TABLE, "packageName");

  /** A long column */
  public static final Property.LongProperty DOWNLOAD_ID = new Property.LongProperty(TABLE, "downloadId", "DEFAULT NULL");

  /** A string column */
  public static final Property.StringProperty DOWNLOAD_URL = new Property.StringProperty(TABLE, "downloadUrl", "DEFAULT NULL");

  /** A string column */
  public static final Property.StringProperty DOWNLOAD_PATH = new Property.StringProperty(TABLE, "downloadPath", "DEFAULT NULL");

  /** A long column */
  public static final Property.LongProperty SIZE = new Property.LongProperty(TABLE, "size", "DEFAULT NULL");

  /** An integer column */
  public static final Property.IntegerProperty STATUS = new Property.IntegerProperty(TABLE, "status", "DEFAULT 0");

  static {
    // Static initialisers run in text order, so TABLE and all column properties exist here.
    // PROPERTIES is filled now because each Property needed TABLE before it could be built.
    // Indices 0 to 7 fill the eight slots, so a new column needs a larger array and a new
    // assignment.
    TABLE.setIdProperty(ID);
    PROPERTIES[0] = ID;
    PROPERTIES[1] = PACKAGE_ID;
    PROPERTIES[2] = PACKAGE_NAME;
    PROPERTIES[3] = DOWNLOAD_ID;
    PROPERTIES[4] = DOWNLOAD_URL;
    PROPERTIES[5] = DOWNLOAD_PATH;
    PROPERTIES[6] = SIZE;
    PROPERTIES[7] = STATUS;
  }

  // ~ Constructors
  // -----------------------------------------------------------------------------------------------

  public MapPackage() {
    super();
  }

  public MapPackage(SquidCursor<MapPackage> cursor) {
    this();
    readPropertiesFromCursor(cursor);
  }

  /**
   * Reads every column in PROPERTIES from cv, ID included; the varargs constructor below reads
   * only the listed ones.
   */
  public MapPackage(ContentValues cv) {
    this(cv, PROPERTIES);
  }

  public MapPackage(ContentValues cv, Property<?>... withProperties) {
    this();
    readPropertiesFromContentValues(cv, withProperties);
  }

  @Override
  public MapPackage clone() {
    return (MapPackage) super.clone();
  }

  public Integer getPackageId() {
    return get(PACKAGE_ID);
  }

  public MapPackage setPackageId(Integer value) {
    set(PACKAGE_ID, value);
    return this;
  }

  public String getPackageName() {
    return get(PACKAGE_NAME);
  }

  public MapPackage setPackageName(String value) {
    set(PACKAGE_NAME, value);
    return this;
  }

  public Long getDownloadId() {
    return get(DOWNLOAD_ID);
  }

  public MapPackage setDownloadId(Long value) {
    set(DOWNLOAD_ID, value);
    return this;
  }

  public String getDownloadUrl() {
    return get(DOWNLOAD_URL);
  }

  public MapPackage setDownloadUrl(String value) {
    set(DOWNLOAD_URL, value);
    return this;
  }

  public String getDownloadPath() {
    return get(DOWNLOAD_PATH);
  }

  public MapPackage setDownloadPath(String value) {
    set(DOWNLOAD_PATH, value);
    return this;
  }

  public Long getSize() {
    return get(SIZE);
  }

  public MapPackage setSize(Long value) {
    set(SIZE, value);
    return this;
  }

  public Integer getStatus() {
    return get(STATUS);
  }

  /**
   * Takes any Integer, including AVAILABLE (99); nothing here checks it against the codes above.
   */
  public MapPackage setStatus(Integer value) {
    set(STATUS, value);
    return this;
  }

  @Override
  public Property.LongProperty getIdProperty()
  {
    return ID;
  }

  @Override
  public MapPackage setId(long rowId)
  {
    super.setId(rowId);
    return this;
  }

  /**
   * Shared by every MapPackage and returned directly by getDefaultValues, so changing it changes
   * the defaults of all instances.
   */
  protected static final ContentValues defaultValues = new ContentValues();

  static {
    // PACKAGE_ID and PACKAGE_NAME get no entry here and no SQL DEFAULT clause. The other columns
    // default to null, except STATUS, which defaults to NO_ACTION.
    defaultValues.putNull(DOWNLOAD_ID.getName());
    defaultValues.putNull(DOWNLOAD_URL.getName());
    defaultValues.putNull(DOWNLOAD_PATH.getName());
    defaultValues.putNull(SIZE.getName());
    defaultValues.put(STATUS.getName(), NO_ACTION);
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
   * Parcelable creator that rebuilds MapPackage objects; getCreator hands it to the base model.
   */
  public static final Parcelable.Creator<MapPackage> CREATOR = new AbstractModel.ModelCreator<MapPackage>(MapPackage.class);
}
