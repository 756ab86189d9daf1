/*
 * Holds the result of one message dispatch: a success flag, an optional response text, a
 * suppressed flag and a trace id, each set once by a constructor and never changed. Equality and
 * hashing depend on the trace id alone.
 */
package za.co.torbeto.phoenix.common.global.messaging;

import java.util.Optional;

public class MessageDispatchResponse {
    private final boolean success;
    private final Optional<String> responseMessage;
    private final String traceId;
    private final boolean suppressed;

    public boolean isSuccess() {
        return success;
    }

    public Optional<String> getResponseMessage() {
        return responseMessage;
    }

    public boolean isSuppressed() {
        return suppressed;
    }

    public String getTraceId() {
        return traceId;
    }

    /**
     * suppressed is always false here; the other constructor takes suppressed before traceId, so
     * the argument order differs between the two.
     */
    public MessageDispatchResponse(boolean success, Optional<String> responseMessage, String traceId) {
        this.success = success;
        this.responseMessage = responseMessage;
        this.traceId = traceId;
        this.suppressed = false;
    }

    public MessageDispatchResponse(boolean success, Optional<String> responseMessage, boolean suppressed, String traceId) {
        this.success = success;
        this.responseMessage = responseMessage;
        this.suppressed = suppressed;
        this.traceId = traceId;
    }

    /**
     * Two responses with the same traceId are equal even when success or message differ, so a
     * HashSet keeps only the first. traceId must be non-null, because equals and hashCode call
     * methods on it directly.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MessageDispatchResponse response = (MessageDispatchResponse) o;
        return traceId.equals(response.traceId);
    }

    @Override
    public int hashCode() {
        return traceId.hashCode();
    }

    @Override
    public String toString() {
        return "MessageDispatchResponse{" +
                "success=" + success +
                ", responseMessage=" + responseMessage +
                ", suppressed=" + suppressed +
                ", traceId='" + traceId + '\'' +
                '}';
    }
}
