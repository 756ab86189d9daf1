/*
 * Lists card delivery options with their display text, and turns a text back into its constant.
 */
package za.co.torbeto.phoenix.common.global.card.enums;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum CardDeliveryMethod {
    NONE("None"),
    METRO("Delivery - Major Metropolitan"),
    RURAL("Delivery - Rural"),
    PICKUP("Pick up at retailer");

    private static final Logger log = LoggerFactory.getLogger(CardDeliveryMethod.class);
    private final String text;

    CardDeliveryMethod(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * Compares the input with each constant's display text, ignoring case, not with the constant
     * name. "pick up at retailer" gives PICKUP, while "PICKUP" or null gives null. The input is
     * logged at info level before the search.
     */
    public static CardDeliveryMethod fromString(String s) {
        log.info("text {}", s);
        for (CardDeliveryMethod method : values()) {
            if (method.text.equalsIgnoreCase(s))
                return method;
        }
        return null;
    }
}
