/*
 * Pairs a menu option with the ZCard it refers to.
 */
package za.co.talderex.priviro.types;

import java.io.Serializable;

import za.co.torbeto.phoenix.common.global.customerprofile.dto.MenuOption;

public class ZCardMenu extends MenuOption implements Serializable {
    private ZCard card;

    /**
     * The superclass takes the menu text first and the field name second, so the two strings are
     * swapped on the way up. fn becomes the field name and menuItem the menu text.
     */
    public ZCardMenu(String fn, String menuItem, ZCard card) {
        super(menuItem, fn);
        this.card = card;
    }

    public ZCard getCard() {
        return card;
    }

    public void setCard(ZCard card) {
        this.card = card;
    }
}
