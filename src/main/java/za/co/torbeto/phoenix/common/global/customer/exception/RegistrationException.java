/*
 * Unchecked exception that carries a trace identifier and an ErrorCode alongside its message, so a
 * handler higher up can report both without every caller having to declare it.
 */
package za.co.torbeto.phoenix.common.global.customer.exception;

import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class RegistrationException extends RuntimeException {
    public RegistrationException(String traceId, String message, ErrorCode errorCode) {
        super(message);
        this.traceId = traceId;
        this.errorCode = errorCode;
    }

    final String traceId;
    final ErrorCode errorCode;

    public String getTraceId() {
        return this.traceId;
    }

    public ErrorCode getErrorCode() {
        return this.errorCode;
    }
}
