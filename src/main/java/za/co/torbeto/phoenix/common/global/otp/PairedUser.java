package za.co.torbeto.phoenix.common.global.otp;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;
import za.co.torbeto.phoenix.common.global.general.dto.Image;

/**
 * A user of a device that was paired by OTP.
 */
@Data
@NoArgsConstructor
public class PairedUser implements Serializable {

    private Long userId;
    private String name;
    private String phoneCountryCode;
    private String phoneNumber;
    private Image image;
}
