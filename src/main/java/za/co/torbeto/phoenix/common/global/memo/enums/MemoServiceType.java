/*
 * Names the two memo service modes, batch and online, each with text equal to its name.
 */
package za.co.torbeto.phoenix.common.global.memo.enums;

/**
 *
 * This enum is used to carry the memo service type.
 */
public enum MemoServiceType {

    MEMO_BATCH_SERVICE("MEMO_BATCH_SERVICE"),
    MEMO_ONLINE_SERVICE("MEMO_ONLINE_SERVICE");

    private final String text;

    public String getText() {
        return text;
    }

    private MemoServiceType(final String text) {
        this.text = text;
    }

    /**
     * Exact match on the two texts; anything else returns null, and a null text throws
     * NullPointerException at the switch.
     */
    public static MemoServiceType fromString(String text) {
        switch (text) {
            case "MEMO_BATCH_SERVICE" -> {
                return MEMO_BATCH_SERVICE;
            }
            case "MEMO_ONLINE_SERVICE" -> {
                return MEMO_ONLINE_SERVICE;
            }
            default -> {
                return null;
            }
        }
    }
}
