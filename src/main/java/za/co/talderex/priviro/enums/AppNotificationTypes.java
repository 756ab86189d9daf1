/*
 * Labels for two kinds of app notice, one for a software update and one for pending notifications;
 * toString yields the label.
 */
package za.co.talderex.priviro.enums;

public enum AppNotificationTypes {

    NOTIFY_UPDATE("Bank Zero Software update available"),
    NOTIFY_NOTIFICATIONS("Bank Zero notifications available");

    private  String value;

    AppNotificationTypes(String thisValue){
        this.value = thisValue;
    }


    public String toString(){
        return  this.value;
    }

}
