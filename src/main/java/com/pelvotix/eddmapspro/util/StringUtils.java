/*
 * Null-tolerant string helpers: first-letter title-casing, XML entity unescaping, thin wrappers
 * over TextUtils split and join, and quoting each item of a comma-separated list.
 */
package com.pelvotix.eddmapspro.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    private static final String EMPTY = "";

    /**
     * Null or empty input is returned as is; "hello" becomes "Hello", and a first char already in
     * title case returns the string unchanged.
     */
    public static String capitalize(final String str) {
        int strLen;
        if (str == null || (strLen = str.length()) == 0) {
            return str;
        }
        final char firstChar = str.charAt(0);
        if (Character.isTitleCase(firstChar)) {
            return str;
        }

        return new StringBuilder(strLen)
                .append(Character.toTitleCase(firstChar))
                .append(str.substring(1))
                .toString();
    }

    /**
     * Numeric references may be decimal or hex, such as "&#x41;", and may be above U+FFFF.
     * A null input throws at xml.length().
     */
    public static String unescapeXML(final String xml) {
        // Group 1 holds an optional '#' and group 2 the text up to the next ';', so "&#65;" yields
        // "#" and "65", and "&lt;" yields "" and "lt".
        Pattern xmlEntityRegex = Pattern.compile("&(#?)([^;]+);");
        StringBuffer unescapedOutput = new StringBuffer(xml.length());

        Matcher m = xmlEntityRegex.matcher(xml);
        Map<String, String> builtinEntities = null;
        String entity;
        String hashmark;
        String ent;
        while (m.find()) {
            ent = m.group(2);
            hashmark = m.group(1);
            if ((hashmark != null) && (hashmark.length() > 0)) {
                boolean hex = ent.charAt(0) == 'x' || ent.charAt(0) == 'X';
                // Non-numeric text after '#' makes parseInt throw NumberFormatException, which
                // reaches the caller.
                entity = new String(Character.toChars(
                        hex ? Integer.parseInt(ent.substring(1), 16) : Integer.parseInt(ent)));
            } else {
                // The entity map is built only when a named entity appears, and at most once per
                // call.
                if (builtinEntities == null) {
                    builtinEntities = buildBuiltinXMLEntityMap();
                }
                entity = builtinEntities.get(ent);
                // not found, so leave it alone
                if (entity == null)
                    entity = "&" + ent + ';';
            }
            // quoteReplacement is needed because a decoded "$" or "\" would otherwise be read by
            // appendReplacement as a group reference or escape.
            m.appendReplacement(unescapedOutput, Matcher.quoteReplacement(entity));
        }

        m.appendTail(unescapedOutput);
        return unescapedOutput.toString();
    }

    private static Map<String, String> buildBuiltinXMLEntityMap() {
        Map<String, String> entities = new HashMap<>(10);
        entities.put("lt", "<");
        entities.put("gt", ">");
        entities.put("amp", "&");
        entities.put("apos", "'");
        entities.put("quot", "\"");
        return entities;
    }

    public static String[] split(String input, String delimiter) {
        return TextUtils.split(input, delimiter);
    }

    public static String join(Iterable<?> input, String delimiter) {
        return TextUtils.join(delimiter, input);
    }

    public static String trim(String input) {
        return input == null ? EMPTY : input.trim();
    }

    public static int length(String input) {
        return input == null ? 0 : input.length();
    }

    /**
     * "a,b" becomes "'a','b'", and null or empty input gives "''"; the loop leaves a trailing
     * comma that is removed before returning.
     */
    public static String quotedList(String input) {
        if (TextUtils.isEmpty(input)) {
            return "''";
        } else {
            String[] parts = TextUtils.split(input, ",");
            StringBuilder stringBuilder = new StringBuilder();
            for (String part : parts) {
                stringBuilder.append("'" + part + "',");
            }
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            return stringBuilder.toString();
        }
    }

}
