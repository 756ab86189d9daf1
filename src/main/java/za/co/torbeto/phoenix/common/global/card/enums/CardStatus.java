/*
 * Models a card's lifecycle: waiting for a fee, production, delivery or pickup, then active,
 * locked, cancelled or replaced. Each status carries customer-facing text, and toString returns
 * that text. Static predicates sort statuses into phases: pending production, being produced,
 * ready to activate, and active. Each predicate returns false for null.
 */
package za.co.torbeto.phoenix.common.global.card.enums;

public enum CardStatus {


    PENDING_FEE("Awaiting funds"),
    QUEUED_FOR_PRODUCTION("Personalising card"),

    /**
     * QUEUED_FOR_PRODUCTION and these six share the text "Personalising card", so fromString of
     * that text returns QUEUED_FOR_PRODUCTION, the first of them in declaration order.
     */
    CREATED_CARD_DETAILS("Personalising card"),
    ERROR_CREATE_CARD_DETAILS("Personalising card"),
    WRITTEN_TO_GEMALTO_FILE("Personalising card"),
    SENT_TO_GEMALTO("Personalising card"),
    ERROR_SENDING_TO_COURIER("Personalising card"),
    SENT_TO_COURIER("Personalising card"),

    AWAITING_DELIVERY("Awaiting delivery"),
    OUT_FOR_DELIVERY("Out for delivery"),
    DELIVERED("Delivered"),

    AT_RETAILER("At retailer"),
    COLLECTED("Collected"),

    DO_NOT_PRODUCE("Do not produce"),
    ACTIVE("Active"),
    SOFT_BLOCK("Card locked"),
    CANCELLED("Cancelled"),
    OLD_CARD("Old card");

    private final String text;

    CardStatus(String text) {
        this.text = text;
    }

    /**
     * Covers everything from card-details creation through delivery, retailer and collection. It
     * leaves out the two pending statuses, DO_NOT_PRODUCE, ACTIVE, SOFT_BLOCK, CANCELLED and
     * OLD_CARD.
     */
    public static boolean isBeingProduced(CardStatus status) {
        return status == CREATED_CARD_DETAILS ||
                status == ERROR_CREATE_CARD_DETAILS ||
                status == WRITTEN_TO_GEMALTO_FILE ||
                status == SENT_TO_GEMALTO ||
                status == ERROR_SENDING_TO_COURIER ||
                status == SENT_TO_COURIER ||
                status == AWAITING_DELIVERY ||
                status == OUT_FOR_DELIVERY ||
                status == AT_RETAILER ||
                status == DELIVERED ||
                status == COLLECTED;
    }

    public static boolean isActive(CardStatus status) {
        // A soft-blocked (locked) card still counts as active.
        return status == ACTIVE || status == SOFT_BLOCK;
    }

    public static boolean isPendingProduction(CardStatus status) {
        return status == PENDING_FEE || status == QUEUED_FOR_PRODUCTION;
    }

    /**
     * A subset of isBeingProduced limited to cards that have left production. AWAITING_DELIVERY is
     * being produced but cannot yet be activated.
     */
    public static boolean canBeActivated(CardStatus status) {
        return status == COLLECTED ||
                status == DELIVERED ||
                status == OUT_FOR_DELIVERY ||
                status == AT_RETAILER;
    }

    public String getText() {
        return text;
    }

    /**
     * Because this returns the text, logging or string joining shows "Card locked" rather than
     * SOFT_BLOCK; use name() when the constant name is needed.
     */
    @Override
    public String toString() {
        return text;
    }

    /**
     * Matches display text ignoring case and returns the first match in declaration order, or null
     * when nothing matches.
     */
    public static CardStatus fromString(String s) {
        for (CardStatus status : values()) {
            if (status.text.equalsIgnoreCase(s))
                return status;
        }
        return null;
    }
}
