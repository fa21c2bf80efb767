package com.pelvotix.eddmapspro.data.model;

import android.content.ContentValues;
import android.os.Parcelable;

import com.pelvotix.eddmapspro.login.Account;
import com.pelvotix.eddmapspro.upload.PendingItem;
import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Table;

import java.util.List;

import okhttp3.MultipartBody;

/**
 * Model for one row of the "sitemonitoring_reports" table, with one static Property per column and
 * a typed getter and setter for each. It also implements PendingItem, so a report can be queued
 * and sent by the upload code.
 */
@SuppressWarnings("unused")
public class SiteMonitoringReport extends TableModel implements PendingItem {

  /**
   * Sized for exactly 41 columns, which the static block below fills at indices 0 through 40.
   * Adding or removing a column means changing this size and those assignments together. Otherwise
   * a slot stays null or an assignment runs past the end of the array.
   */
  public static final Property<?>[] PROPERTIES = new Property<?>[41];

  /**
   * The table receives this array while it is still empty. The static block fills the same array
   * later, and the table sees those entries only because the reference is shared. TABLE must be
   * declared before the Property fields, because each of them is built against it during class
   * initialization.
   */
  public static final Table TABLE = new Table(SiteMonitoringReport.class, PROPERTIES, "sitemonitoring_reports", null);

  /**
   * The _id column in this table
   * @see #getId()
   */
  public static final Property.LongProperty ID
      = new Property.LongProperty(TABLE, "_id", "PRIMARY KEY AUTOINCREMENT");

  /**
   * uuid text
   */
  public static final Property.StringProperty UUID
      = new Property.StringProperty(TABLE, "uuid", "DEFAULT NULL");

  /**
   * observationDate text
   */
  public static final Property.StringProperty OBSERVATION_DATE
      = new Property.StringProperty(TABLE, "observationDate", "DEFAULT NULL");

  /**
   * createdDate INTEGER
   */
  public static final Property.LongProperty CREATED_DATE
      = new Property.LongProperty(TABLE, "createdDate", "DEFAULT NULL");

  /**
   * subId INTEGER
   */
  public static final Property.IntegerProperty SUB_ID
      = new Property.IntegerProperty(TABLE, "subId", "DEFAULT NULL");

  /**
   * userId INTEGER
   */
  public static final Property.IntegerProperty USER_ID
      = new Property.IntegerProperty(TABLE, "userId", "DEFAULT NULL");

  /**
   * image1 TEXT
   */
  public static final Property.StringProperty IMAGE_1
      = new Property.StringProperty(TABLE, "image1", "DEFAULT NULL");

  /**
   * image2 TEXT
   */
  public static final Property.StringProperty IMAGE_2
      = new Property.StringProperty(TABLE, "image2", "DEFAULT NULL");

  /**
   * image3 TEXT
   */
  public static final Property.StringProperty IMAGE_3
      = new Property.StringProperty(TABLE, "image3", "DEFAULT NULL");

  /**
   * image4 TEXT
   */
  public static final Property.StringProperty IMAGE_4
      = new Property.StringProperty(TABLE, "image4", "DEFAULT NULL");

  /**
   * image5 TEXT
   */
  public static final Property.StringProperty IMAGE_5
      = new Property.StringProperty(TABLE, "image5", "DEFAULT NULL");

  /**
   * siteId INTEGER
   */
  public static final Property.IntegerProperty SITE_ID
      = new Property.IntegerProperty(TABLE, "siteId", "DEFAULT NULL");

  /**
   * projectId INTEGER
   */
  public static final Property.IntegerProperty PROJECT_ID
      = new Property.IntegerProperty(TABLE, "projectId", "DEFAULT NULL");

  /**
   * formid text
   */
  public static final Property.StringProperty FORMID
      = new Property.StringProperty(TABLE, "formid", "DEFAULT NULL");

  /**
   * status INTEGER
   */
  public static final Property.IntegerProperty STATUS
      = new Property.IntegerProperty(TABLE, "status", "DEFAULT 0");

  /**
   * EradicationStatus TEXT
   */
  public static final Property.StringProperty ERADICATION_STATUS
      = new Property.StringProperty(TABLE, "EradicationStatus", "DEFAULT NULL");

  /**
   * Quantity TEXT
   */
  public static final Property.StringProperty QUANTITY
      = new Property.StringProperty(TABLE, "Quantity", "DEFAULT NULL");

  /**
   * QuantityUnit TEXT
   */
  public static final Property.StringProperty QUANTITY_UNIT
      = new Property.StringProperty(TABLE, "QuantityUnit", "DEFAULT NULL");

  /**
   * Incidence TEXT
   */
  public static final Property.StringProperty INCIDENCE
      = new Property.StringProperty(TABLE, "Incidence", "DEFAULT NULL");

