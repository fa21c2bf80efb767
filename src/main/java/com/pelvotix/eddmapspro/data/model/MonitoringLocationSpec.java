/*
 * Plain holder of a monitoring location's fields as protected members, plus three status codes; it
 * has no methods or behavior.
 */
package com.pelvotix.eddmapspro.data.model;

public class MonitoringLocationSpec {

    /**
     * Codes for status, matching MonitoringLocation's constants; its status column defaults to 0,
     * NO_ACTION.
     */
    public static final int NO_ACTION = 0;

    public static final int DOWNLOADING = 1;

    public static final int DOWNLOADED = 2;

    protected int siteId;

    protected String siteName;

    protected double latitude;

    protected double longitude;

    protected boolean siteGroup;

    protected int parentId;

    protected int userId;

    protected String forms;

    protected int projectId;

    protected String projectName;

    protected int status;

    protected boolean enabled;
}
