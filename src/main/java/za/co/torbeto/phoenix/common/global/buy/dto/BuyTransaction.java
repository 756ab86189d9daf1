/*
 * A Serializable Lombok data holder for a buy request: item id, account id, buyDate as a Long,
 * amount, reference and a schedule flag, with generated accessors and constructors.
 */
package za.co.torbeto.phoenix.common.global.buy.dto;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class BuyTransaction implements Serializable {
  private String buyProductItemId;
  private Long accountId;
  private Long buyDate;
  private BigDecimal amount;
  private String reference;
  private boolean schedule;
}
