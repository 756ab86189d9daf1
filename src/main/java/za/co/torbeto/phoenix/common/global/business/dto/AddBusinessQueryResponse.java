/*
 * Response that carries four lookup lists (legal entities, SIC groupings, SIC codes and card
 * deliveries) on top of StandardResponse's error code and message. Constructors fill the lists,
 * set an error, or do both. The error-only and no-arg constructors leave all four lists null.
 * Lombok generates equals and hashCode over the lists together with the superclass state, while
 * the accessors are written by hand.
 */
package za.co.torbeto.phoenix.common.global.business.dto;

import java.util.List;

import lombok.EqualsAndHashCode;

import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.util.CollectionsUtil;

/**
 * callSuper = true folds StandardResponse's own equals and hashCode into the generated ones.
 */
@EqualsAndHashCode(callSuper = true)
public class AddBusinessQueryResponse extends StandardResponse {

    private static final long serialVersionUID = 8690671682096544389L;

    private List<LegalEntity> legalEntities;
    private List<SICGrouping> sicGroupings;
    private List<SICCode> sicCodes;
    private List<CardDelivery> cardDeliveries;

    public AddBusinessQueryResponse() {
    }

    /**
     * Sets the lists without passing an error code, so StandardResponse's no-arg constructor runs
     * implicitly.
     */
    public AddBusinessQueryResponse(List<LegalEntity> legalEntities, List<SICGrouping> sicGroupings, List<SICCode> sicCodes, List<CardDelivery> cardDeliveries) {
        this.legalEntities = legalEntities;
        this.sicGroupings = sicGroupings;
        this.sicCodes = sicCodes;
        this.cardDeliveries = cardDeliveries;
    }

    public void setCardDeliveries(List<CardDelivery> cardDeliveries) {
        this.cardDeliveries = cardDeliveries;
    }

    public void setLegalEntities(List<LegalEntity> legalEntities) {
        this.legalEntities = legalEntities;
    }

    public void setSicCodes(List<SICCode> sicCodes) {
        this.sicCodes = sicCodes;
    }

    public void setSicGroupings(List<SICGrouping> sicGroupings) {
        this.sicGroupings = sicGroupings;
    }

    public List<LegalEntity> getLegalEntities() {
        return legalEntities;
    }

    public List<SICGrouping> getSicGroupings() {
        return sicGroupings;
    }

    public List<SICCode> getSicCodes() {
        return sicCodes;
    }

    public List<CardDelivery> getCardDeliveries() {
        return cardDeliveries;
    }

    public AddBusinessQueryResponse(ErrorCode errorCode, String message, List<LegalEntity> legalEntities, List<SICGrouping> sicGroupings, List<SICCode> sicCodes, List<CardDelivery> cardDeliveries) {
        super(errorCode, message);
        this.legalEntities = legalEntities;
        this.sicGroupings = sicGroupings;
        this.sicCodes = sicCodes;
        this.cardDeliveries = cardDeliveries;
    }

    /**
     * Error-only constructor, which leaves all four lists null.
     */
    public AddBusinessQueryResponse(ErrorCode errorCode, String message) {
        super(errorCode, message);
    }

    @Override
    public String toString() {
        return "AddBusinessQueryResponse{" +
                "legalEntities=" + CollectionsUtil.toString(legalEntities) +
                ", sicGroupings=" + CollectionsUtil.toString(sicGroupings) +
                ", sicCodes=" + CollectionsUtil.toString(sicCodes) +
                ", cardDeliveries=" + CollectionsUtil.toString(cardDeliveries) +
                "} " + super.toString();
    }
}
