/*
 * Maps review status codes 0 to 15 to display labels, and codes 0 and 5 share the label
 * "Unreviewed".
 */
package com.pelvotix.eddmapspro.util;

import java.util.HashMap;
import java.util.Map;

public class ReviewUtils {

    public static Map<Integer, String> map = new HashMap<>();
    static {
        map.put(0, "Unreviewed");
        map.put(1, "Pending");
        map.put(2, "Picture Request");
        map.put(3, "Delete");
        map.put(4, "Incorrect");
        map.put(5, "Unreviewed");
        map.put(6, "Images Requested");
        map.put(7, "Images Received");
        map.put(8, "Sample Requested");
        map.put(9, "Sample Sent");
        map.put(10, "Sample Reviewed");
        map.put(11, "Info Requested");
        map.put(12, "Deferred");
        map.put(13, "Reviewed & Public");
        map.put(14, "Reviewed & Not Public");
        map.put(15, "Contested Review");
    }

    /**
     * Returns null for any code outside 0 to 15, since the map has no entry for it.
     */
    public static String get(int reviewStatus) {
        return map.get(reviewStatus);
    }

}
