/*
 * Names where a PAN is read from on the card, and maps each place to a three-digit number string.
 */
package za.co.torbeto.phoenix.common.global.card.enums;

public enum PanLocation {
    EMBOSSED("Embossed"),
    CHIP("Chip"),
    MAGSTRIPE("Magstripe");


    private final String text;

    PanLocation(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * EMBOSSED, CHIP and MAGSTRIPE give "000", "001" and "002". The default returns null only for
     * a constant added without its own case here.
     */
    public String getPanNumber() {
        switch (this) {
            case EMBOSSED:
                return "000";
            case CHIP:
                return "001";
            case MAGSTRIPE:
                return "002";
            default:
                return null;
        }
    }

    /**
     * Only EMBOSSED counts as an online transaction; chip and magstripe do not.
     */
    public boolean isOnlineTransaction() {
        return this == EMBOSSED;
    }
}
