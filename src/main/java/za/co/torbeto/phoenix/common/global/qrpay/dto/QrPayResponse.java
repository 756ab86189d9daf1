package za.co.torbeto.phoenix.common.global.qrpay.dto;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;

/**
 * Result of a QR payment, with the rotation and date of the paid stamp.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class QrPayResponse extends StandardResponse {

    private int stampRotation;
    private Date stampDate;
}
