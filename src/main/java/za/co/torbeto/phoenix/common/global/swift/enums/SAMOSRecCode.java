/*
 * Catalogues the /REC/ codes used on SAMOS payments, each with a description and three flags
 * saying whether the code may be used on an MT103, an MT202 or a SAMOS message.
 * validRecCodeForTransaction ties these together: it resolves a raw code string through
 * getSAMOSRecCodeFromCode, then reads the flag for the given SwiftMessageType. Some codes allow
 * more than one type, such as PAYMENT_RURAL_OR_LATE_SETTLEMENTS for both MT103 and MT202. Every
 * code whose SAMOS flag is set has its MT103 and MT202 flags clear.
 */
package za.co.torbeto.phoenix.common.global.swift.enums;

public enum SAMOSRecCode {
    PAYMENT_INTERBANK_LOANS_GRANTED("/REC/BLGRT/", "PAYMENT INTERBANK LOANS GRANTED", false, true, false),
    SAMOS_AUTOMATIC_LOANS("/REC/BLNPS/", "SAMOS AUTOMATIC LOANS GRANTED/REPAID", false, false, true),
    COLLATERAL_LOANS_R("/REC/BLSLR/", "COLLATERAL LOANS GRANTED/REPAID/UNSECURED", false, true, false),
    COLLATERAL_LOANS_G("/REC/BLSLG/", "COLLATERAL LOANS GRANTED/REPAID/UNSECURED", false, true, false),
    PAYMENT_FOR_REPRO_AGREEMENT("/REC/BPREP/", "PAYMENT IN RESPECT OF ANY REPO AGREEMENT", false, true, false),
    PAYMENT_INTERBANK_LOANS("/REC/BLRPD/", "PAYMENT INTERBANK LOANS REPAID", false, true, false),
    PAYMENT_RURAL_OR_LATE_SETTLEMENTS("/REC/BPRUR/", "PAYMENT OF RURAL OR LATE SETTLEMENTS", true, true, false),
    AUTHORISED_POSITION_WINDOW_TRANS("/REC/BTPOS/", "AUTHORISED POSITION WINDOW TRANSACTIONS", false, true, false),
    PAYMENT_CAPITAL_MARKET_PRODUCT("/REC/CPCMI/", "PAYMENT ANY CAPITAL MARKET PRODUCT", true, true, false),
    PAYMENT_CASH_COLLATERAL("/REC/CPCOL/", "PAYMENT IN RESPECT OF CASH COLLATERAL", true, true, false),
    PAYMENT_BEHALF_DOMESTIC_BANK("/REC/DTBNK/", "PAYMENTS ON BEHALF OF DOMESTIC BANKS", true, true, false),
    PAYMENT_BEHALF_DOMESTIC_CUSTOMER("/REC/DTCUS/", "PAYMENTS ON BEHALF OF DOMESTIC CUSTOMERS", true, false, false),
    RETURN_OF_PAYMENT("/REC/DTROF/", "RETURN OF PAYMENTS BETWEEN TWO LOCAL CLEARING BANKS", true, true, false),
    PAYMENT_ZAR_LEG_FOREX_DEAL("/REC/FPZAR/", "PAYMENT RAND LEG OF FOREX DEAL", false, true, false),
    PAYMENT_CASH("/REC/KPSBV/", "PAYMENT CASH WITHDRAWAL/DEPOSIT", false, true, false),
    PAYMENT_CONTRA_RESERVE_ACCOUNT("/REC/MDCRA/", "PAYMENT TO/FROM CONTRA RESERVE ACCOUNT", false, true, false),
    PAYMENT_RESERVE_SETTLEMENT_ACCOUNT("/REC/MDRES/", "PAYMENT RESERVE TO SETTLEMENT ACCOUNT", false, true, false),
    PAYMENT_DEMATERIALISED_MONEY_MARKET("/REC/MPDEM/", "PAYMENT DEMATERIALISED MONEY MARKET INSTRUMENT", true, true, false),
    PAYMENT_INTEREST("/REC/MPINT/", "PAYMENT IN RESPECT OF INTEREST", false, true, false),
    PAYMENT_PAPER_MONEY_MARKET("/REC/MPMMI/", "PAYMENT PAPER MONEY MARKET INSTRUMENT", false, true, false),
    PAYMENT_SAMOS_CHARGES("/REC/MPSAD/", "PAYMENT ALL SAMOS CHARGES", false, false, true),
    PAYMENT_TAX_AND_LOAN("/REC/MPTLS/", "PAYMENT IN RESPECT OF TAX AND LOAN", false, true, false),
    COVER_PAYMENT_BEHALF_NON_RESIDENT_BANK("/REC/NTLCB/", "COVER PAYMENTS ON BEHALF OF NON-RESIDENT BANKS", false, true, false),
    PAYMENT_BEHALF_NON_RESIDENT_BANK("/REC/NTNRB/", "PAYMENTS ON BEHALF OF NON-RESIDENT BANKS", false, true, false),
    PAYMENT_BEHALF_NON_RESIDENT_CUSTOMER("/REC/NTNRC/", "PAYMENTS ON BEHALF OF NON-RESIDENT CUSTOMERS", true, false, false),
    PAYMENT_DERIVATIVE("/REC/OPDER/", "PAYMENT ANY DERIVATIVE INSTRUMENT", true, true, false),
    SETTLEMENT_DERIVATIVE("/REC/OSDMC/", "SETTLEMENT OF DERIVATIVE MARGIN CALLS", false, true, false),
    DAILY_BATCH_SETTLEMENT("/REC/SPACB/", "DAILY BATCH SETTLEMENTS", false, false, true),
    CLS_SETTLEMENTS("/REC/SPCLS/", "CLS SETTLEMENTS", false, true, false),
    DAILY_BMA_SETTLEMENTS("/REC/SPBMA/", "DAILY BMA SETTLEMENTS", false, true, false),
    DAILY_CREDIT_CARD_SETTLEMENTS("/REC/SPCCS/", "DAILY CREDIT CARD SETTLEMENTS", true, true, false),
    STRATE_SAME_DAY_CONFIRMED_SETTLEMENTS("/REC/SPLNN/", "STRATE SAME DAY CONFIRMED SETTLEMENTS", false, false, true),
    STRATE_PLANNED_PAYMENTS_CONFIRMED_T4("/REC/SPLNY/", "STRATE PLANNED PAYMENTS CONFIRMED ON T+4", false, false, true),
    DAILY_SASWITCH_ATM_SETTLEMENT("/REC/SPSAS/", "DAILY SASWITCH ATM SETTLEMENTS", false, false, true),
    TRANFER_BETWEEN_RTL_CPL("/REC/STCPL/", "TRANSFER BETWEEN RTL AND CPL ACCOUNTS", false, true, false),
    PAYMENT_TRADE_FINANCE("/REC/TPBIL/", "PAYMENT ANY TRADE FINANCE PRODUCT", true, true, false),
    SETTLEMENT_CORPORATE_ACTION_EQUITIES("/REC/STCAE/", "SETTLEMENT CORPORATE ACTION EQUITIES", false, true, false),
    SETTLEMENT_PAYMENT_CORPORATE_ACTIONS("/REC/SPCAP/", "SETTLEMENT PAYMENT FOR CORPORATE ACTIONS", false, false, true),
    CASH_RESERVE_ACCOUNT_UP("/REC/CRAUP/", "CASH RESERVE ACCOUNT UP", false, false, true),
    CASH_RESERVE_ACCOUNT_DOWN("/REC/CRADC/", "CASH RESERVE ACCOUNT DOWN", false, false, true);

