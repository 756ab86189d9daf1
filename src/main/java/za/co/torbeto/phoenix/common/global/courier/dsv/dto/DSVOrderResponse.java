/*
 * Carries the outcome of a DSV order call as a serializable bean: a success flag, the secure item
 * number, and an error code with its details. The values can be set at once through the
 * four-argument constructor or one by one through the setters.
 */
package za.co.torbeto.phoenix.common.global.courier.dsv.dto;

import java.io.Serializable;

public class DSVOrderResponse implements Serializable {
    private boolean success;
    /**
     * Stays null unless set; nothing in this class ties it to the success flag.
     */
    private String secureItemNumber;
    private String dsvErrorCode;
    private String dsvErrorDetails;

    /**
     * Leaves success false and all three strings null until the setters run.
     */
    public DSVOrderResponse() {
    }

    public DSVOrderResponse(boolean success, String secureItemNumber, String dsvErrorCode, String dsvErrorDetails) {
        this.success = success;
        this.secureItemNumber = secureItemNumber;
        this.dsvErrorCode = dsvErrorCode;
        this.dsvErrorDetails = dsvErrorDetails;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getSecureItemNumber() {
        return secureItemNumber;
    }

    public void setSecureItemNumber(String secureItemNumber) {
        this.secureItemNumber = secureItemNumber;
    }

    public String getDsvErrorCode() {
        return dsvErrorCode;
    }

    public void setDsvErrorCode(String dsvErrorCode) {
        this.dsvErrorCode = dsvErrorCode;
    }

    public String getDsvErrorDetails() {
        return dsvErrorDetails;
    }

    public void setDsvErrorDetails(String dsvErrorDetails) {
        this.dsvErrorDetails = dsvErrorDetails;
    }
}
