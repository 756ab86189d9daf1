/*
 * Wraps one BuyItem as a non-header list entry whose name comes from that item, so setItem must be
 * called before getName.
 */
package za.co.talderex.priviro;

import java.io.Serializable;

import za.co.torbeto.phoenix.common.global.buy.dto.BuyItem;

public class BuyItemDetail implements BuyActivity.ListItem, Serializable {
    BuyItem item;

    public void setItem(BuyItem buyItem) {
        item = buyItem;
    }

    public String getName() {
        return item.getName();
    }

    public BuyItem getBuyItem() {
        return item;
    }

    public boolean isHeader() {
        return false;
    }
}
