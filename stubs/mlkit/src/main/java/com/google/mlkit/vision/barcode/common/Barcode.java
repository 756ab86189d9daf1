// Stands in for ML Kit's Barcode (com.google.mlkit:barcode-scanning): one code read from a
// picture. Only the members the app calls.
package com.google.mlkit.vision.barcode.common;

public class Barcode {
    public static final int FORMAT_QR_CODE = 256;

    private final String displayValue;

    public Barcode(String displayValue) {
        this.displayValue = displayValue;
    }

    public String getDisplayValue() {
        return displayValue;
    }
}
