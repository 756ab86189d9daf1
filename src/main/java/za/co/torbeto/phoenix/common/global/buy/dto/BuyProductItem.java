/*
 * A Serializable Lombok data holder for one purchasable item: id, name, BigDecimal amount and an
 * active flag, with generated accessors and constructors.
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
public class BuyProductItem implements Serializable {
  private String buyProductItemId;
  private String name;
  private BigDecimal amount;
  private boolean active;
}
