/*
 * Describes each EFT subservice by four fixed values: its parent service type, a label, a
 * two-character application id and a direction. Lookups resolve a constant from the first two
 * characters of a file name (through the application id), or from a constant name ignoring case;
 * either lookup returns null when nothing matches. getUserCodeForSubservice maps a few inbound and
 * unpaid subservices to four-digit user codes and gives every other subservice a default code.
 * Instances hold no mutable state beyond construction.
 */
package za.co.torbeto.phoenix.common.global.eft.enums;

public enum EftSubserviceType {

    /**
     * IN/OUT pairs share the same label and service type and differ only in application id and
     * direction, so the label alone cannot tell a pair apart.
     */
    DATED_IN(EftServiceType.EFT, "DATED     ", "EJ", EftDirection.IN),
    DATED_OUT(EftServiceType.EFT, "DATED     ", "EK", EftDirection.OUT),
    ONE_DAY_IN(EftServiceType.EFT, "ONE DAY   ", "EN", EftDirection.IN),
    ONE_DAY_OUT(EftServiceType.EFT, "ONE DAY   ", "EO", EftDirection.OUT),
    SAME_DAY_IN(EftServiceType.EFT, "SAMEDAY   ", "ES", EftDirection.IN),
    SAME_DAY_OUT(EftServiceType.EFT, "SAMEDAY   ", "EV", EftDirection.OUT),

    // AVS
    TO_VERIFY_IN(EftServiceType.AVS, "TO VERIFY ", "BA", EftDirection.IN),
    TO_VERIFY_OUT(EftServiceType.AVS, "TO VERIFY ", "BB", EftDirection.OUT),
    STO_VERIFY_IN(EftServiceType.AVS, "STO VERIFY", "BD", EftDirection.IN),
    SVERIFIED(EftServiceType.AVS, "SVERIFIED ", "BE", EftDirection.OUT),
    VERIFIED_IN(EftServiceType.AVS, "VERIFIED  ", "BF", EftDirection.IN),
    REPORTS_AVS(EftServiceType.AVS, "REPORTS   ", "BH", EftDirection.OUT),
    VERIFYVET(EftServiceType.AVS, "VERIFYVET ", "BT", EftDirection.OUT),

    // EDO
    NADREP(EftServiceType.EDO, "NADREP    ", "DA", EftDirection.OUT),
    NADVET(EftServiceType.EDO, "NADVET    ", "DB", EftDirection.OUT),
    NDISPUTE_IN(EftServiceType.EDO, "NDISPUTE  ", "DE", EftDirection.IN),
    NDISPUTE_OUT(EftServiceType.EDO, "NDISPUTE  ", "DF", EftDirection.OUT),
    NADRCL_IN(EftServiceType.EDO, "NADRCL    ", "DG", EftDirection.IN),
    NADRCL_OUT(EftServiceType.EDO, "NADRCL    ", "DH", EftDirection.OUT),
    NADRCRSP_IN(EftServiceType.EDO, "NADRCRSP  ", "DI", EftDirection.IN),
    NADRCRSP_OUT(EftServiceType.EDO, "NADRCRSP  ", "DJ", EftDirection.OUT),
    RCLREQ(EftServiceType.EDO, "RCLREQ    ", "DK", EftDirection.OUT),
    RCLRESP(EftServiceType.EDO, "RCLRESP   ", "DL", EftDirection.OUT),
    DBREQ(EftServiceType.EDO, "DBREQ     ", "D0", EftDirection.OUT),
    RESPONSE_IN(EftServiceType.EDO, "RESPONSE  ", "D1", EftDirection.IN),
    EDOBILATRL(EftServiceType.EDO, "EDOBILATRL", "D2", EftDirection.OUT),
    EDOVET(EftServiceType.EDO, "EDOVET    ", "D3", EftDirection.OUT),
    EDORCRSP(EftServiceType.EDO, "EDORCRSP  ", "D4", EftDirection.OUT),
    NADREQ_IN(EftServiceType.EDO, "NADREQ    ", "DN", EftDirection.IN),
    NADREQ_OUT(EftServiceType.EDO, "NADREQ    ", "DO", EftDirection.OUT),
    NADRESP_IN(EftServiceType.EDO, "NADRESP   ", "DR", EftDirection.IN),
    NADRESP_OUT(EftServiceType.EDO, "NADRESP   ", "DS", EftDirection.OUT),
    ADOAUT(EftServiceType.EDO, "ADOAUT    ", "DU", EftDirection.IN),
    DBVET(EftServiceType.EDO, "DBVET     ", "DV", EftDirection.OUT),
    ADOADMIN(EftServiceType.EDO, "ADOADMIN  ", "DX", EftDirection.OUT),
    ADOUVET(EftServiceType.EDO, "ADOUVET   ", "DY", EftDirection.OUT),
    NDISPISS(EftServiceType.EDO, "NDISPISS  ", "DZ", EftDirection.OUT),
    EDORESP(EftServiceType.EDO, "EDORESP   ", "D5", EftDirection.OUT),

    // No direction assigned
    EDORCL(EftServiceType.EDO, "EDORESP   ", "D7", null),
    EDOREQ(EftServiceType.EDO, "EDOREQ    ", "D8", null),
    DBRESP(EftServiceType.EDO, "DBRESP    ", "D9", null),

