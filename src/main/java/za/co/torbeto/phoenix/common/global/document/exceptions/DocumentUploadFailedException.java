/*
 * Unchecked exception for a failed document upload. It carries a trace id and an ErrorCode
 * alongside the message, so a handler can read both through the getters.
 */
package za.co.torbeto.phoenix.common.global.document.exceptions;

import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class DocumentUploadFailedException extends RuntimeException {

    final String traceId;
    final ErrorCode errorCode;

    public DocumentUploadFailedException(String traceId, ErrorCode errorCode, String message) {
        super(message);
        this.traceId = traceId;
        this.errorCode = errorCode;
    }

    public String getTraceId() {
        return traceId;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
