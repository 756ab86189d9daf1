/*
 * Holds the type-specific part of a transaction's details: reference, card, purchased item and
 * municipality details, notify and reason text, fee and foreign amount values kept as String, auth
 * trail, schedule, status and bank reference. It is filled through the all-fields constructor, the
 * nested builder that calls it, or the written-out setters, and read through Lombok-generated
 * getters. It implements Serializable, so its three nested detail objects must be serializable too
 * whenever they are set. Equality and string form fall back to Object, since neither Lombok nor
 * this class defines them.
 */
package za.co.torbeto.phoenix.common.external.pojo.tran_history.trandetail;

import java.io.Serializable;

import lombok.Getter;

@Getter
public class TransactionSpecificDetails implements Serializable {

  /**
   * Version id used by Java serialization; changing it stops instances written under the old value
   * from being read back.
   */
  private static final long serialVersionUID = -2812187682984741093L;

  private String reference;

  /**
   * Serializing this object also serializes this field and the next two, so their classes must be
   * Serializable whenever they are non-null, or writing fails.
   */
  private CardDetails cardDetails;
  private BuyItemDetails buyItemDetails;
  private MunicipalityDetails municipalityDetails;
  private String notify;
  private String reason;
  /**
   * Kept as text with no parsing or checking here, so the number format is whatever the caller
   * supplies.
   */
  private String additionalFeesPaid;
  private String foreignAmount;

  private String authTrail;
  private String scheduled;
  private String status;

  private String bankReferenceNumber;

  /**
   * Leaves every field null; the setters can fill it in afterwards.
   */
  public TransactionSpecificDetails() {

  }

  /**
   * Assigns each argument unchanged and without checks; build() passes its fields in this exact
   * order, so adding a field means updating the constructor, the builder and build() together.
   */
  public TransactionSpecificDetails(String reference, CardDetails cardDetails, BuyItemDetails buyItemDetails, MunicipalityDetails municipalityDetails, String notify, String reason, String additionalFeesPaid, String foreignAmount, String authTrail, String scheduled, String status, String bankReferenceNumber) {
    this.reference = reference;
    this.cardDetails = cardDetails;
    this.buyItemDetails = buyItemDetails;
    this.municipalityDetails = municipalityDetails;
    this.notify = notify;
    this.reason = reason;
    this.additionalFeesPaid = additionalFeesPaid;
    this.foreignAmount = foreignAmount;
    this.authTrail = authTrail;
    this.scheduled = scheduled;
    this.status = status;
    this.bankReferenceNumber = bankReferenceNumber;
  }

  public void setAdditionalFeesPaid(String additionalFeesPaid) {
    this.additionalFeesPaid = additionalFeesPaid;
  }

  public void setAuthTrail(String authTrail) {
    this.authTrail = authTrail;
  }

  public void setBankReferenceNumber(String bankReferenceNumber) {
    this.bankReferenceNumber = bankReferenceNumber;
  }

  public void setBuyItemDetails(BuyItemDetails buyItemDetails) {
    this.buyItemDetails = buyItemDetails;
  }

  public void setCardDetails(CardDetails cardDetails) {
    this.cardDetails = cardDetails;
  }

  public void setForeignAmount(String foreignAmount) {
    this.foreignAmount = foreignAmount;
  }

  public void setMunicipalityDetails(MunicipalityDetails municipalityDetails) {
    this.municipalityDetails = municipalityDetails;
  }

  public void setNotify(String notify) {
    this.notify = notify;
  }

  public void setReason(String reason) {
    this.reason = reason;
  }

  public void setReference(String reference) {
    this.reference = reference;
  }

  public void setScheduled(String scheduled) {
    this.scheduled = scheduled;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  /**
   * Starts a builder; its constructor is package-private, so code outside this package must come
   * through here.
   */
  public static TransactionSpecificDetailsBuilder builder() {
    return new TransactionSpecificDetailsBuilder();
  }

  /**
   * Each setter returns this for chaining and values wait until build(); the builder stays usable
   * afterwards, so a second build() gives another instance holding the same references.
   */
  public static class TransactionSpecificDetailsBuilder {
    private String reference;
    private CardDetails cardDetails;
    private BuyItemDetails buyItemDetails;
    private MunicipalityDetails municipalityDetails;
    private String notify;
    private String reason;
    private String additionalFeesPaid;
    private String foreignAmount;
    private String authTrail;
    private String scheduled;
    private String status;
    private String bankReferenceNumber;

    TransactionSpecificDetailsBuilder() {
    }

    public TransactionSpecificDetails.TransactionSpecificDetailsBuilder additionalFeesPaid(String additionalFeesPaid) {
      this.additionalFeesPaid = additionalFeesPaid;
      return this;
    }

    public TransactionSpecificDetails.TransactionSpecificDetailsBuilder authTrail(String authTrail) {
      this.authTrail = authTrail;
      return this;
    }

    public TransactionSpecificDetails.TransactionSpecificDetailsBuilder bankReferenceNumber(String bankReferenceNumber) {
      this.bankReferenceNumber = bankReferenceNumber;
      return this;
    }

    /**
     * Any value never set arrives as null; nothing is required or validated.
     */
    public TransactionSpecificDetails build() {
      return new TransactionSpecificDetails(reference, cardDetails, buyItemDetails, municipalityDetails, notify, reason, additionalFeesPaid, foreignAmount, authTrail, scheduled, status, bankReferenceNumber);
    }

    public TransactionSpecificDetails.TransactionSpecificDetailsBuilder buyItemDetails(BuyItemDetails buyItemDetails) {
      this.buyItemDetails = buyItemDetails;
      return this;
    }

    public TransactionSpecificDetails.TransactionSpecificDetailsBuilder cardDetails(CardDetails cardDetails) {
      this.cardDetails = cardDetails;
      return this;
    }

    public TransactionSpecificDetails.TransactionSpecificDetailsBuilder foreignAmount(String foreignAmount) {
      this.foreignAmount = foreignAmount;
      return this;
    }

    public TransactionSpecificDetails.TransactionSpecificDetailsBuilder municipalityDetails(MunicipalityDetails municipalityDetails) {
      this.municipalityDetails = municipalityDetails;
      return this;
    }

    public TransactionSpecificDetails.TransactionSpecificDetailsBuilder notify(String notify) {
      this.notify = notify;
      return this;
    }

    public TransactionSpecificDetails.TransactionSpecificDetailsBuilder reason(String reason) {
      this.reason = reason;
      return this;
    }

    public TransactionSpecificDetails.TransactionSpecificDetailsBuilder reference(String reference) {
      this.reference = reference;
      return this;
    }

    public TransactionSpecificDetails.TransactionSpecificDetailsBuilder scheduled(String scheduled) {
      this.scheduled = scheduled;
      return this;
    }

    public TransactionSpecificDetails.TransactionSpecificDetailsBuilder status(String status) {
      this.status = status;
      return this;
    }

    public String toString() {
      return "TransactionSpecificDetails.TransactionSpecificDetailsBuilder(reference=" + this.reference + ", cardDetails=" + this.cardDetails + ", buyItemDetails=" + this.buyItemDetails + ", municipalityDetails=" + this.municipalityDetails + ", notify=" + this.notify + ", reason=" + this.reason + ", additionalFeesPaid=" + this.additionalFeesPaid + ", foreignAmount=" + this.foreignAmount + ", authTrail=" + this.authTrail + ", scheduled=" + this.scheduled + ", status=" + this.status + ", bankReferenceNumber=" + this.bankReferenceNumber + ")";
    }
  }
}
