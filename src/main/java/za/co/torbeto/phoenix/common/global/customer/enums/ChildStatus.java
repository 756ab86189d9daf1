/*
 * Three child registration states, each holding display text that the enum itself never reads or
 * returns.
 */
package za.co.torbeto.phoenix.common.global.customer.enums;

public enum ChildStatus {

    INVITED("Invited"),
    REGISTRATION_IN_PROGESS("Registration in progress"),
    REGISTERED("Registered");

    private final String text;

    ChildStatus(String text) {
        this.text = text;
    }

}
