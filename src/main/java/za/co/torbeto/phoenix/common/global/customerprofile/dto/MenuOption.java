/*
 * Pairs a menu item text with a field name as a serializable value. Both stay null unless set by
 * the two-argument constructor or the setters, and MainMenuOption extends the pair with a customer
 * id.
 */
package za.co.torbeto.phoenix.common.global.customerprofile.dto;

import java.io.Serializable;

public class MenuOption implements Serializable {
    private String menuItem;
    private String fieldName;

    public MenuOption(String menuItem, String fieldName) {
        this.menuItem = menuItem;
        this.fieldName = fieldName;
    }

    public MenuOption() {
    }

    public String getMenuItem() {
        return menuItem;
    }

    public void setMenuItem(String menuItem) {
        this.menuItem = menuItem;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
}