  /**
   * IncidenceUnit TEXT
   */
  public static final Property.StringProperty INCIDENCE_UNIT
      = new Property.StringProperty(TABLE, "IncidenceUnit", "DEFAULT NULL");

  /**
   * IncidenceString TEXT
   */
  public static final Property.StringProperty INCIDENCE_STRING
      = new Property.StringProperty(TABLE, "IncidenceString", "DEFAULT NULL");

  /**
   * Severity TEXT
   */
  public static final Property.StringProperty SEVERITY
      = new Property.StringProperty(TABLE, "Severity", "DEFAULT NULL");

  /**
   * SeverityUnit TEXT
   */
  public static final Property.StringProperty SEVERITY_UNIT
      = new Property.StringProperty(TABLE, "SeverityUnit", "DEFAULT NULL");

  /**
   * SeverityString TEXT
   */
  public static final Property.StringProperty SEVERITY_STRING
      = new Property.StringProperty(TABLE, "SeverityString", "DEFAULT NULL");

  /**
   * CollectionTimeInMinutes TEXT
   */
  public static final Property.StringProperty COLLECTION_TIME_IN_MINUTES
      = new Property.StringProperty(TABLE, "CollectionTimeInMinutes", "DEFAULT NULL");

  /**
   * Comments TEXT
   */
  public static final Property.StringProperty COMMENTS
      = new Property.StringProperty(TABLE, "Comments", "DEFAULT NULL");

  /**
   * Egg TEXT
   */
  public static final Property.StringProperty EGG
      = new Property.StringProperty(TABLE, "Egg", "DEFAULT NULL");

  /**
   * Larvae TEXT
   */
  public static final Property.StringProperty LARVAE
      = new Property.StringProperty(TABLE, "Larvae", "DEFAULT NULL");

  /**
   * Adult TEXT
   */
  public static final Property.StringProperty ADULT
      = new Property.StringProperty(TABLE, "Adult", "DEFAULT NULL");

  /**
   * Nymph TEXT
   */
  public static final Property.StringProperty NYMPH
      = new Property.StringProperty(TABLE, "Nymph", "DEFAULT NULL");

  /**
   * Alata TEXT
   */
  public static final Property.StringProperty ALATA
      = new Property.StringProperty(TABLE, "Alata", "DEFAULT NULL");

  /**
   * Aptera TEXT
   */
  public static final Property.StringProperty APTERA
      = new Property.StringProperty(TABLE, "Aptera", "DEFAULT NULL");

  /**
   * Instar1 TEXT
   */
  public static final Property.StringProperty INSTAR_1
      = new Property.StringProperty(TABLE, "Instar1", "DEFAULT NULL");

  /**
   * Instar2 TEXT
   */
  public static final Property.StringProperty INSTAR_2
      = new Property.StringProperty(TABLE, "Instar2", "DEFAULT NULL");

  /**
   * Instar3 TEXT
   */
  public static final Property.StringProperty INSTAR_3
      = new Property.StringProperty(TABLE, "Instar3", "DEFAULT NULL");

  /**
   * Instar4 TEXT
   */
  public static final Property.StringProperty INSTAR_4
      = new Property.StringProperty(TABLE, "Instar4", "DEFAULT NULL");

  /**
   * Instar5 TEXT
   */
  public static final Property.StringProperty INSTAR_5
      = new Property.StringProperty(TABLE, "Instar5", "DEFAULT NULL");

  /**
   * Pupae TEXT
   */
  public static final Property.StringProperty PUPAE
      = new Property.StringProperty(TABLE, "Pupae", "DEFAULT NULL");

  /**
   * Male TEXT
   */
  public static final Property.StringProperty MALE
      = new Property.StringProperty(TABLE, "Male", "DEFAULT NULL");

  /**
   * Female TEXT
   */
  public static final Property.StringProperty FEMALE
      = new Property.StringProperty(TABLE, "Female", "DEFAULT NULL");

  /**
   * formIndex INTEGER
   */
  public static final Property.IntegerProperty FORM_INDEX
      = new Property.IntegerProperty(TABLE, "formIndex", "DEFAULT 0");

