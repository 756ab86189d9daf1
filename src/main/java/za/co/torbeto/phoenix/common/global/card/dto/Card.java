/*
 * Serializable holder for one card's display, security, status and delivery data. Lombok's @Data
 * and constructors generate accessors, equals and hashCode for every field. validNewCard decides
 * whether enough has been supplied to order a new card. The hand-written toString replaces the
 * generated one so that selected values stay out of logs.
 */
package za.co.torbeto.phoenix.common.global.card.dto;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import za.co.torbeto.phoenix.common.global.account.dto.Address;
import za.co.torbeto.phoenix.common.global.card.enums.CardDeliveryMethod;
import za.co.torbeto.phoenix.common.global.card.enums.CardStatus;
import za.co.torbeto.phoenix.common.global.card.enums.CardWithdrawalStatus;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.MenuOption;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Card implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized cards readable while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = -5738788865858374039L;
    /**
     * Field order sets the parameter order of the all-args constructor, so reordering or adding
     * fields changes its signature for every caller.
     */
    @Getter
    private Long cardId;
    @Getter
    private String cardFrontPAN;
    @Getter
    private String cardLine1;
    @Getter
    private String cardLine2;
    @Getter
    private String cardExpiry;
    private String cvv;
    @Getter
    private boolean cashOpen;
    @Getter
    private boolean cardLocked;
    @Getter
    private String pin;
    /**
     * These defaults apply only through the no-args constructor; the all-args constructor
     * overwrites them with whatever it is given, including null.
     */
    @Getter
    @Setter
    private String cardStatusLine1 = "Card Status Line 1";
    @Getter
    private String cardStatusLine2 = "Card status Line 2";
    @Getter
    @Setter
    private Image image;

    @Getter
    @Setter
    private List<MenuOption> menuOptions;

    @Getter
    @Setter
    private CardWithdrawalStatus cashStatus;

    /**
     * A boxed Boolean, so it can be null when unset, unlike cashOpen and cardLocked, which default
     * to false.
     */
    @Getter
    private Boolean secureTapWithPin;

    @Getter
    @Setter
    private CardStatus cardStatus;

    @Getter
    @Setter
    private CardDeliveryMethod cardDeliveryMethod;

    @Getter
    @Setter
    private Address deliveryAddress;

    /**
     * Returns true only when cardLine1 and pin are non-blank and both a delivery method and an
     * address are set. For example, a pin of "   " fails at the blank check. Expiry, CVV and
     * cardLine2 are not checked.
     */
    public boolean validNewCard() {
        if (StringUtils.isBlank(cardLine1)) {
            return false;
        }
        if (StringUtils.isBlank(pin)) {
            return false;
        }

        if (cardDeliveryMethod == null) {
            return false;
        }

        return deliveryAddress != null;
    }

    // Leaves out the expiry, CVV and PIN
    @Override
    public String toString() {
        // Image, menu options and address print through their own toString.
        return "Card{cardId=" + cardId + ", cardFrontPAN='" + cardFrontPAN + "', cardLine1='" + cardLine1
                + "', cardLine2='" + cardLine2 + "', cashOpen=" + cashOpen + ", cardLocked=" + cardLocked
                + ", cardStatusLine1='" + cardStatusLine1 + "', cardStatusLine2='" + cardStatusLine2 + "', image="
                + image + ", menuOptions=" + menuOptions + ", cashStatus=" + cashStatus + ", secureTapWithPin="
                + secureTapWithPin + ", cardStatus=" + cardStatus + ", cardDeliveryMethod=" + cardDeliveryMethod
                + ", deliveryAddress=" + deliveryAddress + "}";
    }

}
