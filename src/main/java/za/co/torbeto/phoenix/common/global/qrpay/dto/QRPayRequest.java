package za.co.torbeto.phoenix.common.global.qrpay.dto;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;
import za.co.torbeto.phoenix.common.global.document.dto.Attachment;

/**
 * Pays the amount from accountId to the account read from a QR code, with a reference on each
 * side and optional attachments.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class QRPayRequest extends GenericAccountRequest {

    private long toAccountId;
    private BigDecimal amount;
    private String fromReference;
    private String toReference;
    private List<Attachment> attachments;
}