  static {
    // Marks _id as the row key. getIdProperty returns the same object, so the two must stay in
    // step.
    TABLE.setIdProperty(ID);
    // Every index from 0 to 40 must be assigned exactly once. A skipped or repeated index drops a
    // column from the list that both the table and the ContentValues constructor rely on. A new
    // column belongs at the end, with the array size raised to match.
    PROPERTIES[0] = ID;
    PROPERTIES[1] = UUID;
    PROPERTIES[2] = OBSERVATION_DATE;
    PROPERTIES[3] = CREATED_DATE;
    PROPERTIES[4] = SUB_ID;
    PROPERTIES[5] = USER_ID;
    PROPERTIES[6] = IMAGE_1;
    PROPERTIES[7] = IMAGE_2;
    PROPERTIES[8] = IMAGE_3;
    PROPERTIES[9] = IMAGE_4;
    PROPERTIES[10] = IMAGE_5;
    PROPERTIES[11] = SITE_ID;
    PROPERTIES[12] = PROJECT_ID;
    PROPERTIES[13] = FORMID;
    PROPERTIES[14] = STATUS;
    PROPERTIES[15] = ERADICATION_STATUS;
    PROPERTIES[16] = QUANTITY;
    PROPERTIES[17] = QUANTITY_UNIT;
    PROPERTIES[18] = INCIDENCE;
    PROPERTIES[19] = INCIDENCE_UNIT;
    PROPERTIES[20] = INCIDENCE_STRING;
    PROPERTIES[21] = SEVERITY;
    PROPERTIES[22] = SEVERITY_UNIT;
    PROPERTIES[23] = SEVERITY_STRING;
    PROPERTIES[24] = COLLECTION_TIME_IN_MINUTES;
    PROPERTIES[25] = COMMENTS;
    PROPERTIES[26] = EGG;
    PROPERTIES[27] = LARVAE;
    PROPERTIES[28] = ADULT;
    PROPERTIES[29] = NYMPH;
    PROPERTIES[30] = ALATA;
    PROPERTIES[31] = APTERA;
    PROPERTIES[32] = INSTAR_1;
    PROPERTIES[33] = INSTAR_2;
    PROPERTIES[34] = INSTAR_3;
    PROPERTIES[35] = INSTAR_4;
    PROPERTIES[36] = INSTAR_5;
    PROPERTIES[37] = PUPAE;
    PROPERTIES[38] = MALE;
    PROPERTIES[39] = FEMALE;
    PROPERTIES[40] = FORM_INDEX;
  }

  @Override
  public Property.LongProperty getIdProperty() {
    // Must be the same ID that TABLE.setIdProperty received in the static block above.
    return ID;
  }

  // Default values

  protected static final android.content.ContentValues defaultValues =
      new android.content.ContentValues();

  static {
    // There is no entry for _id here, so a new row gets its key from the AUTOINCREMENT column
    // rather than from this map. Every other column has an entry, and each one matches that
    // column's DEFAULT clause in the declarations above.
    defaultValues.putNull(UUID.getName());
    defaultValues.putNull(OBSERVATION_DATE.getName());
    defaultValues.putNull(CREATED_DATE.getName());
    defaultValues.putNull(SUB_ID.getName());
    defaultValues.putNull(USER_ID.getName());
    defaultValues.putNull(IMAGE_1.getName());
    defaultValues.putNull(IMAGE_2.getName());
    defaultValues.putNull(IMAGE_3.getName());
    defaultValues.putNull(IMAGE_4.getName());
    defaultValues.putNull(IMAGE_5.getName());
    defaultValues.putNull(SITE_ID.getName());
    defaultValues.putNull(PROJECT_ID.getName());
    defaultValues.putNull(FORMID.getName());
    // Zero here mirrors the "DEFAULT 0" clause on STATUS. If one changes, change the other, so
    // that a model built in memory and a row inserted without a status start from the same value.
    defaultValues.put(STATUS.getName(), 0);
    defaultValues.putNull(ERADICATION_STATUS.getName());
    defaultValues.putNull(QUANTITY.getName());
    defaultValues.putNull(QUANTITY_UNIT.getName());
    defaultValues.putNull(INCIDENCE.getName());
    defaultValues.putNull(INCIDENCE_UNIT.getName());
    defaultValues.putNull(INCIDENCE_STRING.getName());
    defaultValues.putNull(SEVERITY.getName());
    defaultValues.putNull(SEVERITY_UNIT.getName());
    defaultValues.putNull(SEVERITY_STRING.getName());
    defaultValues.putNull(COLLECTION_TIME_IN_MINUTES.getName());
    defaultValues.putNull(COMMENTS.getName());
    defaultValues.putNull(EGG.getName());
    defaultValues.putNull(LARVAE.getName());
    defaultValues.putNull(ADULT.getName());
    defaultValues.putNull(NYMPH.getName());
    defaultValues.putNull(ALATA.getName());
    defaultValues.putNull(APTERA.getName());
    defaultValues.putNull(INSTAR_1.getName());
    defaultValues.putNull(INSTAR_2.getName());
    defaultValues.putNull(INSTAR_3.getName());
    defaultValues.putNull(INSTAR_4.getName());
    defaultValues.putNull(INSTAR_5.getName());
    defaultValues.putNull(PUPAE.getName());
    defaultValues.putNull(MALE.getName());
    defaultValues.putNull(FEMALE.getName());
    // Zero mirrors the "DEFAULT 0" clause on FORM_INDEX. This and STATUS are the only columns with
    // a non-null default.
    defaultValues.put(FORM_INDEX.getName(), 0);
  }

