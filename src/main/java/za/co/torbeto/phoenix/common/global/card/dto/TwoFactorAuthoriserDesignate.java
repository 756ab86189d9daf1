package za.co.torbeto.phoenix.common.global.card.dto;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The person designated to authorise card transactions that need a second factor.
 */
@Data
@NoArgsConstructor
public class TwoFactorAuthoriserDesignate implements Serializable {

    private String name;
    private String phoneCountryCode;
    private String phoneNumber;
}
