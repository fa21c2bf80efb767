/*
 * Gson-mapped host record: a numeric id, a name and the host's phenology entries, read from JSON.
 */
package com.pelvotix.eddmapspro.data.smodel;

import com.google.gson.annotations.SerializedName;

public class Host {

    @SerializedName("hostid")
    public int id;

    @SerializedName("hostname")
    public String name;

    @SerializedName("hostphenology")
    public HostPhenology[] phenologies;

}