  @Override
  public ContentValues getDefaultValues() {
    // Returns the one shared static map, not a copy. Any change made to it through this call
    // alters the defaults seen by every instance.
    return defaultValues;
  }

  /**
   * Construct a new, empty model object
   */
  public SiteMonitoringReport() {
    super();
  }

  /**
   * Construct a new model object that reads its values from the given cursor.
   * The cursor must have been created on a query on {@link SiteMonitoringReport#TABLE}.
   *
   * @param cursor a cursor on a query on {@link SiteMonitoringReport#TABLE}
   */
  public SiteMonitoringReport(SquidCursor<SiteMonitoringReport> cursor) {
    // Runs the empty constructor first so the cursor values are read into a freshly set up model.
    this();
    // Values come from the cursor's current row, so the caller positions the cursor before
    // constructing.
    readPropertiesFromCursor(cursor);
  }

  /**
   * Construct a new model object with the specified values.
   * @param values A set of values to initialize this model with
   */
  public SiteMonitoringReport(ContentValues values) {
    // Passes the full PROPERTIES list, so this behaves like naming all 41 columns in the varargs
    // constructor.
    this(values, PROPERTIES);
  }

  /**
   * Construct a new model object with the specified values, reading only the given properties.
   * @param values A set of values to initialize this model with
   * @param setFields the properties to read from the values
   */
  public SiteMonitoringReport(ContentValues values, Property<?>... setFields) {
    this();
    // Only the listed properties are read from values; any other key present in values is ignored
    // by this call.
    readPropertiesFromContentValues(values, setFields);
  }

  @Override
  public SiteMonitoringReport clone() {
    // The cast relies on super.clone returning an object of this same class.
    return (SiteMonitoringReport) super.clone();
  }

  // Getters and setters for each property

  /**
   * @return the value of the {@link #UUID} property for this model
   * @see #UUID
   */
  public String getUuid() {
    return get(UUID);
  }

  /**
   * Set the value of the {@link #UUID} property for this model
   * @see #UUID
   *
   * @param uuid the value to set
   */
  public SiteMonitoringReport setUuid(String uuid) {
    set(UUID, uuid);
    // Each setter returns this so calls can be chained, for example new
    // SiteMonitoringReport().setSiteId(3).setProjectId(7).
    return this;
  }

  /**
   * @return the value of the {@link #OBSERVATION_DATE} property for this model
   * @see #OBSERVATION_DATE
   */
  public String getObservationDate() {
    // The observation date is stored as text, while CREATED_DATE is stored as a number. The two
    // are not interchangeable without conversion.
    return get(OBSERVATION_DATE);
  }

  /**
   * Set the value of the {@link #OBSERVATION_DATE} property for this model
   * @see #OBSERVATION_DATE
   *
   * @param observationDate the value to set
   */
  public SiteMonitoringReport setObservationDate(String observationDate) {
    set(OBSERVATION_DATE, observationDate);
    return this;
  }

  /**
   * @return the value of the {@link #CREATED_DATE} property for this model
   * @see #CREATED_DATE
   */
  public Long getCreatedDate() {
    // Stored in an INTEGER column and read back as a boxed Long. It may be null, since the column
    // defaults to NULL.
    return get(CREATED_DATE);
  }

  /**
   * Set the value of the {@link #CREATED_DATE} property for this model
   * @see #CREATED_DATE
   *
   * @param createdDate the value to set
   */
  public SiteMonitoringReport setCreatedDate(Long createdDate) {
    set(CREATED_DATE, createdDate);
    return this;
  }

  /**
   * @return the value of the {@link #SUB_ID} property for this model
   * @see #SUB_ID
   */
  public Integer getSubId() {
    return get(SUB_ID);
  }

  /**
   * Set the value of the {@link #SUB_ID} property for this model
   * @see #SUB_ID
   *
   * @param subId the value to set
   */
  public SiteMonitoringReport setSubId(Integer subId) {
    set(SUB_ID, subId);
    return this;
  }

  /**
   * @return the value of the {@link #USER_ID} property for this model
   * @see #USER_ID
   */
  public Integer getUserId() {
    return get(USER_ID);
  }

  /**
   * Set the value of the {@link #USER_ID} property for this model
   * @see #USER_ID
   *
   * @param userId the value to set
   */
  public SiteMonitoringReport setUserId(Integer userId) {
    set(USER_ID, userId);
    return this;
  }

  /**
   * @return the value of the {@link #IMAGE_1} property for this model
   * @see #IMAGE_1
   */
  public String getImage1() {
    return get(IMAGE_1);
  }

