/*
 * Lists the columns of a custom data package and the status codes stored in its status column.
 */
package com.pelvotix.eddmapspro.data.model;

public class CustomDataPackageSpec {
  protected int userId;
  protected int packageId;
  protected String packageName;
  protected boolean enabled;
  protected String downloadUrl;
  protected String downloadPath;
  protected int mappingCount;
  protected int revisitCount;
  protected int mappingCountYear;
  protected int revisitCountYear;
  protected int status;
  protected long downloadId;

  /**
   * The status codes are 0 through 3, plus 99 for available.
   */
  public static final int NO_ACTION = 0;
  public static final int AVAILABLE = 99;
  public static final int DOWNLOADING = 1;
  public static final int DOWNLOADED = 2;
  public static final int PARSING = 3;

}
