/*
 * Field list for state list rows; its types match the StateList column properties.
 */
package com.pelvotix.eddmapspro.data.model;

public class StateListSpec {
    protected long subId;
    protected String rank;
    protected String state;
    protected String scientificName;
    protected String CommonName;
}