    // EFT
    SECREQUEST_IN(EftServiceType.EFT, "SECREQUEST", "EC", EftDirection.IN),
    SECREQUEST_OUT(EftServiceType.EFT, "SECREQUEST", "ED", EftDirection.OUT),
    EFTREP(EftServiceType.EFT, "EFTREP    ", "EF", EftDirection.OUT),
    UNPAIDS(EftServiceType.EFT, "UNPAIDS   ", "EG", EftDirection.OUT),
    RECALLS_OUT(EftServiceType.EFT, "RECALLS   ", "EH", EftDirection.OUT),
    SECRESPONS_IN(EftServiceType.EFT, "SECRESPONS", "EL", EftDirection.IN),
    SECRESPONS_OUT(EftServiceType.EFT, "SECRESPONS", "EM", EftDirection.OUT),
    ONLREP(EftServiceType.EFT, "ONLREP    ", "EP", EftDirection.OUT),
    EFT_REPORTS(EftServiceType.EFT, "REPORTS   ", "ER", EftDirection.OUT),
    RECALLS_IN(EftServiceType.EFT, "RECALLS   ", "EX", EftDirection.IN),
    SARS_EFT(EftServiceType.EFT, "SARS EFT  ", "EZ", EftDirection.OUT),

    // RTC
    RTC_BATCH(EftServiceType.RTC, "BATCH     ", "RY", EftDirection.OUT),
    RTC_REPORTS(EftServiceType.RTC, "REPORTS   ", "RZ", EftDirection.OUT),

    // SASW
    DEDIT_CARD(EftServiceType.SASW, "DEDIT CARD", "WC", EftDirection.OUT),
    SASW_REPORTS(EftServiceType.SASW, "REPORTS   ", "WE", EftDirection.OUT),

    CISREP(EftServiceType.CIS, "CISREP    ", "CI", EftDirection.OUT),

    // SET
    SETTEFTREP(EftServiceType.EFT, "SETTEFTREP", "SE", EftDirection.OUT)
    ;

    private EftServiceType eftServiceType;
    /**
     * Labels are space-padded to ten characters, and several are shared, for example "REPORTS   "
     * in four service types. A comparison must keep the trailing spaces, and no lookup by label is
     * possible.
     */
    private String text;
    /**
     * Each application id is distinct across all constants, so the first match found by
     * getSubServiceTypeFromApplId is the only one.
     */
    private String applId;
    private EftDirection direction;

    /**
     * Four-digit user codes returned by getUserCodeForSubservice; ONE_DAY_USERCODE serves two
     * subservices.
     */
    public static final String DATED_USERCODE = "0664";
    public static final String ONE_DAY_USERCODE = "1964";
    public static final String SAME_DAY_USERCODE = "9664";
    public static final String UNPAIDS_USERCODE = "6094";

    EftSubserviceType(EftServiceType eftServiceType, String text, String applId, EftDirection direction) {
        this.eftServiceType = eftServiceType;
        this.text = text;
        this.applId = applId;
        this.direction = direction;
    }

    /**
     * Uses only the first two characters, so a name starting "EJ" gives DATED_IN. A null name
     * throws NullPointerException, and a name shorter than two characters throws
     * StringIndexOutOfBoundsException.
     */
    public static EftSubserviceType getSubserviceFromFileName(String fileName) {
        return getSubServiceTypeFromApplId(fileName.substring(0, 2));
    }

    /**
     * Linear scan over values() with a case-sensitive equals, so "ej" finds nothing. A null
     * argument also returns null, because the stored id is the receiver of equals.
     */
    public static EftSubserviceType getSubServiceTypeFromApplId(String applId) {
        for (EftSubserviceType t : EftSubserviceType.values()) {
            if (t.applId.equals(applId)) return t;
        }

        return null;
    }

    /**
     * Switching on a null argument throws NullPointerException. Outbound constants, and every
     * subservice not listed, fall to "0000".
     */
    public static String getUserCodeForSubservice(EftSubserviceType serviceType) {
        switch (serviceType) {
            case DATED_IN: return EftSubserviceType.DATED_USERCODE;
            case ONE_DAY_IN: return EftSubserviceType.ONE_DAY_USERCODE;
            case SAME_DAY_IN: return EftSubserviceType.SAME_DAY_USERCODE;
            case UNPAIDS: return EftSubserviceType.UNPAIDS_USERCODE;
            // Inbound recalls reuse the one-day code rather than having one of their own.
            case RECALLS_IN: return EftSubserviceType.ONE_DAY_USERCODE;
            default: return "0000";
        }
    }

    /**
     * Matches the Java constant name, not the label or the application id, so "dated_in" gives
     * DATED_IN while "DATED" or "EJ" give null. A null value returns null.
     */
    public static EftSubserviceType fromString(String value) {
        for (EftSubserviceType subserviceType : EftSubserviceType.values()) {
            if (subserviceType.name().equalsIgnoreCase(value))
                return subserviceType;
        }

        return null;
    }

    public EftServiceType getEftServiceType() {
        return eftServiceType;
    }

    public String getText() {
        return text;
    }

    public String getApplId() {
        return applId;
    }

    public EftDirection getDirection() {
        return direction;
    }
}