  /**
   * Set the value of the {@link #IMAGE_1} property for this model
   * @see #IMAGE_1
   *
   * @param image1 the value to set
   */
  public SiteMonitoringReport setImage1(String image1) {
    set(IMAGE_1, image1);
    return this;
  }

  /**
   * @return the value of the {@link #IMAGE_2} property for this model
   * @see #IMAGE_2
   */
  public String getImage2() {
    return get(IMAGE_2);
  }

  /**
   * Set the value of the {@link #IMAGE_2} property for this model
   * @see #IMAGE_2
   *
   * @param image2 the value to set
   */
  public SiteMonitoringReport setImage2(String image2) {
    set(IMAGE_2, image2);
    return this;
  }

  /**
   * @return the value of the {@link #IMAGE_3} property for this model
   * @see #IMAGE_3
   */
  public String getImage3() {
    return get(IMAGE_3);
  }

  /**
   * Set the value of the {@link #IMAGE_3} property for this model
   * @see #IMAGE_3
   *
   * @param image3 the value to set
   */
  public SiteMonitoringReport setImage3(String image3) {
    set(IMAGE_3, image3);
    return this;
  }

  /**
   * @return the value of the {@link #IMAGE_4} property for this model
   * @see #IMAGE_4
   */
  public String getImage4() {
    return get(IMAGE_4);
  }

  /**
   * Set the value of the {@link #IMAGE_4} property for this model
   * @see #IMAGE_4
   *
   * @param image4 the value to set
   */
  public SiteMonitoringReport setImage4(String image4) {
    set(IMAGE_4, image4);
    return this;
  }

  /**
   * @return the value of the {@link #IMAGE_5} property for this model
   * @see #IMAGE_5
   */
  public String getImage5() {
    return get(IMAGE_5);
  }

  /**
   * Set the value of the {@link #IMAGE_5} property for this model
   * @see #IMAGE_5
   *
   * @param image5 the value to set
   */
  public SiteMonitoringReport setImage5(String image5) {
    set(IMAGE_5, image5);
    return this;
  }

  /**
   * @return the value of the {@link #SITE_ID} property for this model
   * @see #SITE_ID
   */
  public Integer getSiteId() {
    return get(SITE_ID);
  }

  /**
   * Set the value of the {@link #SITE_ID} property for this model
   * @see #SITE_ID
   *
   * @param siteId the value to set
   */
  public SiteMonitoringReport setSiteId(Integer siteId) {
    set(SITE_ID, siteId);
    return this;
  }

  /**
   * @return the value of the {@link #PROJECT_ID} property for this model
   * @see #PROJECT_ID
   */
  public Integer getProjectId() {
    return get(PROJECT_ID);
  }

  /**
   * Set the value of the {@link #PROJECT_ID} property for this model
   * @see #PROJECT_ID
   *
   * @param projectId the value to set
   */
  public SiteMonitoringReport setProjectId(Integer projectId) {
    set(PROJECT_ID, projectId);
    return this;
  }

  /**
   * @return the value of the {@link #FORMID} property for this model
   * @see #FORMID
   */
  public String getFormid() {
    return get(FORMID);
  }

  /**
   * Set the value of the {@link #FORMID} property for this model
   * @see #FORMID
   *
   * @param formid the value to set
   */
  public SiteMonitoringReport setFormid(String formid) {
    set(FORMID, formid);
    return this;
  }

  /**
   * @return the value of the {@link #STATUS} property for this model
   * @see #STATUS
   */
  @Override
  public Integer getStatus() {
    // Overrides the PendingItem accessor, so the upload code reads this same STATUS column. The
    // result is boxed and can be null if null was set explicitly, even though the column defaults
    // to 0.
    return get(STATUS);
  }

  /**
   * Set the value of the {@link #STATUS} property for this model
   * @see #STATUS
   *
   * @param status the value to set
   */
  @Override
  public SiteMonitoringReport setStatus(Integer status) {
    set(STATUS, status);
    // Passing null stores a null status; it does not fall back to the default of 0.
    return this;
  }

  /**
   * @return the value of the {@link #ERADICATION_STATUS} property for this model
   * @see #ERADICATION_STATUS
   */
  public String getEradicationStatus() {
    return get(ERADICATION_STATUS);
  }

  /**
   * Set the value of the {@link #ERADICATION_STATUS} property for this model
   * @see #ERADICATION_STATUS
   *
   * @param eradicationStatus the value to set
   */
  public SiteMonitoringReport setEradicationStatus(String eradicationStatus) {
    set(ERADICATION_STATUS, eradicationStatus);
    return this;
  }

  /**
   * @return the value of the {@link #QUANTITY} property for this model
   * @see #QUANTITY
   */
  public String getQuantity() {
    return get(QUANTITY);
  }

