/*
 * Lists the three delivery channels a notification can use: EMAIL, SMS and APP.
 */
package za.co.torbeto.phoenix.common.global.notification.enums;

public enum NotificationType {
    EMAIL, SMS, APP
}
