/*
 * Stand-in for the internet_speed_testing library (not served by any registry here): only the
 * members the app calls. One measurement: bytes per second down and up.
 */
package com.example.internet_speed_testing;

import java.math.BigDecimal;

public class ProgressionModel {
    private final BigDecimal downloadSpeed;
    private final BigDecimal uploadSpeed;

    ProgressionModel(BigDecimal downloadSpeed, BigDecimal uploadSpeed) {
        this.downloadSpeed = downloadSpeed;
        this.uploadSpeed = uploadSpeed;
    }

    public BigDecimal getDownloadSpeed() {
        return downloadSpeed;
    }

    public BigDecimal getUploadSpeed() {
        return uploadSpeed;
    }
}
