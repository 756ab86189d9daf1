/*
 * Immutable value holding an authorizer's phone country code, phone number, authorization amount
 * and parameter string. equals and hashCode cover all four fields, and a static comparator orders
 * instances by them. Fields are set once in the constructor and never change, so instances can
 * serve as hash keys.
 */
package za.co.torbeto.phoenix.common.global.business.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Objects;

public class AuthorizerComparisonDto implements Serializable {
  private static final long serialVersionUID = 8499676759135810790L;

  /**
   * Orders by country code, then phone number, then parameters, then amount, which is not the
   * constructor's order. Each key uses natural ordering, so a null in any compared field throws
   * NullPointerException. Amounts go through BigDecimal.compareTo, so 1.0 and 1.00 tie here.
   */
  private static final Comparator<AuthorizerComparisonDto> AUTHORIZER_COMPARATOR =
      Comparator.comparing(AuthorizerComparisonDto::getPhoneCountryCode)
          .thenComparing(AuthorizerComparisonDto::getPhoneNumber)
          .thenComparing(AuthorizerComparisonDto::getParameters)
          .thenComparing(AuthorizerComparisonDto::getAuthAmount);
  private final String phoneCountryCode;
  private final String phoneNumber;
  private final BigDecimal authAmount;
  private final String parameters;

  public String getPhoneCountryCode() {
    return phoneCountryCode;
  }

  public String getPhoneNumber() {
    return phoneNumber;
  }

  public BigDecimal getAuthAmount() {
    return authAmount;
  }

  public String getParameters() {
    return parameters;
  }

  public AuthorizerComparisonDto(
      String phoneCountryCode, String phoneNumebr, BigDecimal authAmount, String parameters) {
    this.phoneCountryCode = phoneCountryCode;
    this.phoneNumber = phoneNumebr;
    this.authAmount = authAmount;
    this.parameters = parameters;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    AuthorizerComparisonDto that = (AuthorizerComparisonDto) o;
    // BigDecimal.equals counts scale, so amounts 5.0 and 5.00 make two objects unequal even though
    // the comparator ties them. Nulls are allowed and match only other nulls.
    return Objects.equals(phoneCountryCode, that.phoneCountryCode)
        && Objects.equals(phoneNumber, that.phoneNumber)
        && Objects.equals(authAmount, that.authAmount)
        && Objects.equals(parameters, that.parameters);
  }

  @Override
  public int hashCode() {
    return Objects.hash(phoneCountryCode, phoneNumber, authAmount, parameters);
  }

  @Override
  public String toString() {
    return "AuthorizerComparisonDto(phoneCountryCode="
        + this.getPhoneCountryCode()
        + ", phoneNumber="
        + this.getPhoneNumber()
        + ", authAmount="
        + this.getAuthAmount()
        + ", parameters="
        + this.getParameters()
        + ")";
  }
}
