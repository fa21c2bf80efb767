/*
 * Declares plain protected fields matching the map_packages columns of MapPackage except _id, plus
 * the same five status codes, with no methods.
 */
package com.pelvotix.eddmapspro.data.model;

public class MapPackageSpec {

  public static final int NO_ACTION = 0;
  public static final int DOWNLOADING = 1;
  public static final int DOWNLOADED = 2;
  public static final int EXTRACTING = 3;
  public static final int AVAILABLE = 99;

  protected int packageId;
  protected String packageName;
  protected long downloadId;
  protected String downloadUrl;
  protected String downloadPath;
  protected long size;
  protected int status;
}
