package com.pelvotix.eddmapspro.data.model;

/**
 * Lists the two string columns, formId and form, that FormSchema stores.
 */
public class FormSchemaSpec {
    protected String formId;
    protected String form;
}
