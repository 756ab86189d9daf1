/*
 * Carries a card's spending settings back to the caller, on top of the status fields of
 * StandardResponse: the card, its local, global and online limits and available ATM cash, each
 * paired with a system maximum, plus two-factor exclusions, subscriptions and an authoriser
 * designate. Lombok generates accessors, setters, the all-args constructor, and equality and
 * toString that include superclass fields.
 */
package za.co.torbeto.phoenix.common.global.card.dto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@AllArgsConstructor
@Data
public class GetCardSettingsResponse extends StandardResponse {

    @Getter
    private Card card;

    @Getter
    private BigDecimal localPerPurchaseLimit;

    @Getter
    private BigDecimal localDailyATMCashLimit;

    @Getter
    private BigDecimal localDailyATMCashAvailable;

    @Getter
    private BigDecimal globalPerPurchaseLimit;

    @Getter
    private BigDecimal globalDailyATMCashLimit;

    @Getter
    private BigDecimal globalDailyATMCashAvailable;

    @Getter
    private BigDecimal onlinePerPurchaseLimit;

    @Getter
    private BigDecimal localPerPuchaseSystemMax;

    @Getter
    private BigDecimal localDailyATMCashSystemMax;

    @Getter
    private BigDecimal globalPerPuchaseSystemMax;

    @Getter
    private BigDecimal globalDailyATMCashSystemMax;

    @Getter
    private BigDecimal onlinePerPuchaseSystemMax;

    /**
     * Starts as an empty list through its initializer, but the all-args constructor overwrites it
     * with whatever is passed, including null.
     */
    @Getter
    private List<CardTwoFactorExclusion> cardTwoFactorExclusionList = new ArrayList<>();
    
    @Getter
    private List<CardSubscription> cardSubscriptions;

    @Getter
    private TwoFactorAuthoriserDesignate twoFactorAuthoriserDesignate;

    /**
     * Both hand-written constructors set cardSubscriptions to an empty list so callers can add to
     * it without a null check.
     */
    public GetCardSettingsResponse() {
        super();
        this.cardSubscriptions = new ArrayList<CardSubscription>();
    }

    /**
     * Builds a status-only response, for example an error, with every limit left null.
     */
    public GetCardSettingsResponse(ErrorCode code, String message) {
        super(code, message);
        this.cardSubscriptions = new ArrayList<CardSubscription>();
    }

}
