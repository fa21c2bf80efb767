/*
 * Plain holder pairing an option id with the text shown for it.
 */
package com.pelvotix.eddmapspro.oneform.model;

public class Option {
    public String id;
    public String value;

    public Option() {
    }

    public Option(String id, String value) {
        this.id = id;
        this.value = value;
    }
}
