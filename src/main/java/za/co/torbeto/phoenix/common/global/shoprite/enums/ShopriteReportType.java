/*
 * Names the Shoprite send-money report kinds and gives each one a base file name. A static lookup
 * turns a constant-name string back into a report type.
 */
package za.co.torbeto.phoenix.common.global.shoprite.enums;

public enum ShopriteReportType {

    REVERSE_SHOPRITE_REPORT("SendMoney_Expired"),
    REMINDER_SHOPRITE_REPORT("SendMoney_Reminder"),
    AGE_ANALYSIS_UNREDEEMED("SendMoney_Unredeemed"),
    AGE_ANALYSIS_DAILY("SendMoney_DailyGenerated"),
    MARK_OFF("ShopriteMarkOff"),
    ;

    /**
     * Not final, so the value can be replaced at runtime through setFileName.
     */
    private String fileName;

    ShopriteReportType (String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * An enum constant is a single shared instance, so a new name set here is what every later
     * getFileName call on that constant returns.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Keys are the constant names, not the file names. So "MARK_OFF" gives MARK_OFF, while
     * "ShopriteMarkOff" gives null. A null argument throws NullPointerException from the String
     * switch.
     */
    public static ShopriteReportType fromString(String pstatus) {
        switch (pstatus) {
            case "REVERSE_SHOPRITE_REPORT" :  {
                return REVERSE_SHOPRITE_REPORT;
            }
            case "REMINDER_SHOPRITE_REPORT" :  {
                return    REMINDER_SHOPRITE_REPORT;
            }
            case "AGE_ANALYSIS_UNREDEEMED" : {
                return AGE_ANALYSIS_UNREDEEMED;
            }
            case "AGE_ANALYSIS_DAILY" : {
                return AGE_ANALYSIS_DAILY;
            }
            case "MARK_OFF" : {
                return MARK_OFF;
            }
        }
        return null;
    }
}