  /**
   * Set the value of the {@link #QUANTITY} property for this model
   * @see #QUANTITY
   *
   * @param quantity the value to set
   */
  public SiteMonitoringReport setQuantity(String quantity) {
    set(QUANTITY, quantity);
    return this;
  }

  /**
   * @return the value of the {@link #QUANTITY_UNIT} property for this model
   * @see #QUANTITY_UNIT
   */
  public String getQuantityUnit() {
    return get(QUANTITY_UNIT);
  }

  /**
   * Set the value of the {@link #QUANTITY_UNIT} property for this model
   * @see #QUANTITY_UNIT
   *
   * @param quantityUnit the value to set
   */
  public SiteMonitoringReport setQuantityUnit(String quantityUnit) {
    set(QUANTITY_UNIT, quantityUnit);
    return this;
  }

  /**
   * @return the value of the {@link #INCIDENCE} property for this model
   * @see #INCIDENCE
   */
  public String getIncidence() {
    return get(INCIDENCE);
  }

  /**
   * Set the value of the {@link #INCIDENCE} property for this model
   * @see #INCIDENCE
   *
   * @param incidence the value to set
   */
  public SiteMonitoringReport setIncidence(String incidence) {
    set(INCIDENCE, incidence);
    return this;
  }

  /**
   * @return the value of the {@link #INCIDENCE_UNIT} property for this model
   * @see #INCIDENCE_UNIT
   */
  public String getIncidenceUnit() {
    return get(INCIDENCE_UNIT);
  }

  /**
   * Set the value of the {@link #INCIDENCE_UNIT} property for this model
   * @see #INCIDENCE_UNIT
   *
   * @param incidenceUnit the value to set
   */
  public SiteMonitoringReport setIncidenceUnit(String incidenceUnit) {
    set(INCIDENCE_UNIT, incidenceUnit);
    return this;
  }

  /**
   * @return the value of the {@link #INCIDENCE_STRING} property for this model
   * @see #INCIDENCE_STRING
   */
  public String getIncidenceString() {
    return get(INCIDENCE_STRING);
  }

  /**
   * Set the value of the {@link #INCIDENCE_STRING} property for this model
   * @see #INCIDENCE_STRING
   *
   * @param incidenceString the value to set
   */
  public SiteMonitoringReport setIncidenceString(String incidenceString) {
    set(INCIDENCE_STRING, incidenceString);
    return this;
  }

  /**
   * @return the value of the {@link #SEVERITY} property for this model
   * @see #SEVERITY
   */
  public String getSeverity() {
    return get(SEVERITY);
  }

  /**
   * Set the value of the {@link #SEVERITY} property for this model
   * @see #SEVERITY
   *
   * @param severity the value to set
   */
  public SiteMonitoringReport setSeverity(String severity) {
    set(SEVERITY, severity);
    return this;
  }

  /**
   * @return the value of the {@link #SEVERITY_UNIT} property for this model
   * @see #SEVERITY_UNIT
   */
  public String getSeverityUnit() {
    return get(SEVERITY_UNIT);
  }

  /**
   * Set the value of the {@link #SEVERITY_UNIT} property for this model
   * @see #SEVERITY_UNIT
   *
   * @param severityUnit the value to set
   */
  public SiteMonitoringReport setSeverityUnit(String severityUnit) {
    set(SEVERITY_UNIT, severityUnit);
    return this;
  }

  /**
   * @return the value of the {@link #SEVERITY_STRING} property for this model
   * @see #SEVERITY_STRING
   */
  public String getSeverityString() {
    return get(SEVERITY_STRING);
  }

  /**
   * Set the value of the {@link #SEVERITY_STRING} property for this model
   * @see #SEVERITY_STRING
   *
   * @param severityString the value to set
   */
  public SiteMonitoringReport setSeverityString(String severityString) {
    set(SEVERITY_STRING, severityString);
    return this;
  }

  /**
   * @return the value of the {@link #COLLECTION_TIME_IN_MINUTES} property for this model
   * @see #COLLECTION_TIME_IN_MINUTES
   */
  public String getCollectionTimeInMinutes() {
    // The minutes are kept as text, so callers must convert before doing arithmetic. For example,
    // "15" is a string here, not the number 15.
    return get(COLLECTION_TIME_IN_MINUTES);
  }

  /**
   * Set the value of the {@link #COLLECTION_TIME_IN_MINUTES} property for this model
   * @see #COLLECTION_TIME_IN_MINUTES
   *
   * @param collectionTimeInMinutes the value to set
   */
  public SiteMonitoringReport setCollectionTimeInMinutes(String collectionTimeInMinutes) {
    set(COLLECTION_TIME_IN_MINUTES, collectionTimeInMinutes);
    return this;
  }

