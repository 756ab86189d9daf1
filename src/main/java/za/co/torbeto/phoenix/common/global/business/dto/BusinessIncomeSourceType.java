/*
 * Fixed list of business income sources, each with a display text that toString returns in place
 * of the constant name.
 */
package za.co.torbeto.phoenix.common.global.business.dto;

public enum BusinessIncomeSourceType {
  BUSINESSES("Business proceeds"),
  SERVICE_FEES("Fees for services rendered"),
  DIVIDENDS("Dividends"),
  MANAGEMENT_FEES("Management fees"),
  PROPERTY_RELATED("Rental/leasing income"),
  ROYALTIES_LICENSE("Royalties and license fees"),
  DONATIONS("Donations"),
  INTEREST("Interest"),
  TRADING_STOCK("Trading in financial instruments"),
  GOVERNMENT("Government grants and subsidies"),
  SHAREHOLDERS_LOAN("Shareholders loan"),
  COURT_ORDER("Court order"),
  Other("Other");

  private final String text;

  BusinessIncomeSourceType(String text) {
    this.text = text;
  }

  public String getText() {
    return this.text;
  }

  @Override
  public String toString() {
    return text;
  }

  /**
   * Matches on display text, not constant name, and case-sensitively: isMember("Dividends") is
   * true, isMember("DIVIDENDS") is false, and null gives false.
   */
  public static boolean isMember(String text) {
    for (BusinessIncomeSourceType businessType : BusinessIncomeSourceType.values()) {
      if (businessType.text.equals(text)) {
        return true;
      }
    }
    return false;
  }
}
