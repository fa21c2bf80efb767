/*
 * Declares projectId and projectName fields, matching the columns of Project.
 */
package com.pelvotix.eddmapspro.data.model;

public class ProjectSpec {

    protected int projectId;
    protected String projectName;

}
