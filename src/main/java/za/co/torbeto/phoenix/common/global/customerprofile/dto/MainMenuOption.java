/*
 * Adds a customer id to a menu option, so CustomerProfile.isCustomerInProfileOrMenuOptions can
 * match a customer against menu entries as well as accounts. Constructors without a customerId
 * argument leave it at zero.
 */
package za.co.torbeto.phoenix.common.global.customerprofile.dto;

public class MainMenuOption extends MenuOption {

    private long customerId;

    public MainMenuOption(String menuItem, String fieldName, long customerId) {
        super(menuItem, fieldName);
        this.customerId = customerId;
    }

    public MainMenuOption(long customerId) {
        this.customerId = customerId;
    }

    public MainMenuOption(String menuItem, String fieldName) {
        super(menuItem, fieldName);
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
