/*
 * Maps DSV courier status codes such as "SOC" to enum constants. Each constant carries a
 * three-letter code, the DSV wording of the status and a second description that is empty for
 * every constant. Lookups run three ways: by code through a switch, by code through a scan of
 * values(), and from DSV wording back to the code. Each lookup returns null when nothing matches.
 */
package za.co.torbeto.phoenix.common.global.courier.dsv.enums;

import java.util.Objects;

public enum DSVOrderStatus {

    CARD_RETURNED_TO_SENDER("CRS", "Card Returned to Sender", ""),
    DESTROYED("DES", "Destroyed", ""),
    DELIVERED("DLN", "Delivered", ""),
    FICA_IRRESOLVABLE("FIR", "FICA Irresolvable", ""),
    INCIDENT_MANAGEMENT("IMT", "Incident Management", ""),
    LIVE_SORT("LIV", "Livesort", ""),
    RETURNED_TO_BRANCH("RTB", "Returned to Branch", ""),
    RECEIVED("REC", "Received", ""),
    RECEIVED_AT_DSV_BRANCH("SCP", "Received at DSV Branch", ""),
    IN_TRANSIT("SOC", "In Transit", ""),
    SCANNED_OUT_ON_TRIPSHEET("SOT", "Scanned out on Tripsheet", ""),
    VAULT("VLT", "Vault", ""),
    APP_FAILED("ABU", "Appointment Failed", ""),
    APP_MADE("APM", "Appointment Made", ""),
    CONFIRMED("CON", "Confirmed", ""),
    ;

    private String code;
    private String bzDescription;
    private String dsvDescription;


    /**
     * Arguments arrive as code, then DSV description, then second description. So the middle
     * literal in each constant is what getDsvDescription returns, and the empty third literal is
     * what getBzDescription returns.
     */
    DSVOrderStatus(String code, String dsvDescription, String bzDescription) {
        this.code = code;
        this.bzDescription = bzDescription;
        this.dsvDescription = dsvDescription;
    }

    public String getCode() {
        return code;
    }


    public String getDsvDescription() {
        return dsvDescription;
    }

    public String getBzDescription() {
        return bzDescription;
    }

    /**
     * Matches the parameter against each constant's code, not its enum name. A null argument
     * throws NullPointerException from the String switch, and an unknown code falls through to the
     * null return. Adding a constant means adding a matching case here too.
     */
    public static DSVOrderStatus getOrderStatus(String name){

        switch (name)
        {
            case "CRS":
                return CARD_RETURNED_TO_SENDER;
            case "DES":
                return DESTROYED;
            case "DLN":
                return DELIVERED;
            case "FIR":
                return FICA_IRRESOLVABLE;
            case "IMT":
                return INCIDENT_MANAGEMENT;
            case "LIV":
                return LIVE_SORT;
            case "RTB":
                return RETURNED_TO_BRANCH;
            case "REC":
                return RECEIVED;
            case "SCP":
                return RECEIVED_AT_DSV_BRANCH;
            case "SOC":
                return IN_TRANSIT;
            case "SOT":
                return SCANNED_OUT_ON_TRIPSHEET;
            case "VLT":
                return VAULT;
            case "ABU":
                return APP_FAILED;
            case "APM":
                return APP_MADE;
            case "CON":
                return CONFIRMED;
            default:
        }

        return null;
    }

    /** Helper retrieve enum from Code */
    public static DSVOrderStatus getOrderStatusByCode(String courierId){

        // Objects.equals compares a null code without throwing, so a null argument yields null
        // here rather than an exception. When codes repeat, the first match in declaration order
        // wins.
        for(DSVOrderStatus orderStatus : DSVOrderStatus.values()) {
            if (Objects.equals(orderStatus.getCode(), courierId)) {
                return orderStatus;
            }
        }
        return null;
    }


    /**
     * The match is exact and case-sensitive on the DSV wording: "In Transit" gives "SOC", while
     * "in transit" gives null.
     */
    public static String getEventCodeByDescription(String eventDescription){

        for(DSVOrderStatus dsvOrderStatus : DSVOrderStatus.values()) {

            if (Objects.equals(dsvOrderStatus.getDsvDescription(), eventDescription)) {
                return dsvOrderStatus.getCode();
            }
        }

        return null;
    }
}
