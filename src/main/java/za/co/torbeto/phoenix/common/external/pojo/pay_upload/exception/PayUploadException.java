/*
 * Unchecked exception that pairs a failure message and optional cause with an ErrorCode, which
 * PayUploadRequest's JSON conversion sets to JSON_ERROR.
 */
package za.co.torbeto.phoenix.common.external.pojo.pay_upload.exception;

import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class PayUploadException extends RuntimeException {

    private final ErrorCode errorCode;

    public PayUploadException(final String message, final ErrorCode errorCode, final Throwable e) {
        super(message, e);
        this.errorCode = errorCode;
    }

    public PayUploadException(final String message, final ErrorCode errorCode) {
        // Passes a null cause, so getCause() returns null.
        this(message, errorCode, null);
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
