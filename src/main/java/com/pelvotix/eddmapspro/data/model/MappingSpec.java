/*
 * Declares the mapping's columns as plain Java fields and provides a static helper that turns a
 * Mapping's five image columns into a compact array of photo paths. Mapping.getImages calls that
 * helper with itself.
 */
package com.pelvotix.eddmapspro.data.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MappingSpec {
    protected int packageId;
    protected int objectId;
    protected String observationDate;
    protected int subId;
    protected String subjectCommonName;
    protected String subjectScientificName;
    protected String subjectType;
    protected int userId;
    protected String reporter;
    protected String image1;
    protected String image2;
    protected String image3;
    protected String image4;
    protected String image5;
    protected String timeSpent;
    protected String habitat;
    protected String amount;
    protected String amountUnits;
    protected String density;
    protected String amountQty;
    protected String lifeStatus;
    protected String hostName;
    protected String hostDamage;
    protected String txAbundance;
    protected String patchType;
    protected String notes;
    protected float latitude;
    protected float longitude;
    protected String shape;
    protected String geogType;
    protected int eradicationstatus;
    protected String lastRevisitDate;
    protected String infestedareaunits;
    protected String infestedarea;
    protected String coordinateuncertaintyinmeters;
    protected int reviewstatus;
    protected long timestamp;

    /** Collects the non-empty image paths of the mapping, in order. */
    public static String[] getImages(Mapping mapping)
    {
        // Checks image1 through image5 in that order and adds a path only when TextUtils.isEmpty
        // finds it neither null nor zero-length. For example, image1 "a.jpg", image2 null, image3
        // "", image4 "b.jpg" and image5 null give [a.jpg, b.jpg]. A string of spaces counts as
        // non-empty and is kept.
        List<String> photos = new ArrayList<String>();
        if(!TextUtils.isEmpty(mapping.getImage1()))
        {
            photos.add(mapping.getImage1());
        }
        if(!TextUtils.isEmpty(mapping.getImage2()))
        {
            photos.add(mapping.getImage2());
        }
        if(!TextUtils.isEmpty(mapping.getImage3()))
        {
            photos.add(mapping.getImage3());
        }
        if(!TextUtils.isEmpty(mapping.getImage4()))
        {
            photos.add(mapping.getImage4());
        }
        if(!TextUtils.isEmpty(mapping.getImage5()))
        {
            photos.add(mapping.getImage5());
        }
        // The target array is sized to the list, so toArray fills it in place; with no images the
        // result is an empty array.
        return photos.toArray(new String[photos.size()]);
    }
}
