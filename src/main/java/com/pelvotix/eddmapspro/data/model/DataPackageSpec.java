package com.pelvotix.eddmapspro.data.model;

/**
 * Declares as primitive fields the eleven columns DataPackage maps besides _id, with the same five
 * status codes.
 */
public class DataPackageSpec {

    /**
     * Same values as the DataPackage codes, so either set compares with the STATUS column.
     */
    public static final int NO_ACTION = 0;
    public static final int DOWNLOADING = 1;
    public static final int DOWNLOADED = 2;
    public static final int PARSING = 3;
    public static final int AVAILABLE = 99;

    protected int packageId;
    protected String packageName;
    protected boolean enabled;
    protected long downloadId;
    protected String downloadUrl;
    protected String downloadPath;
    protected int status;
    protected int mappingCount;
    protected int revisitCount;
    protected int mappingCountYear;
    protected int revisitCountYear;

}
