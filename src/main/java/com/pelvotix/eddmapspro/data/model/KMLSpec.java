/*
 * Holds plain protected fields mirroring the kml_packages columns of KMLDb except _id, plus the
 * same three status codes, with no methods and no table binding.
 */
package com.pelvotix.eddmapspro.data.model;

public class KMLSpec {
  public static final int NO_ACTION = 0;
  public static final int DOWNLOADING = 1;
  public static final int DOWNLOADED = 2;

  protected int kmlId;
  protected long downloadId;
  protected String name;
  protected String filename;
  protected String filepath;
  protected String createdDate;
  protected int userId;
  protected String downloadPath;
  protected int status;
  protected boolean enabled;
  protected float latitude;
  protected float longitude;
  protected boolean goTo;
}
