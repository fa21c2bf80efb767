/*
 * Maps rows of the SQLite table "custom_packages" through SquiDB. Each row holds a downloadable
 * data package's ids, name, download details, status, counters and owner. The static block wires
 * the shared PROPERTIES array and the default values, and the fluent getters and setters read and
 * write the model's values by property.
 */
package com.pelvotix.eddmapspro.data.model;

import android.content.ContentValues;
import android.os.Parcelable;

import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Table;

public class CustomPackage extends TableModel {
  /**
   * These status codes match CustomDataPackageSpec and are the values meant for the STATUS column.
   * 0 is also the column default.
   */
  public static final int NO_ACTION = 0;
  public static final int AVAILABLE = 99;
  public static final int DOWNLOADING = 1;
  public static final int DOWNLOADED = 2;
  public static final int PARSING = 3;

  /**
   * Sized for exactly thirteen columns. The array reaches TABLE while still empty and is filled in
   * the static block, so adding a column means enlarging it and assigning a new slot.
   */
  public static final Property<?>[] PROPERTIES = new Property[13];
  public static final Table TABLE = new Table(CustomPackage.class, PROPERTIES, "custom_packages", null);
  public static final Property.LongProperty ID = new Property.LongProperty(TABLE, "_id", "PRIMARY KEY AUTOINCREMENT");
  /**
   * The package id and name have no column constraint and no entry in defaultValues, so an unset
   * value reads as missing rather than as a default.
   */
  public static final Property.IntegerProperty PACKAGE_ID = new Property.IntegerProperty(TABLE, "packageId");
  public static final Property.StringProperty PACKAGE_NAME = new Property.StringProperty(TABLE, "packageName");
  /**
   * Booleans are stored as integers with a default of 0, which matches the false put into
   * defaultValues.
   */
  public static final Property.BooleanProperty ENABLED = new Property.BooleanProperty(TABLE, "enabled", "DEFAULT 0");
  public static final Property.LongProperty DOWNLOAD_ID = new Property.LongProperty(TABLE, "downloadId", "DEFAULT NULL");
  public static final Property.StringProperty DOWNLOAD_URL = new Property.StringProperty(TABLE, "downloadUrl", "DEFAULT NULL");
  public static final Property.StringProperty DOWNLOAD_PATH = new Property.StringProperty(TABLE, "downloadPath", "DEFAULT NULL");
  public static final Property.IntegerProperty STATUS = new Property.IntegerProperty(TABLE, "status", "DEFAULT 0");
  public static final Property.IntegerProperty MAPPING_COUNT = new Property.IntegerProperty(TABLE, "mappingCount", "DEFAULT 0");
  public static final Property.IntegerProperty REVISIT_COUNT = new Property.IntegerProperty(TABLE, "revisitCount", "DEFAULT 0");
  public static final Property.IntegerProperty MAPPING_COUNT_YEAR = new Property.IntegerProperty(TABLE, "mappingCountYear", "DEFAULT 0");
  public static final Property.IntegerProperty REVISIT_COUNT_YEAR = new Property.IntegerProperty(TABLE, "revisitCountYear", "DEFAULT 0");
  public static final Property.IntegerProperty USER_ID = new Property.IntegerProperty(TABLE, "userId", "DEFAULT NULL");
  protected static final ContentValues defaultValues = new ContentValues();
  public static final Parcelable.Creator<CustomPackage> CREATOR = new ModelCreator<>(CustomPackage.class);

  static {
    // Registers "_id" as the row id so that setId and SquiDB lookups target it.
    TABLE.setIdProperty(ID);
    PROPERTIES[0] = ID;
    PROPERTIES[1] = PACKAGE_ID;
    PROPERTIES[2] = PACKAGE_NAME;
    PROPERTIES[3] = ENABLED;
    PROPERTIES[4] = DOWNLOAD_ID;
    PROPERTIES[5] = DOWNLOAD_URL;
    PROPERTIES[6] = DOWNLOAD_PATH;
    PROPERTIES[7] = STATUS;
    PROPERTIES[8] = MAPPING_COUNT;
    PROPERTIES[9] = REVISIT_COUNT;
    PROPERTIES[10] = MAPPING_COUNT_YEAR;
    PROPERTIES[11] = REVISIT_COUNT_YEAR;
    PROPERTIES[12] = USER_ID;

    // Each entry repeats its column's DEFAULT clause, so unsaved models and stored rows agree. For
    // example, a new package reports status 0 and all four counters as 0.
    defaultValues.put(ENABLED.getName(), false);
    defaultValues.putNull(DOWNLOAD_ID.getName());
    defaultValues.putNull(DOWNLOAD_URL.getName());
    defaultValues.putNull(DOWNLOAD_PATH.getName());
    defaultValues.put(STATUS.getName(), 0);
    defaultValues.put(MAPPING_COUNT.getName(), 0);
    defaultValues.put(REVISIT_COUNT.getName(), 0);
    defaultValues.put(MAPPING_COUNT_YEAR.getName(), 0);
    defaultValues.put(REVISIT_COUNT_YEAR.getName(), 0);
    // The user id defaults to null, so a package with no owner is kept apart from a user with id
    // 0.
    defaultValues.putNull(USER_ID.getName());
  }

