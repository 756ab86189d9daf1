/*
 * Holds a group title as a header list entry; it carries no BuyItem, so getBuyItem always returns
 * null.
 */
package za.co.talderex.priviro;

import java.io.Serializable;

import za.co.torbeto.phoenix.common.global.buy.dto.BuyItem;

public class BuyItemHeader implements BuyActivity.ListItem, Serializable {
    String header;

    public void setHeader(String buyItem) {
        header = buyItem;
    }

    public String getName() {
        return header;
    }

    public BuyItem getBuyItem() {
        return null;
    }

    public boolean isHeader() {
        return true;
    }
}
