/*
 * Gson-mapped phenology entry of a host, holding a string id and display text taken from JSON.
 */
package com.pelvotix.eddmapspro.data.smodel;

import com.google.gson.annotations.SerializedName;

public class HostPhenology {

    @SerializedName("hostphenologyid")
    public String id;

    @SerializedName("hostphenologytext")
    public String name;

}
