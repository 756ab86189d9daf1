/*
 * Menu option that also records a customer id; constructors pass name and target, when given, to
 * MenuOption and set the id.
 */
package za.co.torbeto.phoenix.common.global.general.dto;

import za.co.torbeto.phoenix.common.global.customerprofile.dto.MenuOption;

public class MainMenuOption extends MenuOption {
    /**
     * Primitive, so 0 when a constructor omits it.
     */
    private long customerId;

    public MainMenuOption(String name, String target, long customerId) {
        super(name, target);
        this.customerId = customerId;
    }

    public MainMenuOption(long customerId) {
        this.customerId = customerId;
    }

    public MainMenuOption(String name, String target) {
        super(name, target);
    }

    public MainMenuOption() {
    }

    public long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }
}
