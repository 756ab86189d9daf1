package za.co.torbeto.phoenix.common.external.pojo.pay_upload;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import za.co.torbeto.phoenix.common.external.pojo.pay_upload.exception.PayUploadException;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.document.dto.Attachment;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

/**
 * The explicit no-arg constructor below stays alongside the all-args one used by the builder, so
 * Jackson can create an instance in fromJson.
 */
@AllArgsConstructor
@Builder
@Getter
@Setter
public class PayUploadRequest implements Serializable {

    /**
     * One mapper is shared by every instance. It is never reconfigured after creation, so
     * concurrent reads and writes can share it.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /** The request's trace id. */
    private String traceId;
    /** The account id. */
    private long accountId;
    /** The id of the user sending the request. */
    private long userId;
    /** IP address of device sending request. */
    private String ipAddress;
    /** Information about the device sending the request. */
    private DeviceInfo deviceInfo;
    /** The user's proof of payment attachments. */
    private List<Attachment> attachments;
    /** User's proof of payment/deposit reference. */
    private String reference;
    /** Is the proof of payment part of a scheduled transaction */
    private boolean scheduledTransaction;
    /** The scheduled Transaction Id. */
    private long scheduledTransactionId;

    /**
     * Makes the defaults of a fresh instance explicit: not scheduled, and a scheduled transaction
     * id of 0.
     */
    public PayUploadRequest() {
        this.scheduledTransaction = false;
        this.scheduledTransactionId = 0;
    }

    /**
     * Serialises through the Lombok getters, so every field with a getter is written.
     */
    public String toJson() {
        try {
            return OBJECT_MAPPER.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            // Turns the checked Jackson failure into an unchecked PayUploadException with
            // ErrorCode.JSON_ERROR, keeping the cause.
            throw new PayUploadException("Could not parse request into Json. Reason: " + e.getMessage(), ErrorCode.JSON_ERROR, e);
        }
    }

    /**
     * Malformed JSON fails here, as do unknown properties under the default mapper settings, and
     * both surface as PayUploadException.
     */
    public static PayUploadRequest fromJson(final String json) {
        try {
            return OBJECT_MAPPER.readValue(json, PayUploadRequest.class);
        } catch (JsonProcessingException e) {
            throw new PayUploadException("Error occurred while converting to PayUploadRequest", ErrorCode.JSON_ERROR, e);
        }
    }
}
