/*
 * Public fields that mirror the subjects table's nine data columns, using primitive int and long
 * where Subject uses Integer and Long.
 */
package com.pelvotix.eddmapspro.data.model;

public class SubjectSpec {
    public int subId;
    public String commonName;
    public String scientificName;
    public String thumbnail;
    public String searchTags;
    public String subjectType;
    public long timestamp;
    public String priority;
    public String hosts;
}
