/*
 * Maps rows of the mbtile_packages SQLite table onto a SquiDB model holding one package's ids,
 * name, file location, size, owner id, download path, download status and enabled flag. Static
 * setup builds TABLE first, then the column properties bound to it, then fills PROPERTIES and
 * marks ID as the row id. Models are built empty, from a cursor row or from ContentValues, changed
 * through chaining setters, and read defaultValues for columns not yet set or loaded. CREATOR
 * supports passing them in a Parcel.
 */
package com.pelvotix.eddmapspro.data.model;

import android.content.ContentValues;
import android.os.Parcelable;

import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Table;

public class MBTiles extends TableModel {

  /**
   * Values for STATUS. NO_ACTION (0) is both the SQL column default and the defaultValues entry,
   * so a new row starts with it.
   */
  public static final int NO_ACTION = 0;
  public static final int DOWNLOADING = 1;
  public static final int DOWNLOADED = 2;

  /** A list containing all properties of this model (including the rowid property), filled below **/
  public static final Property<?>[] PROPERTIES = new Property<?>[11];

  /** The table for these model objects */
  public static final Table TABLE = new Table(MBTiles.class, PROPERTIES, "mbtile_packages", null);

  /** The ID property (mapped to the _id column) */
  public static final Property.LongProperty ID = new Property.LongProperty(TABLE, "_id", "PRIMARY KEY AUTOINCREMENT");

  /** An integer column */
  public static final Property.IntegerProperty PACKAGE_ID = new Property.IntegerProperty(TABLE, "packageId", "DEFAULT NULL");

  /** A long column */
  public static final Property.LongProperty DOWNLOAD_ID = new Property.LongProperty(TABLE, "downloadId", "DEFAULT NULL");

  /** A string column */
  public static final Property.StringProperty PACKAGE_NAME = new Property.StringProperty(TABLE, "packageName", "DEFAULT NULL");

  /** A string column */
  public static final Property.StringProperty FILENAME = new Property.StringProperty(TABLE, "filename", "DEFAULT NULL");

  /** A string column */
  public static final Property.StringProperty FILEPATH = new Property.StringProperty(TABLE, "filepath", "DEFAULT NULL");

  /** A long column */
  public static final Property.LongProperty SIZE = new Property.LongProperty(TABLE, "size", "DEFAULT NULL");

  /** An integer column */
  public static final Property.IntegerProperty USER_ID = new Property.IntegerProperty(TABLE, "userId", "DEFAULT NULL");

  /** A string column */
  public static final Property.StringProperty DOWNLOAD_PATH = new Property.StringProperty(TABLE, "downloadPath", "DEFAULT NULL");

  /** An integer column */
  public static final Property.IntegerProperty STATUS = new Property.IntegerProperty(TABLE, "status", "DEFAULT 0");

  /** A boolean column */
  public static final Property.BooleanProperty ENABLED = new Property.BooleanProperty(TABLE, "enabled", "DEFAULT 0");

  static {
    // Executes after all column fields above because static initialisers run in text order.
    // PROPERTIES had to exist, still empty, when TABLE was built, since every Property needs
    // TABLE. The 11 assignments fill indices 0 to 10 exactly, so a new column needs both a bigger
    // array and a new entry.
    TABLE.setIdProperty(ID);
    PROPERTIES[0] = ID;
    PROPERTIES[1] = PACKAGE_ID;
    PROPERTIES[2] = DOWNLOAD_ID;
    PROPERTIES[3] = PACKAGE_NAME;
    PROPERTIES[4] = FILENAME;
    PROPERTIES[5] = FILEPATH;
    PROPERTIES[6] = SIZE;
    PROPERTIES[7] = USER_ID;
    PROPERTIES[8] = DOWNLOAD_PATH;
    PROPERTIES[9] = STATUS;
    PROPERTIES[10] = ENABLED;
  }

  // ~ Constructors
  // -----------------------------------------------------------------------------------------------

  public MBTiles() {
    super();
  }

