/*
 * Returns a card PIN in encrypted form along with the error code and description inherited from
 * StandardResponse.
 */
package za.co.torbeto.phoenix.common.global.card.dto;

import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class ViewCardPinResponse extends StandardResponse {
    private String encryptedPin;

    public ViewCardPinResponse(String encryptedPin) {
        this.encryptedPin = encryptedPin;
    }

    public ViewCardPinResponse(ErrorCode errorCode, String respDescription, String encryptedPin) {
        super(errorCode, respDescription);
        this.encryptedPin = encryptedPin;
    }

    public ViewCardPinResponse(ErrorCode errorCode, String encryptedPin) {
        super(errorCode);
        this.encryptedPin = encryptedPin;
    }

    /**
     * Leaves encryptedPin null, as the no-argument constructor also does.
     */
    public ViewCardPinResponse(ErrorCode errorCode) {
        super(errorCode);
    }

    public ViewCardPinResponse() {

    }

    public String getEncryptedPin() {
        return encryptedPin;
    }

    public void setEncryptedPin(String encryptedPin) {
        this.encryptedPin = encryptedPin;
    }

    /**
     * Prints only encryptedPin and leaves out the inherited error code and description.
     */
    @Override
    public String toString() {
        return "ViewCardPinResponse{" +
                "encryptedPin='" + encryptedPin + '\'' +
                '}';
    }
}
