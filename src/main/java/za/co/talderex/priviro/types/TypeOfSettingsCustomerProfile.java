/*
 * Adds an int notifications mode, which starts at 0, to the CustomerProfile data object. No values
 * are checked here.
 */
package za.co.talderex.priviro.types;

import java.io.Serializable;

import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile;

public class TypeOfSettingsCustomerProfile extends CustomerProfile implements Serializable
{
    private int notificationsMode;

    public int getNotificationsMode() {
        return notificationsMode;
    }

    public void setNotificationsMode(int notificationsMode) {
        this.notificationsMode = notificationsMode;
    }
}
