/*
 * Lists the card authorisation events that can raise alerts. Each event carries a severity, the
 * name of a system property, a flag for whether the event can carry a balance, and a routing key.
 * The nested Severity enum gives each level a lowercase class name. The enum only holds these
 * values behind getters; it reads no property and sends nothing itself.
 */
package za.co.torbeto.phoenix.common.global.card.enums;

public enum CardAuthEventType {

    /**
     * Constructor arguments in order: severity, property name, canHaveBalance, routing key. Most
     * property names end in ".alert.enabled" and most keys start with "card.event.", but not all
     * of them do. Look values up from the constants instead of building them from constant names.
     */
    BIN_ATTACK(Severity.HIGH, "bin.attack.alert.enabled", false, "card.event.bin.attack"),
    WRONG_LANE(Severity.HIGH, "wrong.lane.alert.enabled", false, "card.event.wrong.lane"),
    CARD_FRAUD(Severity.HIGH, "card.fraud.alert.enabled", false, "card.event.suspected.fraud"),
    INSUFFICIENT_FUNDS(Severity.MEDIUM, "insufficient.funds.alert.enabled", true, "card.event.insufficient.funds"),
    EXPIRED_CARD(Severity.MEDIUM, "expired.card.alert.enabled", false, "card.event.expired.card"),
    CRYPTOGRAPHIC_FAILURE(Severity.HIGH, "cryptographic.failure.alert.enabled", false, "card.event.cryptographic.failure"),
    INVALID_CVC(Severity.HIGH, "invalid.cvc.alert.enabled", false, "card.event.invalid.cvc"),
    INVALID_PIN(Severity.HIGH, "invalid.pin.alert.enabled", false, "card.event.invalid.pin"),
    SUCCESSFUL_AUTH(Severity.LOW, "successful.auth.alert.enabled", true, "card.event.successful.auth"),
    PROCESSING_ERROR(Severity.MEDIUM, "processing.error.alert.enabled", false, "card.event.processing.error"),
    LIMITS_EXCEEDED(Severity.MEDIUM, "limits.exceeded.alert.enabled", true, "card.event.limits.exceeded"),
    INVALID_CARD_STATUS(Severity.HIGH, "invalid.card.status.alert.enabled", false, "card.event.invalid.card.status"),
    BAD_EXPIRY(Severity.HIGH, "bad.expiry.alert.enabled", false, "card.event.bad.expiry"),
    FOREIGN_TRANSACTION(Severity.HIGH, "foreign.transaction.alert.enabled", false, "card.event.foreign.transaction"),
    ILLEGAL_TRANSACTION(Severity.HIGH, "illegal.transaction.alert.enabled", false, "card.event.illegal.transaction"),
    ATM_OFF(Severity.HIGH, "atm.off.alert.enabled", true, "card.event.atm.off"),
    MAX_PIN_RETRIES_REACHED(Severity.HIGH, "max.pin.retries.reached.alert.enabled", false, "card.event.max.pin.retries.reached"),
    SUCCESSFUL_REVERSAL(Severity.LOW, "successful.reversal.alert.enabled", true, "card.event.successful.reversal"),
    INVALID_REVERSAL(Severity.HIGH, "invalid.reversal.alert.enabled", false, "card.event.invalid.reversal"),
    FAILED_REVERSAL(Severity.HIGH, "failed.reversal.alert.enabled", true, "card.event.failed.reversal"),
    /**
     * The property and key say "pin.required", not the constant's name, so a search by constant
     * name will not find them.
     */
    PIN_VALIDATION_NOT_POSSIBLE(Severity.MEDIUM, "pin.required.alert.enabled", false, "card.event.pin.required"),
    BAD_REQUEST(Severity.HIGH, "bad.request.alert.enabled", false, "card.event.bad.request"),
    /**
     * The property name and key begin with "2fa", while the constant spells out TWO_FACTOR.
     */
    TWO_FACTOR_TIMEOUT(Severity.HIGH, "2fa.timeout.alert.enabled", false, "card.event.2fa.timeout"),
    TAP_SECURED_NO_PIN(Severity.HIGH, "tap.secured.no.pin.alert.enabled", false, "card.event.tap.secured.no.pin"),
    CANCELED_SUBSCRIPTION(Severity.HIGH, "canceled.subscription.alert.enabled", false, "card.event.canceled.subscription"),
    FAILED_2FA(Severity.HIGH, "failed.2fa.alert.enabled", false, "card.event.failed.2fa"),
    DECLINED_2FA(Severity.MEDIUM, "declined.2fa.alert.enabled", false, "card.event.declined.2fa"),

    /**
     * The routing key drops "card" from the event part: "card.event.timeout".
     */
    CARD_TIMEOUT(Severity.HIGH, "card.timeout.alert.enabled", false, "card.event.timeout"),
    FORCED_AUTH_SUFFICIENT_FUNDS(Severity.LOW, "card.forced.auth.with.funds.alert.enabled", false, "card.event.forced.auth.with.funds"),
    FORCED_AUTH_INSUFFICIENT_FUNDS(Severity.HIGH, "card.forced.auth.no.funds.alert.enabled", false, "card.event.forced.auth.no.funds"),
    /**
     * Here the property lacks ".alert" and the key lacks ".event", unlike the other events.
     */
    BLOCKED_MERCHANT_CATEGORY(Severity.HIGH, "card.blocked.merchant.category.enabled", true, "card.blocked.merchant.category"),

    INVALID_CUSTOMER_STATUS(Severity.HIGH, "card.invalid.customer.status.alert.enabled", false, "card.event.invalid.customer.status"),
    INVALID_ACCOUNT_STATUS(Severity.HIGH, "card.invalid.account.status.alert.enabled", false, "card.event.invalid.account.status");



    private final Severity severity;
    private final String systemPropertyName;
    /**
     * True for exactly seven events: INSUFFICIENT_FUNDS, SUCCESSFUL_AUTH, LIMITS_EXCEEDED,
     * ATM_OFF, SUCCESSFUL_REVERSAL, FAILED_REVERSAL and BLOCKED_MERCHANT_CATEGORY.
     */
    private final boolean canHaveBalance;

    /**
     * Returns the per-constant key set in the constructor, for example "card.event.bin.attack" for
     * BIN_ATTACK.
     */
    public String getRoutingKey() {
        return routingKey;
    }

    private final String routingKey;

    CardAuthEventType(Severity severity, String systemPropertyName, boolean canHaveBalance, String routingKey) {
        this.severity = severity;
        this.systemPropertyName = systemPropertyName;
        this.canHaveBalance = canHaveBalance;
        this.routingKey = routingKey;
    }

    public Severity getSeverity() {
        return severity;
    }

    public String getSystemPropertyName() {
        return systemPropertyName;
    }

    public boolean isCanHaveBalance() {
        return canHaveBalance;
    }

    /**
     * Each level maps to its lowercase name, for example HIGH to "high", through getClassName.
     */
    public enum Severity {
        HIGH("high"), MEDIUM("medium"), LOW("low");

        private final String className;

        Severity(String className) {
            this.className = className;
        }

        public String getClassName() {
            return className;
        }
    }

}
