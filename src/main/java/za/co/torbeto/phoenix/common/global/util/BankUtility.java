/*
 * Turns a raw bank name into a display name. Blank input gives an empty string, a few known
 * substrings map to fixed names, and anything else goes through StringUtil.toMixedCase.
 */
package za.co.torbeto.phoenix.common.global.util;

import org.apache.commons.lang3.StringUtils;

public final class BankUtility {

    private BankUtility() {
        throw new UnsupportedOperationException("Utility Class");
    }

    public static String getFriendlyBankName(String bankName) {
        if (StringUtils.isBlank(bankName)) {
            return "";
        }

        // Checks run top to bottom and the first substring match wins, so a name containing both
        // ITHALA and FIRSTRAND becomes "ABSA-Ithala". Matching is case-sensitive, so a lower-case
        // "ithala" falls through to mixed case.
        if (bankName.contains("ABSA(VOL,TRU,UNT,UNI,ALLI)")) {
            bankName = "ABSA";
        } else if (bankName.contains("ITHALA")) {
            bankName = "ABSA-Ithala";
        } else if (bankName.contains("FIRSTRAND")) {
            bankName = "FNB/RMB";
        } else if (bankName.contains("BNP")) {
            bankName = "BNP Paribas SA";
        } else if (bankName.contains("HSBC")) {
            bankName = "HSBC Bank";
        } else if (bankName.contains("J.P.MORGAN")) {
            bankName = "J.P.Morgan Chase Bank";
        } else if (bankName.contains("HBZ")) {
            bankName = "HBZ Bank";
        } else if (bankName.contains("MTN BANKING")) {
            bankName = "MTN Banking(Standard Bank)";
        } else {
            bankName = StringUtil.toMixedCase(bankName);
        }
        return bankName;
    }
}
