/*
 * Tracks a card BIN from creation, through queued and running PAN generation, to active and
 * finally exhausted once its PAN range is used up. Each stage carries a display text.
 */
package za.co.torbeto.phoenix.common.global.card.enums;

public enum CardBinStatus {
    CREATED("Created"),
    QUEUED_FOR_GENERATION("PAN Generation queued"),
    GENERATING_PANS("PAN Generation in progress"),
    ACTIVE("Active"),
    EXHAUSTED("Exhasted all pans in range");

    private String text;

    CardBinStatus(String text) {
        this.text = text;
    }
}
