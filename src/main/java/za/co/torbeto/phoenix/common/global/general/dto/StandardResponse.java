/*
 * Common response fields: a numeric error code, its ErrorCode enum, a message, trace id and IP
 * address. Constructors route through setErrorCode so that the three error fields start
 * consistent; Jackson ignores unknown JSON properties.
 */
package za.co.torbeto.phoenix.common.global.general.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.io.Serializable;

import lombok.Data;

import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class StandardResponse implements Serializable {
    private int errorCode;
    private ErrorCode errorCodeEnum;
    private String errorCodeMessage;
    private String traceId, ipAddress;

    public StandardResponse() {
    }

    public int getErrorCode() {
        return errorCode;
    }

    public ErrorCode getErrorCodeEnum() {
        return errorCodeEnum;
    }

    public String getErrorCodeMessage() {
        return errorCodeMessage;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * The message argument is assigned after setErrorCode, so it replaces the enum's own text.
     */
    public StandardResponse(ErrorCode errorCode, String errorCodeMessage, String traceId) {
        setErrorCode(errorCode);
        this.errorCodeMessage = errorCodeMessage;
        this.traceId = traceId;
    }

    public StandardResponse(ErrorCode errorCode, String traceId) {
        setErrorCode(errorCode);
        this.traceId = traceId;
    }

    public StandardResponse(int errorCode, String errorCodeMessage, String traceId) {
        setErrorCode(ErrorCode.getErrorCodeFromInt(errorCode));
        this.errorCodeMessage = errorCodeMessage;
        this.traceId = traceId;
    }

    public StandardResponse(ErrorCode errorCode) {
        setErrorCode(errorCode);
    }


    /**
     * set the enum here, once that's done the error code and error code message will be set by deduction
     *
     * @param errorCode value of the enum that will give the code and description
     */
    public void setErrorCode(ErrorCode errorCode) {
        // The enum is stored first; a null errorCode then throws NullPointerException on getText,
        // leaving errorCodeEnum null.
        this.errorCodeEnum = errorCode;
        this.errorCodeMessage = errorCode.getText();
        this.errorCode = errorCode.getCode();
    }

    /**
     * Used by Jackson for the errorCode property; it sets only the int, so errorCodeEnum and
     * errorCodeMessage come from their own JSON properties rather than being derived.
     */
    @JsonSetter("errorCode")
    private void setErrorCodeFromJson(int errorCode) {
        this.errorCode = errorCode;
    }


}
