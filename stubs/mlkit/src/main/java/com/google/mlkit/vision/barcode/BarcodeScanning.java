// Stands in for ML Kit's BarcodeScanning (com.google.mlkit:barcode-scanning). Only the members the
// app calls.
package com.google.mlkit.vision.barcode;

public class BarcodeScanning {

    private BarcodeScanning() {
    }

    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return new BarcodeScanner(options);
    }
}