  /**
   * @return the value of the {@link #COMMENTS} property for this model
   * @see #COMMENTS
   */
  public String getComments() {
    return get(COMMENTS);
  }

  /**
   * Set the value of the {@link #COMMENTS} property for this model
   * @see #COMMENTS
   *
   * @param comments the value to set
   */
  public SiteMonitoringReport setComments(String comments) {
    set(COMMENTS, comments);
    return this;
  }

  /**
   * @return the value of the {@link #EGG} property for this model
   * @see #EGG
   */
  public String getEgg() {
    return get(EGG);
  }

  /**
   * Set the value of the {@link #EGG} property for this model
   * @see #EGG
   *
   * @param egg the value to set
   */
  public SiteMonitoringReport setEgg(String egg) {
    set(EGG, egg);
    return this;
  }

  /**
   * @return the value of the {@link #LARVAE} property for this model
   * @see #LARVAE
   */
  public String getLarvae() {
    return get(LARVAE);
  }

  /**
   * Set the value of the {@link #LARVAE} property for this model
   * @see #LARVAE
   *
   * @param larvae the value to set
   */
  public SiteMonitoringReport setLarvae(String larvae) {
    set(LARVAE, larvae);
    return this;
  }

  /**
   * @return the value of the {@link #ADULT} property for this model
   * @see #ADULT
   */
  public String getAdult() {
    return get(ADULT);
  }

  /**
   * Set the value of the {@link #ADULT} property for this model
   * @see #ADULT
   *
   * @param adult the value to set
   */
  public SiteMonitoringReport setAdult(String adult) {
    set(ADULT, adult);
    return this;
  }

  /**
   * @return the value of the {@link #NYMPH} property for this model
   * @see #NYMPH
   */
  public String getNymph() {
    return get(NYMPH);
  }

  /**
   * Set the value of the {@link #NYMPH} property for this model
   * @see #NYMPH
   *
   * @param nymph the value to set
   */
  public SiteMonitoringReport setNymph(String nymph) {
    set(NYMPH, nymph);
    return this;
  }

  /**
   * @return the value of the {@link #ALATA} property for this model
   * @see #ALATA
   */
  public String getAlata() {
    return get(ALATA);
  }

  /**
   * Set the value of the {@link #ALATA} property for this model
   * @see #ALATA
   *
   * @param alata the value to set
   */
  public SiteMonitoringReport setAlata(String alata) {
    set(ALATA, alata);
    return this;
  }

  /**
   * @return the value of the {@link #APTERA} property for this model
   * @see #APTERA
   */
  public String getAptera() {
    return get(APTERA);
  }

  /**
   * Set the value of the {@link #APTERA} property for this model
   * @see #APTERA
   *
   * @param aptera the value to set
   */
  public SiteMonitoringReport setAptera(String aptera) {
    set(APTERA, aptera);
    return this;
  }

  /**
   * @return the value of the {@link #INSTAR_1} property for this model
   * @see #INSTAR_1
   */
  public String getInstar1() {
    return get(INSTAR_1);
  }

  /**
   * Set the value of the {@link #INSTAR_1} property for this model
   * @see #INSTAR_1
   *
   * @param instar1 the value to set
   */
  public SiteMonitoringReport setInstar1(String instar1) {
    set(INSTAR_1, instar1);
    return this;
  }

  /**
   * @return the value of the {@link #INSTAR_2} property for this model
   * @see #INSTAR_2
   */
  public String getInstar2() {
    return get(INSTAR_2);
  }

  /**
   * Set the value of the {@link #INSTAR_2} property for this model
   * @see #INSTAR_2
   *
   * @param instar2 the value to set
   */
  public SiteMonitoringReport setInstar2(String instar2) {
    set(INSTAR_2, instar2);
    return this;
  }

  /**
   * @return the value of the {@link #INSTAR_3} property for this model
   * @see #INSTAR_3
   */
  public String getInstar3() {
    return get(INSTAR_3);
  }

  /**
   * Set the value of the {@link #INSTAR_3} property for this model
   * @see #INSTAR_3
   *
   * @param instar3 the value to set
   */
  public SiteMonitoringReport setInstar3(String instar3) {
    set(INSTAR_3, instar3);
    return this;
  }

  /**
   * @return the value of the {@link #INSTAR_4} property for this model
   * @see #INSTAR_4
   */
  public String getInstar4() {
    return get(INSTAR_4);
  }

  /**
   * Set the value of the {@link #INSTAR_4} property for this model
   * @see #INSTAR_4
   *
   * @param instar4 the value to set
   */
  public SiteMonitoringReport setInstar4(String instar4) {
    set(INSTAR_4, instar4);
    return this;
  }

  /**
   * @return the value of the {@link #INSTAR_5} property for this model
   * @see #INSTAR_5
   */
  public String getInstar5() {
    return get(INSTAR_5);
  }

