/*
 * Carries a requested change to a card's settings on top of the account fields inherited from
 * GenericAccountRequest. The settings are spending and ATM cash limits, lock and tap-with-PIN
 * flags, two-factor exclusions, subscriptions and a two-factor authoriser designate. Lombok
 * generates the getters and setters. It also generates equals, hashCode and toString, which
 * include the inherited fields because callSuper is set.
 */
package za.co.torbeto.phoenix.common.global.card.dto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;

@ToString(callSuper = true)
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class UpdateCardSettingsRequest extends GenericAccountRequest {
    private static final long serialVersionUID = 1L;

    private Card card;

    /**
     * The limits are nullable BigDecimal values, so a limit that is left out stays null rather
     * than becoming zero.
     */
    private BigDecimal localPerPurchaseLimit;
    private BigDecimal localDailyATMCashLimit;

    private BigDecimal globalPerPurchaseLimit;
    private BigDecimal globalDailyATMCashLimit;
    private BigDecimal onlinePerPurchaseLimit;

    /**
     * Primitive flags default to false, so a request built without them has the card unlocked and
     * tap without a PIN.
     */
    private boolean cardLocked;
    private boolean secureTapWithPin;

    /**
     * These start as empty lists, so the no-argument constructor never leaves them null. The full
     * constructor replaces them with whatever it is passed, including null.
     */
    private List<CardTwoFactorExclusion> cardTwoFactorExclusionList = new ArrayList<>();
    private List<CardSubscription> cardSubscriptions = new ArrayList<>();
    private TwoFactorAuthoriserDesignate twoFactorAuthoriserDesignate;

    public UpdateCardSettingsRequest(
            Card card,
            BigDecimal localPerPurchaseLimit,
            BigDecimal localDailyATMCashLimit,
            BigDecimal globalPerPurchaseLimit,
            BigDecimal globalDailyATMCashLimit,
            BigDecimal onlinePerPurchaseLimit,
            boolean cardLocked, boolean secureTapWithPin,
            List<CardTwoFactorExclusion> cardTwoFactorExclusionList,
            List<CardSubscription> cardSubscriptions,
            TwoFactorAuthoriserDesignate twoFactorAuthoriserDesignate
    ) {
        // Stores the given list references as they are, without copying them, and does not touch
        // the inherited account fields.
        this.card = card;
        this.localPerPurchaseLimit = localPerPurchaseLimit;
        this.localDailyATMCashLimit = localDailyATMCashLimit;
        this.globalPerPurchaseLimit = globalPerPurchaseLimit;
        this.globalDailyATMCashLimit = globalDailyATMCashLimit;
        this.onlinePerPurchaseLimit = onlinePerPurchaseLimit;
        this.cardLocked = cardLocked;
        this.secureTapWithPin = secureTapWithPin;
        this.cardTwoFactorExclusionList = cardTwoFactorExclusionList;
        this.cardSubscriptions = cardSubscriptions;
        this.twoFactorAuthoriserDesignate = twoFactorAuthoriserDesignate;
    }
}