  @Override
  public Property.LongProperty getIdProperty() {
    return ID;
  }

  @Override
  public ContentValues getDefaultValues() {
    return defaultValues;
  }

  public CustomPackage() {
  }

  /**
   * Loads only the columns the cursor selected. The rest keep the defaults.
   */
  public CustomPackage(SquidCursor<CustomPackage> c) {
    this();
    readPropertiesFromCursor(c);
  }

  public CustomPackage(ContentValues values) {
    this(values, PROPERTIES);
  }

  /**
   * Reads only the listed properties from values and ignores other keys.
   */
  public CustomPackage(ContentValues values, Property<?>... withProperties) {
    this();
    readPropertiesFromContentValues(values, withProperties);
  }

  @Override
  public CustomPackage clone() {
    return (CustomPackage) super.clone();
  }

  public Integer getPackageId() {
    return get(PACKAGE_ID);
  }

  public CustomPackage setPackageId(Integer packageId) {
    set(PACKAGE_ID, packageId);
    return this;
  }

  public String getPackageName() {
    return get(PACKAGE_NAME);
  }

  public CustomPackage setPackageName(String packageName) {
    set(PACKAGE_NAME, packageName);
    return this;
  }

  /**
   * Returns a boxed Boolean, so callers that unbox it need the value to be set, either by the
   * default or by a stored row.
   */
  public Boolean isEnabled() {
    return get(ENABLED);
  }

  /**
   * The setter name keeps the "Is" prefix from the getter.
   */
  public CustomPackage setIsEnabled(Boolean enabled) {
    set(ENABLED, enabled);
    return this;
  }

  public Long getDownloadId() {
    return get(DOWNLOAD_ID);
  }

  public CustomPackage setDownloadId(Long downloadId) {
    set(DOWNLOAD_ID, downloadId);
    return this;
  }

  public String getDownloadUrl() {
    return get(DOWNLOAD_URL);
  }

  public CustomPackage setDownloadUrl(String downloadUrl) {
    set(DOWNLOAD_URL, downloadUrl);
    return this;
  }

  public String getDownloadPath() {
    return get(DOWNLOAD_PATH);
  }

  public CustomPackage setDownloadPath(String downloadPath) {
    set(DOWNLOAD_PATH, downloadPath);
    return this;
  }

  public Integer getStatus() {
    return get(STATUS);
  }

  public CustomPackage setStatus(Integer status) {
    set(STATUS, status);
    return this;
  }

  public Integer getMappingCount() {
    return get(MAPPING_COUNT);
  }

  public CustomPackage setMappingCount(Integer mappingCount) {
    set(MAPPING_COUNT, mappingCount);
    return this;
  }

  public Integer getRevisitCount() {
    return get(REVISIT_COUNT);
  }

  public CustomPackage setRevisitCount(Integer revisitCount) {
    set(REVISIT_COUNT, revisitCount);
    return this;
  }

  public Integer getMappingCountYear() {
    return get(MAPPING_COUNT_YEAR);
  }

  public CustomPackage setMappingCountYear(Integer mappingCountYear) {
    set(MAPPING_COUNT_YEAR, mappingCountYear);
    return this;
  }

  public Integer getRevisitCountYear() {
    return get(REVISIT_COUNT_YEAR);
  }

  public CustomPackage setRevisitCountYear(Integer revisitCountYear) {
    set(REVISIT_COUNT_YEAR, revisitCountYear);
    return this;
  }

  public Integer getUserId() {
    return get(USER_ID);
  }

  public CustomPackage setUserId(Integer userId) {
    set(USER_ID, userId);
    return this;
  }

  @Override
  public CustomPackage setId(long id) {
    super.setId(id);
    return this;
  }

  @Override
  protected Parcelable.Creator<? extends AbstractModel> getCreator() {
    return CREATOR;
  }
}
