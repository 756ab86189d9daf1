/*
 * Carries an app PIN and a card PIN for a user request; Lombok generates accessors and equality
 * that also cover the parent's fields.
 */
package za.co.torbeto.phoenix.common.external.pojo.authentication;

import org.apache.commons.lang3.StringUtils;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;

/**
 * used to validate the pin on the app and card.
 */
@Data
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
public class ValidateAppAndCardPinRequest extends GenericUserRequest {

    private String appPin;
    /**
     * Left out of the generated toString, so the card PIN never appears in its output.
     */
    @ToString.Exclude
    private String cardPin;


    public ValidateAppAndCardPinRequest() {
    }

    public ValidateAppAndCardPinRequest(String appPin, String cardPin) {
        this.appPin = appPin;
        this.cardPin = cardPin;
    }

    @Override
    public boolean valid() {

        // Both PINs must hold a non-whitespace character; the && chain stops at the first failure,
        // so super.valid() is skipped when a PIN is null, empty or blank.
        return StringUtils.isNotBlank(appPin) &&
                StringUtils.isNotBlank(cardPin) &&
                super.valid();
    }
}
