/*
 * Declares plain protected fields matching the mbtile_packages columns of MBTiles except _id, with
 * the same three status codes and no methods.
 */
package com.pelvotix.eddmapspro.data.model;

public class MBTilesSpec {

  public static final int NO_ACTION = 0;
  public static final int DOWNLOADING = 1;
  public static final int DOWNLOADED = 2;

  protected int packageId;
  protected long downloadId;
  protected String packageName;
  protected String filename;
  protected String filepath;
  protected long size;
  protected int userId;
  protected String downloadPath;
  protected int status;
  protected boolean enabled;
}
