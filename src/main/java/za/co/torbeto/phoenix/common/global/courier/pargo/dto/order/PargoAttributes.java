/*
 * Serializable holder of an order's external reference, pickup point code, tracking code and
 * consignee. Values are set through the four-argument constructor or through the setters.
 */
package za.co.torbeto.phoenix.common.global.courier.pargo.dto.order;

import java.io.Serializable;

public class PargoAttributes implements Serializable {

  private String externalReference;

  private String pickupPointCode;

  private String trackingCode;

  public PargoAttributes() {
  }

  public PargoAttributes(String externalReference, String pickupPointCode, String trackingCode,
      PargoCosignee consignee) {
    this.externalReference = externalReference;
    this.pickupPointCode = pickupPointCode;
    this.trackingCode = trackingCode;
    this.consignee = consignee;
  }

  public String getExternalReference() {
    return externalReference;
  }

  public void setExternalReference(String externalReference) {
    this.externalReference = externalReference;
  }

  public String getPickupPointCode() {
    return pickupPointCode;
  }

  public void setPickupPointCode(String pickupPointCode) {
    this.pickupPointCode = pickupPointCode;
  }

  public String getTrackingCode() {
    return trackingCode;
  }

  public void setTrackingCode(String trackingCode) {
    this.trackingCode = trackingCode;
  }

  /**
   * Declared below the accessors but assigned by the four-argument constructor like the other
   * fields. Its position in the class has no effect on construction or on Java serialization
   * order.
   */
  private PargoCosignee consignee;

  public PargoCosignee getConsignee() {
    return consignee;
  }

  public void setConsignee(PargoCosignee consignee) {
    this.consignee = consignee;
  }

}
