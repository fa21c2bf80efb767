/*
 * Declares int fields projectId and subId, matching ProjXSub's two columns.
 */
package com.pelvotix.eddmapspro.data.model;

public class ProjXSubSpec {

    protected int projectId;
    protected int subId;

}
