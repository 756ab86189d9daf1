/*
 * Turns a Shoprite token status into the wording shown to users about a money transfer. The single
 * static entry point sorts each token status into one of four groups and returns that group's
 * text.
 */
package za.co.torbeto.phoenix.common.global.shoprite.enums;

public enum SendMoneyStatus {

    CASHED_OUT("Cashed Out"),
    WAITING("Waiting"),
    EXPIRED("Expired"),
    UNKNOWN("Unknown Status");

    private final String userFriendlyText;

    SendMoneyStatus(String userFriendlyText) {
        this.userFriendlyText = userFriendlyText;
    }

    public String getUserFriendlyText() {
        return userFriendlyText;
    }

    /**
     * The checks run in order: first the three cashed-out statuses, then UNREDEEMED as "Waiting",
     * then REVERSED as "Expired". Anything else falls through to "Unknown Status", including
     * CANCELLED, SETTLED, and a null status, since all tests use == and never dereference it.
     */
    public static String getUserFriendlyTextFromShopriteTokenStatus(ShopriteTokenStatus status) {
        if (isCashedOutStatus(status)) {
            return getFriendlyText(CASHED_OUT);
        }
        if (status == ShopriteTokenStatus.UNREDEEMED) {
            return getFriendlyText(WAITING);
        }
        if (status == ShopriteTokenStatus.REVERSED) {
            return getFriendlyText(EXPIRED);
        }
        return getFriendlyText(UNKNOWN);
    }

    private static String getFriendlyText(SendMoneyStatus sendMoneyStatus) {
        return sendMoneyStatus.getUserFriendlyText();
    }

    /**
     * REDEEMED, REGISTERED_TRANSFERRED and REDEEMED_AUTHORISED all count as cashed out, so each of
     * them shows "Cashed Out".
     */
    private static boolean isCashedOutStatus(ShopriteTokenStatus status) {
        return status == ShopriteTokenStatus.REDEEMED || status == ShopriteTokenStatus.REGISTERED_TRANSFERRED
                || status == ShopriteTokenStatus.REDEEMED_AUTHORISED;
    }
}
