/*
 * Lists the processing states a send-money mark-off report can be in, and turns a plain status
 * string into one of them.
 */
package za.co.torbeto.phoenix.common.global.shoprite.enums;

public enum SendMoneyMarkOffReportStatus {

    PENDING("PENDING"),
    PROCESSED("PROCESSED"),
    FAILED("FAILED"),
    ;

    private String status;

    SendMoneyMarkOffReportStatus(String status) {
        this.status = status;
    }

    /**
     * Matching is exact and case-sensitive on the constant names, so "pending" gives null, as does
     * any text not listed. A null argument throws NullPointerException, because Java's switch on a
     * String cannot take null.
     */
    public static SendMoneyMarkOffReportStatus fromString(String pstatus) {
        switch (pstatus) {
            case "PENDING" :  {
                return PENDING;
            }
            case "PROCESSED" :  {
               return    PROCESSED;
            }
            case "FAILED" : {
                return FAILED;
            }
        }
        return null;
    }
}
