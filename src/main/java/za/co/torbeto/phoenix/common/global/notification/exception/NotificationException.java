/*
 * An unchecked exception for notification failures that takes either a message or a cause.
 */
package za.co.torbeto.phoenix.common.global.notification.exception;

public class NotificationException extends RuntimeException{
    public NotificationException(String e){
        super(e);
    }

    public NotificationException(Throwable e) {
        super(e);
    }
}
