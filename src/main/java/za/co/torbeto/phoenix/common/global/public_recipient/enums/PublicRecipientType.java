/*
 * Kinds of public recipient; SARS is the only constant defined.
 */
package za.co.torbeto.phoenix.common.global.public_recipient.enums;

public enum PublicRecipientType {
        SARS
}
