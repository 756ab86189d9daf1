/*
 * Plain data holder for one Xero transaction; Lombok's all-argument constructor takes id, value
 * date, description and amount in declaration order.
 */
package za.co.torbeto.phoenix.common.global.xerobankfeed.dto;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class XeroTransaction {

    private Long transactionId;

    private LocalDateTime valueDate;

    private String description;

    private BigDecimal amount;

}