    /**
     * Full code including the /REC/ prefix and trailing slash; each constant has a different
     * value, so the code lookup finds at most one.
     */
    private final String code;
    private final String text;
    /**
     * These three flags are set per constant to allow the code on the matching message type;
     * validRecCodeForTransaction reads only the flag for the type it is given.
     */
    private final boolean mt103;
    private final boolean mt202;
    private final boolean samos;

    public String getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    public boolean isMt103() {
        return mt103;
    }

    public boolean isMt202() {
        return mt202;
    }

    public boolean isSamos() {
        return samos;
    }

    SAMOSRecCode(final String c, final String t, final boolean m1, final boolean m2, final boolean s) {
        code = c;
        text = t;
        mt103 = m1;
        mt202 = m2;
        samos = s;
    }

    @Override
    public String toString()
    {
        return String.format("code=%s, text=%s, MT103=%s, MT202=%s, SAMOS=%s", code, text, mt103, mt202, samos);
    }

    /**
     * Declaration-position lookup over the 40 constants, ids 0 to 39; any other id throws
     * ArrayIndexOutOfBoundsException.
     */
    public static SAMOSRecCode getSAMOSRecCodeFromOrdinal(final int orgID)
    {
        return SAMOSRecCode.values()[orgID];
    }

    public static SAMOSRecCode getSAMOSRecCodeFromCode(final String code)
    {
        // A null code throws NullPointerException at the endsWith call below, before any scan.
        String newCode = code;

        // REC codes are stored with a trailing slash
        if (!newCode.endsWith("/"))
        {
            // Only the trailing slash is added: "/REC/BLGRT" becomes "/REC/BLGRT/" and matches.
            // "BLGRT" or "/rec/blgrt/" still returns null, because the prefix is never added and
            // matching is case-sensitive.
            newCode += "/";
        }

        for (final SAMOSRecCode type : SAMOSRecCode.values())
        {
            if (type.code.equals(newCode))
            {
                return type;
            }
        }

        return null;
    }

    public static boolean validRecCodeForTransaction(final String recCode, final SwiftMessageType transactionType)
    {
        // The code is resolved first, so an unknown code returns false whatever the
        // transactionType, and a null recCode throws from the lookup before the null type check
        // runs.
        final SAMOSRecCode code = getSAMOSRecCodeFromCode(recCode);

        if (code == null)
        {
            return false;
        }

        // Guards the switch below, which would throw NullPointerException on a null enum value.
        if (transactionType == null)
        {
            return false;
        }

        // Arrow cases do not fall through: when the flag for the given type is clear, the case
        // ends and control reaches the final return false. Example: "/REC/DTCUS" with MT103
        // returns true, but with MT202 or SAMOS it returns false.
        switch (transactionType)
        {
            case MT103 -> {
                if (code.isMt103()) {
                    return true;
                }
            }
            case MT202 -> {
                if (code.isMt202()) {
                    return true;
                }
            }
            case SAMOS -> {
                if (code.isSamos()) return true;
            }
        }

        return false;
    }
}
