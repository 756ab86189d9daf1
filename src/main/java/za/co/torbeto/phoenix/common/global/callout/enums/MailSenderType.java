/*
 * Names the mail sender choices a callout can be sent through.
 */
package za.co.torbeto.phoenix.common.global.callout.enums;

public enum MailSenderType {
    SIB,
    OUTLOOK
}
