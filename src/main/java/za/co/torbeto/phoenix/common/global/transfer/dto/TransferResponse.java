/*
 * Reply to a transfer that holds the created transaction id and a pending id, on top of the error
 * code and message kept by StandardResponse.
 */
package za.co.torbeto.phoenix.common.global.transfer.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

/**
 * Jackson skips JSON properties that have no matching field here, so extra fields do not make
 * deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TransferResponse extends StandardResponse
{

    private long transactionId;
    private long pendingId;

    /**
     * Success form: no error code or message is passed up, so the base no-argument constructor
     * runs.
     */
    public TransferResponse(long transactionId, long pendingId)
    {
        this.transactionId = transactionId;
        this.pendingId = pendingId;
    }

    public TransferResponse(ErrorCode errorCode, String message, long transactionId, long pendingId)
    {
        super(errorCode, message);
        this.transactionId = transactionId;
        this.pendingId = pendingId;
    }

    /**
     * The no-argument constructor lets Jackson create an empty instance before it sets properties.
     */
    public TransferResponse()
    {

    }

    /**
     * Error form: both ids stay 0.
     */
    public TransferResponse(ErrorCode errorCode, String message)
    {
        super(errorCode, message);
    }

    public long getTransactionId()
    {
        return transactionId;
    }

    public void setTransactionId(long transactionId)
    {
        this.transactionId = transactionId;
    }

    public long getPendingId()
    {
        return pendingId;
    }

    public void setPendingId(long pendingId)
    {
        this.pendingId = pendingId;
    }

    @Override
    public String toString()
    {
        // The base fields from super.toString() follow the closing brace.
        return "TransferResponse{" +
                "transactionId=" + transactionId +
                ", pendingId=" + pendingId +
                "} " + super.toString();
    }
}
