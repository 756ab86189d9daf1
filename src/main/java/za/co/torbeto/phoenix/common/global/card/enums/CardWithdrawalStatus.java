/*
 * Lists cash withdrawal settings for a card, each with display text and a flag saying whether cash
 * is open by default.
 */
package za.co.torbeto.phoenix.common.global.card.enums;

public enum CardWithdrawalStatus {
    ALWAYS_ON("Always on", true),
    ALWAYS_OFF("Always off", false),
    CASH_1("1 cash", false);

    private final String text;
    private final boolean defaultCashOpen;


    public String getText() {
        return text;
    }

    /**
     * Stores canWithdrawDefault as defaultCashOpen. Only ALWAYS_ON sets it to true.
     */
    CardWithdrawalStatus(String text, boolean canWithdrawDefault) {
        this.text = text;
        this.defaultCashOpen = canWithdrawDefault;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * Matches display text ignoring case, for example "1 CASH" gives CASH_1. Unmatched text or
     * null gives null.
     */
    public static CardWithdrawalStatus fromText(String s) {
        for (CardWithdrawalStatus status : values()) {
            if (status.getText().equalsIgnoreCase(s))
                return status;
        }
        return null;
    }

    public boolean isDefaultCashOpen() {
        return defaultCashOpen;
    }
}
