/*
 * Lists task modules, each with a text label; every label here equals its constant's name, so
 * getText() and name() agree.
 */
package za.co.torbeto.phoenix.common.global.task.enums;

public enum TaskModule {
    KYC("KYC"),
    CARD("CARD"),
    SAFEMODE("SAFEMODE"),
    SWIFT("SWIFT"),
    EFT("EFT"),
    AUTH_CHAIN("AUTH_CHAIN"),
    SCHEDULED_TRANSACTION("SCHEDULED_TRANSACTION");
    private final String text;

    TaskModule(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
