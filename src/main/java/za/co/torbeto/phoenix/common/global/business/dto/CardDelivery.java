/*
 * Mutable pair of a card delivery type and its cost, filled either through the two-argument
 * constructor or through setters after the no-argument one.
 */
package za.co.torbeto.phoenix.common.global.business.dto;

import java.io.Serializable;
import java.math.BigDecimal;

import za.co.torbeto.phoenix.common.global.business.enums.CardDeliveryType;

/*
 * This class holds card delivery details
 */
public class CardDelivery implements Serializable {
  private static final long serialVersionUID =
      4290952519872253871L; // Determines if a de-serialized file is compatible with this class
  private CardDeliveryType cardDeliveryType;
  private BigDecimal cardDeliveryCost;

  public CardDelivery(CardDeliveryType cardDeliveryType, BigDecimal cardDeliveryCost) {
    this.cardDeliveryType = cardDeliveryType;
    this.cardDeliveryCost = cardDeliveryCost;
  }

  /**
   * Leaves both fields null until the setters are called, so readers must allow for missing
   * values.
   */
  public CardDelivery() {}

  /*
   * Getters
   */
  public CardDeliveryType getCardDeliveryType() {
    return this.cardDeliveryType;
  }

  /*
   * Setters
   */
  public void setCardDeliveryType(CardDeliveryType cardDeliveryType) {
    this.cardDeliveryType = cardDeliveryType;
  }

  /*
   * Getters
   */
  public BigDecimal getCardDeliveryCost() {
    return this.cardDeliveryCost;
  }

  /*
   * Setters
   */
  public void setCardDeliveryCost(BigDecimal cardDeliveryCost) {
    this.cardDeliveryCost = cardDeliveryCost;
  }

  @Override
  public String toString() {
    // Null fields print as the word null; the cost prints through BigDecimal.toString, which can
    // use exponent notation for some scales.
    return "CardDelivery{"
        + "cardDeliveryType="
        + cardDeliveryType
        + ", cardDeliveryCost="
        + cardDeliveryCost
        + '}';
  }
}
