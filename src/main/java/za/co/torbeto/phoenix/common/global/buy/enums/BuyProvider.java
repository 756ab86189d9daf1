/*
 * Lists the purchasable providers, each with a two-letter code, display text and a vpsName, and
 * resolves a provider from either a code or a display text.
 */
package za.co.torbeto.phoenix.common.global.buy.enums;

import lombok.Getter;

@Getter
public enum BuyProvider {

    CELL_C("CC", "Cell C", "CellC"),
    MTN("MT", "MTN", "MTN"),
    TELKOM("TK", "Telkom", "8TA"),
    VODACOM("VC", "Vodacom", "Vodacom"),
    ELECTRICITY("EL", "Electricity", "Electricity"),
    BILL_PAYMENTS("BI", "Bill Payments", "BillPayment"),
    FINE_PAYMENTS("FI", "Fine Payments", "FinePayment");

    private final String code;
    private final String text;
    private final String vpsName;

    BuyProvider(String code, String text, String vpsName) {
        this.code = code;
        this.text = text;
        this.vpsName = vpsName;
    }

    /**
     * Matches on text only, ignoring case: fromText("cell c") gives CELL_C, while
     * fromText("CellC"), which is the vpsName, gives null; a null argument throws
     * NullPointerException.
     */
    public static BuyProvider fromText(String text) {
        for (BuyProvider buyProvider : BuyProvider.values()) {
            if (text.equalsIgnoreCase(buyProvider.text)) {
                return buyProvider;
            }
        }
        return null;
    }

    /**
     * Same linear scan on code: fromCode("mt") gives MTN; an unknown code gives null and a null
     * code throws NullPointerException.
     */
    public static BuyProvider fromCode(String code) {
        for (BuyProvider buyProvider : BuyProvider.values()) {
            if (code.equalsIgnoreCase(buyProvider.code)) {
                return buyProvider;
            }
        }
        return null;
    }

}
