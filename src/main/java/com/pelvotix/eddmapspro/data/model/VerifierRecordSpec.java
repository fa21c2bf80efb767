/*
 * Deprecated field list for verifier records: the two integer ids userId and objectId.
 */
package com.pelvotix.eddmapspro.data.model;

@Deprecated
public class VerifierRecordSpec {
    protected int userId;
    protected int objectId;
}
