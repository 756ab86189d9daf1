/*
 * Extends the Card data object with a fee type and two linked records, WhoAmI and WhoIsThis, each
 * held by reference with plain accessors. toString produces a five-line text view of the two card
 * lines and three delivery address fields.
 */
package za.co.talderex.priviro.types;

import java.util.Objects;

import za.co.torbeto.phoenix.common.external.pojo.whoami.dto.WhoAmI;
import za.co.torbeto.phoenix.common.external.pojo.whoisthis.dto.WhoIsThis;
import za.co.torbeto.phoenix.common.global.account.enums.FeeType;
import za.co.torbeto.phoenix.common.global.card.dto.Card;

public class ZCard extends Card {
    private FeeType feeType;
    private WhoAmI whoAmI;
    private WhoIsThis whoIsThis;

    public FeeType getFeeType() {
        return feeType;
    }

    public void setFeeType(FeeType type) {
        this.feeType = type;
    }

    public WhoAmI getWhoAmI() {
        return whoAmI;
    }

    public void setWhoAmI(WhoAmI whoAmI) {
        this.whoAmI = whoAmI;
    }

    public WhoIsThis getWhoIsThis() {
        return whoIsThis;
    }

    public void setWhoIsThis(WhoIsThis whoIsThis) {
        this.whoIsThis = whoIsThis;
    }

    /**
     * Checks for a delivery address first so it is never dereferenced when absent; in that case
     * the three address lines print the literal "null". When the address is present,
     * Objects.toString prints "null" for any missing street, suburb or province. The card lines
     * come straight from the superclass getters and print "null" if unset.
     */
    public String toString() {
        if (getDeliveryAddress() != null) {
            return "Line 1      : " + super.getCardLine1() + "\n" +
                    "Line 2   : " + super.getCardLine2() + "\n" +
                    "Address 2: " + Objects.toString(getDeliveryAddress().getStreet(), "null") + "\n" +
                    "Address 3: " + Objects.toString(getDeliveryAddress().getSuburb(), "null") + "\n" +
                    "Address 4: " + Objects.toString(getDeliveryAddress().getProvince(), "null");
        } else {
            return "Line 1      : " + super.getCardLine1() + "\n" +
                    "Line 2   : " + super.getCardLine2() + "\n" +
                    "Address 2: " + "null" + "\n" +
                    "Address 3: " + "null" + "\n" +
                    "Address 4: " + "null";
        }
    }

}