  /**
   * Set the value of the {@link #INSTAR_5} property for this model
   * @see #INSTAR_5
   *
   * @param instar5 the value to set
   */
  public SiteMonitoringReport setInstar5(String instar5) {
    set(INSTAR_5, instar5);
    return this;
  }

  /**
   * @return the value of the {@link #PUPAE} property for this model
   * @see #PUPAE
   */
  public String getPupae() {
    return get(PUPAE);
  }

  /**
   * Set the value of the {@link #PUPAE} property for this model
   * @see #PUPAE
   *
   * @param pupae the value to set
   */
  public SiteMonitoringReport setPupae(String pupae) {
    set(PUPAE, pupae);
    return this;
  }

  /**
   * @return the value of the {@link #MALE} property for this model
   * @see #MALE
   */
  public String getMale() {
    return get(MALE);
  }

  /**
   * Set the value of the {@link #MALE} property for this model
   * @see #MALE
   *
   * @param male the value to set
   */
  public SiteMonitoringReport setMale(String male) {
    set(MALE, male);
    return this;
  }

  /**
   * @return the value of the {@link #FEMALE} property for this model
   * @see #FEMALE
   */
  public String getFemale() {
    return get(FEMALE);
  }

  /**
   * Set the value of the {@link #FEMALE} property for this model
   * @see #FEMALE
   *
   * @param female the value to set
   */
  public SiteMonitoringReport setFemale(String female) {
    set(FEMALE, female);
    return this;
  }

  /**
   * @return the value of the {@link #FORM_INDEX} property for this model
   * @see #FORM_INDEX
   */
  public Integer getFormIndex() {
    // The column default is 0 rather than NULL, unlike most other columns in this table.
    return get(FORM_INDEX);
  }

  /**
   * Set the value of the {@link #FORM_INDEX} property for this model
   * @see #FORM_INDEX
   *
   * @param formIndex the value to set
   */
  public SiteMonitoringReport setFormIndex(Integer formIndex) {
    set(FORM_INDEX, formIndex);
    return this;
  }

  /**
   * The _id column in this table
   * @see #getId()
   *
   * @param id the value to set
   */
  @Override
  public SiteMonitoringReport setId(long id) {
    // Overridden only to narrow the return type to this class, so setId can sit in a setter chain.
    super.setId(id);
    return this;
  }

  /**
   * The image helpers all delegate to SiteMonitoringReportSpec. The model itself stores images
   * only in the five columns IMAGE_1 through IMAGE_5.
   */
  public SiteMonitoringReport setImages(String[] images) {
    return SiteMonitoringReportSpec.setImages(this, images);
  }

  public String[] getImages() {
    return SiteMonitoringReportSpec.getImages(this);
  }

  public SiteMonitoringReport addImage(String path) {
    return SiteMonitoringReportSpec.addImage(this, path);
  }

  public SiteMonitoringReport removeImage(String path) {
    return SiteMonitoringReportSpec.removeImage(this, path);
  }

  /**
   * The PendingItem methods from here down delegate to SiteMonitoringReportSpec, and this class
   * holds no logic of its own for them.
   */
  @Override
  public String getLabel() {
    return SiteMonitoringReportSpec.getLabel(this);
  }

  @Override
  public long getTimestamp() {
    return SiteMonitoringReportSpec.getTimestamp(this);
  }

  @Override
  public String getType() {
    return SiteMonitoringReportSpec.getType(this);
  }

  @Override
  public List<MultipartBody.Part> serialize() {
    return SiteMonitoringReportSpec.serialize(this);
  }

  /**
   * serverId is a boxed Integer and is passed unchanged to the spec, null included.
   */
  @Override
  public SiteMonitoringReport toUploadedItem(Integer serverId) {
    return SiteMonitoringReportSpec.toUploadedItem(this, serverId);
  }

  /**
   * Factory keyed on the given account. The work happens in SiteMonitoringReportSpec, not in this
   * class.
   */
  public static SiteMonitoringReport newInstance(Account account) {
    return SiteMonitoringReportSpec.newInstance(account);
  }

  // Parcelable Creator

  @Override
  @SuppressWarnings({"rawtypes", "unchecked"})
  protected Parcelable.Creator<? extends AbstractModel> getCreator() {
    // CREATOR is declared below, but it is a static final set during class initialization, so it
    // is already assigned by the time any instance calls this.
    return CREATOR;
  }

  /**
   * Android requires a public static field named exactly CREATOR on a Parcelable class. Renaming
   * it breaks unparceling of these reports.
   */
  @SuppressWarnings("hiding")
  public static final Parcelable.Creator<SiteMonitoringReport> CREATOR =
      new AbstractModel.ModelCreator<>(SiteMonitoringReport.class);
}
