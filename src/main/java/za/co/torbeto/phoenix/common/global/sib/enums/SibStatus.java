/*
 * Maps the event names from email delivery callbacks onto delivery statuses. Each constant holds
 * its event string, and fromEvent searches the constants for a match.
 */
package za.co.torbeto.phoenix.common.global.sib.enums;

import java.util.Arrays;

public enum SibStatus {
    NONE("none"),
    SENT("request"),
    DELIVERED("delivered"),
    FIRST_OPENING("unique_opened"),
    KNOWN_OPEN("opened"),
    LOADED_BY_PROXY("proxy_open"),
    CLICKED("click"),
    SOFT_BOUNCE("soft_bounce"),
    HARD_BOUNCE("hard_bounce"),
    INVALID_EMAIL("invalid_email"),
    ERROR("error"),
    DEFERRED("deferred"),
    COMPLAINT("complaint"),
    UNSUBSCRIBED("unsubscribed"),
    BLOCKED("blocked"),
    UNKNOWN("unknown");

    private final String event;

    SibStatus(final String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }

    /**
     * The constants are scanned in declaration order and compared ignoring case, so "Opened" gives
     * KNOWN_OPEN. Unmatched text such as "bounce" falls back to UNKNOWN. A null event also gives
     * UNKNOWN, since equalsIgnoreCase(null) is false, so this never returns null.
     */
    public static SibStatus fromEvent(String event) {
        return Arrays.stream(SibStatus.values())
                .filter(status -> status.getEvent().equalsIgnoreCase(event))
                .findFirst()
                .orElse(UNKNOWN);
    }
}
