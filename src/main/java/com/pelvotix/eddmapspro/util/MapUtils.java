/*
 * Converts between map coordinates and WKT text, and derives a center and encoded shapes from
 * point sets. The writers put longitude before latitude, as WKT orders its axes. The parsers read
 * each pair the same way and swap it back into LatLng(latitude, longitude). A ring is a list of
 * LatLng and a shape is a list of rings, the form that toWkt, fromWktToRings and getCenter share.
 */
package com.pelvotix.eddmapspro.util;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.PolyUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MapUtils {

    public static String toWkt(LatLng point) {
        // Locale.US keeps the decimal separator a period whatever the device locale, and %f prints
        // six decimals.
        return String.format(Locale.US, "POINT (%f %f)",
                point.longitude, point.latitude);
    }

    /**
     * One ring gives a POLYGON, several give a MULTIPOLYGON and an empty list gives an empty
     * string; for example, one ring of (lat 1, lng 2) and (lat 3, lng 4) gives "POLYGON ((2 1, 4
     * 3))".
     */
    public static String toWkt(List<List<LatLng>> list) {
        StringBuilder wkt = new StringBuilder();
        // Rounds to at most seven decimals and drops trailing zeros, so 12.123456789 becomes
        // "12.1234568" and 10.0 becomes "10".
        DecimalFormat df = new DecimalFormat("#.#######", DecimalFormatSymbols.getInstance(Locale.US));
        if (list.size() == 1) {
            wkt.append("POLYGON (");
            List<LatLng> polygon = list.get(0);
            for (int j=0; j < polygon.size(); j++) {
                LatLng point = polygon.get(j);
                // The first point opens the ring and the last one closes it, so an empty ring
                // writes nothing inside the outer parentheses.
                wkt.append(j == 0 ? "(" : ", ");
                wkt.append(df.format(point.longitude));
                wkt.append(" ");
                wkt.append(df.format(point.latitude));
                wkt.append(j == polygon.size()-1 ? ")" : "");
            }
            wkt.append(")");
        } else if (list.size() > 1) {
            wkt.append("MULTIPOLYGON (");
            for (int i=0; i < list.size(); i++) {
                // Each ring gets its own extra parentheses, giving "((...)), ((...))" inside the
                // MULTIPOLYGON, and its coordinates are appended as plain doubles without the
                // seven-decimal rounding.
                wkt.append(i == 0 ? "(" : ", (");
                for (int j = 0; j < list.get(i).size(); j++) {
                    LatLng point = list.get(i).get(j);
                    wkt.append(j == 0 ? "(" : ", ");
                    wkt.append(point.longitude);
                    wkt.append(" ");
                    wkt.append(point.latitude);
                    wkt.append(j == list.get(i).size()-1 ? ")" : "");
                }
                wkt.append(")");
            }
            wkt.append(")");
        }
        return wkt.toString();
    }

    public static List<List<LatLng>> fromWktToRings(String wkt) {
        // Matches each innermost parenthesised group, so every ring is found whether it sits in a
        // POLYGON or a MULTIPOLYGON.
        Pattern r1 = Pattern.compile("\\(([^\\(\\)]+)\\)");
        // A number is an optional sign, optional digits, an optional point and at least one digit,
        // and one space separates the two numbers of a pair.
        Pattern r2 = Pattern.compile("([+-]?\\d*\\.?\\d+) ([+-]?\\d*\\.?\\d+)");
        Matcher m1 = r1.matcher(wkt);
        List<List<LatLng>> list = new ArrayList<>();
        while (m1.find()) {
            Matcher m2 = r2.matcher(m1.group(1));
            List<LatLng> ring = new ArrayList<>();
            while (m2.find()) {
                double longitude = Double.parseDouble(m2.group(1));
                double latitude = Double.parseDouble(m2.group(2));
                ring.add(new LatLng(latitude, longitude));
            }
            list.add(ring);
        }
        return list;
    }

    /**
     * Parses like fromWktToRings but appends the points of every ring to one flat list.
     */
    public static List<LatLng> fromWktToRing(String wkt) {
        Pattern r1 = Pattern.compile("\\(([^\\(\\)]+)\\)");
        Pattern r2 = Pattern.compile("([+-]?\\d*\\.?\\d+) ([+-]?\\d*\\.?\\d+)");
        Matcher m1 = r1.matcher(wkt);
        List<LatLng> ring = new ArrayList<>();
        while (m1.find()) {
            Matcher m2 = r2.matcher(m1.group(1));
            while (m2.find()) {
                double longitude = Double.parseDouble(m2.group(1));
                double latitude = Double.parseDouble(m2.group(2));
                ring.add(new LatLng(latitude, longitude));
            }
        }
        return ring;
    }

    public static LatLng fromWktToLatLng(String wkt) {
        Pattern r1 = Pattern.compile("([+-]?\\d*\\.?\\d+) ([+-]?\\d*\\.?\\d+)");
        Matcher m1 = r1.matcher(wkt);
        // Returns null when the text holds no coordinate pair; otherwise only the first pair is
        // used.
        LatLng point = null;
        if (m1.find()) {
            double longitude = Double.parseDouble(m1.group(1));
            double latitude = Double.parseDouble(m1.group(2));
            point = new LatLng(latitude, longitude);
        }
        return point;
    }

    public static LatLng getCenter(List<List<LatLng>> list) {
        // The result is the middle of the bounding box of all points, not their average.
        final LatLngBounds.Builder builder = LatLngBounds.builder();
        for (int i=0; i < list.size(); i++) {
            for (int j = 0; j < list.get(i).size(); j++) {
                builder.include(list.get(i).get(j));
            }
        }
        return builder.build().getCenter();
    }

    /**
     * Encodes each ring of the WKT as an encoded polyline and passes the list of strings to
     * JsonUtil.toJson.
     */
    public static String toShape(String wkt) {
        Pattern r1 = Pattern.compile("\\(([^\\(\\)]+)\\)");
        Pattern r2 = Pattern.compile("([+-]?\\d*\\.?\\d+) ([+-]?\\d*\\.?\\d+)");
        Matcher m1 = r1.matcher(wkt);
        List<String> points = new ArrayList<>();
        while (m1.find()) {
            Matcher m2 = r2.matcher(m1.group(1));
            List<LatLng> path = new ArrayList<>();
            while (m2.find()) {
                double longitude = Double.parseDouble(m2.group(1));
                double latitude = Double.parseDouble(m2.group(2));
                path.add(new LatLng(latitude, longitude));
            }
            // Keeps only rings of four or more points, and a closed triangle, which repeats its
            // first point, has exactly four.
            if (path.size() > 3) {
                points.add(PolyUtil.encode(path));
            }
        }
        // When no ring qualifies, the result is an empty string instead of JSON.
        if (points.size() == 0) return "";
        return JsonUtil.toJson(points);
    }
}
