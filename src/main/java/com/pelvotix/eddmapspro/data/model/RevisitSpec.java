/*
 * Builds the image list for a Revisit from its five image columns and skips the empty ones. The
 * fields list the revisit columns with their Java types.
 */
package com.pelvotix.eddmapspro.data.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class RevisitSpec {
    protected int packageId;
    protected int revisitId;
    protected int objectId;
    protected String visitType;
    protected int userId;
    protected String reporter;
    protected String revisitDate;
    protected String revisitStatus;
    protected String image1;
    protected String image2;
    protected String image3;
    protected String image4;
    protected String image5;
    protected String notes;
    protected long timestamp;

    /**
     * Reads each column in order from image1 to image5 and adds it only if TextUtils.isEmpty is
     * false, so both null and "" are skipped. For example, image1="a", image2=null, image3="c"
     * with the rest empty gives ["a", "c"], so positions close up and do not match the slot
     * numbers.
     */
    public static String[] getImages(Revisit revisit) {
        List<String> images = new ArrayList<>();

        if (!TextUtils.isEmpty(revisit.getImage1()))
            images.add(revisit.getImage1());
        if (!TextUtils.isEmpty(revisit.getImage2()))
            images.add(revisit.getImage2());
        if (!TextUtils.isEmpty(revisit.getImage3()))
            images.add(revisit.getImage3());
        if (!TextUtils.isEmpty(revisit.getImage4()))
            images.add(revisit.getImage4());
        if (!TextUtils.isEmpty(revisit.getImage5()))
            images.add(revisit.getImage5());

        // The array is sized to the list, so toArray fills it and returns that same array.
        return images.toArray(new String[images.size()]);
    }
}
