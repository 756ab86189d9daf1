// Stands in for ML Kit's BarcodeScannerOptions (com.google.mlkit:barcode-scanning). Only the
// members the app calls.
package com.google.mlkit.vision.barcode;

import com.google.mlkit.vision.barcode.common.Barcode;

/**
 * Which formats to read; the app asks for QR codes only.
 */
public class BarcodeScannerOptions {
    final boolean qrOnly;

    private BarcodeScannerOptions(boolean qrOnly) {
        this.qrOnly = qrOnly;
    }

    public static class Builder {
        private boolean qrOnly;

        public Builder setBarcodeFormats(int format, int... moreFormats) {
            qrOnly = format == Barcode.FORMAT_QR_CODE && moreFormats.length == 0;
            return this;
        }

        public BarcodeScannerOptions build() {
            return new BarcodeScannerOptions(qrOnly);
        }
    }
}