  /**
   * Loads the cursor's current row into the freshly constructed model.
   */
  public MBTiles(SquidCursor<MBTiles> cursor) {
    this();
    readPropertiesFromCursor(cursor);
  }

  public MBTiles(ContentValues cv) {
    this(cv, PROPERTIES);
  }

  /**
   * Reads only withProperties from cv; the one-argument constructor passes PROPERTIES so that
   * every column, ID included, is read.
   */
  public MBTiles(ContentValues cv, Property<?>... withProperties) {
    this();
    readPropertiesFromContentValues(cv, withProperties);
  }

  @Override
  public MBTiles clone() {
    // Overrides clone with the concrete return type; the cast relies on the base clone returning
    // an MBTiles.
    return (MBTiles) super.clone();
  }

  public Integer getPackageId() {
    return get(PACKAGE_ID);
  }

  public MBTiles setPackageId(Integer value) {
    set(PACKAGE_ID, value);
    return this;
  }

  public Long getDownloadId() {
    return get(DOWNLOAD_ID);
  }

  public MBTiles setDownloadId(Long value) {
    set(DOWNLOAD_ID, value);
    return this;
  }

  public String getPackageName() {
    return get(PACKAGE_NAME);
  }

  public MBTiles setPackageName(String value) {
    set(PACKAGE_NAME, value);
    return this;
  }

  public String getFilename() {
    return get(FILENAME);
  }

  public MBTiles setFilename(String value) {
    set(FILENAME, value);
    return this;
  }

  public String getFilepath() {
    return get(FILEPATH);
  }

  public MBTiles setFilepath(String value) {
    set(FILEPATH, value);
    return this;
  }

  public Long getSize() {
    return get(SIZE);
  }

  /**
   * SIZE is nullable, so this returns null until a size is set or read; callers unboxing it to
   * long must check first.
   */
  public MBTiles setSize(Long value) {
    set(SIZE, value);
    return this;
  }

  public Integer getUserId() {
    return get(USER_ID);
  }

  public MBTiles setUserId(Integer value) {
    set(USER_ID, value);
    return this;
  }

  public String getDownloadPath() {
    return get(DOWNLOAD_PATH);
  }

  public MBTiles setDownloadPath(String value) {
    set(DOWNLOAD_PATH, value);
    return this;
  }

  public Integer getStatus() {
    return get(STATUS);
  }

  public MBTiles setStatus(Integer value) {
    set(STATUS, value);
    return this;
  }

  public Boolean isEnabled() {
    return get(ENABLED);
  }

  public MBTiles setIsEnabled(Boolean value) {
    set(ENABLED, value);
    return this;
  }

  /**
   * Gives the base model the same ID property registered on TABLE.
   */
  @Override
  public Property.LongProperty getIdProperty()
  {
    return ID;
  }

  @Override
  public MBTiles setId(long rowId)
  {
    super.setId(rowId);
    return this;
  }

  /**
   * A single static map shared by every MBTiles. getDefaultValues returns it directly, so any
   * change to it alters the defaults of all instances.
   */
  protected static final ContentValues defaultValues = new ContentValues();

  static {
    // Each key is a column name. All columns except STATUS and ENABLED default to null, and those
    // two get NO_ACTION and false to agree with their SQL DEFAULT 0.
    defaultValues.putNull(PACKAGE_ID.getName());
    defaultValues.putNull(DOWNLOAD_ID.getName());
    defaultValues.putNull(PACKAGE_NAME.getName());
    defaultValues.putNull(FILENAME.getName());
    defaultValues.putNull(FILEPATH.getName());
    defaultValues.putNull(SIZE.getName());
    defaultValues.putNull(USER_ID.getName());
    defaultValues.putNull(DOWNLOAD_PATH.getName());
    defaultValues.put(STATUS.getName(), NO_ACTION);
    defaultValues.put(ENABLED.getName(), false);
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
   * Parcelable creator that rebuilds MBTiles objects; getCreator returns it to the base model.
   */
  public static final Parcelable.Creator<MBTiles> CREATOR = new AbstractModel.ModelCreator<MBTiles>(MBTiles.class);
}
