/*
 * A Serializable Lombok data holder for a purchasable product, with a check that it is complete
 * enough to use.
 */
package za.co.torbeto.phoenix.common.global.buy.dto;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.commons.lang3.StringUtils;

import za.co.torbeto.phoenix.common.global.buy.enums.BuyProvider;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class BuyProduct implements Serializable {
  private String productCode;
  private String name;
  private List<BuyProvider> providers;

  /**
   * Returns true only if productCode and name are non-blank and providers has at least one entry;
   * for example, a name of "  " or an empty providers list gives false.
   */
  public boolean valid() {
    if (StringUtils.isBlank(this.productCode)) {
      return false;
    }

    if (StringUtils.isBlank(this.name)) {
      return false;
    }

    return this.providers != null && !this.providers.isEmpty();
  }
}
