/*
 * Wraps a menu option together with the ProfileAccount it acts on and an enabled flag. Each of the
 * three constructors passes menu text and then field name to MenuOption, stores the account and
 * sets enabled to true, so every new item starts enabled.
 */
package za.co.talderex.priviro.types;

import java.io.Serializable;

import za.co.torbeto.phoenix.common.global.general.dto.MainMenuOption;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.MenuOption;

public class ZMenuItem extends MenuOption implements Serializable {

    private boolean enabled;
    private ProfileAccount account;

    public ZMenuItem(String fn, String line1, ProfileAccount account) {
        super(line1, fn);
        setAccount(account);
        setEnabled(true);
    }

    /**
     * Takes only the menu text and field name from other and keeps no reference to it.
     */
    public ZMenuItem(MenuOption other, ProfileAccount a) {
        super(other.getMenuItem(), other.getFieldName());
        setAccount(a);
        setEnabled(true);
    }

    public ZMenuItem(MainMenuOption other, ProfileAccount a) {
        super(other.getMenuItem(), other.getFieldName());
        setAccount(a);
        setEnabled(true);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public ProfileAccount getAccount() {
        return account;
    }

    public void setAccount(ProfileAccount account) {
        this.account = account;
    }

    /**
     * Joins account id, account name, field name and menu text with commas. The account must be
     * non-null, since getAccount is dereferenced directly.
     */
    @Override
    public String toString() {
        return  getAccount().getAccountid()+"," + getAccount().getName()+ ","
                + getFieldName()+ ","
                + getMenuItem();
    }
}
