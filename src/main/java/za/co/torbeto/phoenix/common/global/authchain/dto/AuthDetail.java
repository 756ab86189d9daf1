/*
 * Response object that gathers what is shown for one pending item: attached file names, the
 * recipient's last transaction and audit details, buy audit details, three levels of authoriser
 * summaries, the initiator, and the item's type, amount and reference. It extends
 * StandardResponse, so the same type can carry either a filled result or an error code and
 * message. Lombok generates accessors, plus equals, hashCode and toString that include the
 * parent's state.
 */
package za.co.torbeto.phoenix.common.global.authchain.dto;

import java.math.BigDecimal;
import java.util.Collection;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.buy.dto.BuyAuditDetails;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.pending.enums.PendingIncomingType;
import za.co.torbeto.phoenix.common.global.recipients.RecipientAuditDetails;
import za.co.torbeto.phoenix.common.global.recipients.RecipientTransaction;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class AuthDetail extends StandardResponse {


    private static final long serialVersionUID = -5456806540466108038L;
    private Collection<String> attachedFiles;
    private RecipientTransaction lastTransaction;
    private RecipientAuditDetails recipientDetails;
    private BuyAuditDetails buyAuditDetails;

    /**
     * Authorisers are kept in three separate collections for levels A, B and C.
     */
    private Collection<AuthoriserSummary> levelAAuthorisers;
    private Collection<AuthoriserSummary> levelBAuthorisers;
    private Collection<AuthoriserSummary> levelCAuthorisers;

    private TransactionInitiator createdBy;

    /**
     * The full constructor calls the parent's no-argument constructor implicitly, so no error code
     * or message is set. All eleven arguments are assigned by reference, so later changes to a
     * passed collection show through this object.
     */
    public AuthDetail(Collection<String> attachedFiles,
                      RecipientTransaction lastTransaction,
                      RecipientAuditDetails recipientDetails,
                      BuyAuditDetails buyAuditDetails,
                      Collection<AuthoriserSummary> levelAAuthorisers,
                      Collection<AuthoriserSummary> levelBAuthorisers,
                      Collection<AuthoriserSummary> levelCAuthorisers,
                      TransactionInitiator createdBy,
                      PendingIncomingType type,
                      BigDecimal amount,
                      String reference) {

        this.attachedFiles = attachedFiles;
        this.lastTransaction = lastTransaction;
        this.recipientDetails = recipientDetails;
        this.buyAuditDetails = buyAuditDetails;
        this.levelAAuthorisers = levelAAuthorisers;
        this.levelBAuthorisers = levelBAuthorisers;
        this.levelCAuthorisers = levelCAuthorisers;
        this.createdBy = createdBy;
        this.type = type;
        this.amount = amount;
        this.reference = reference;
    }

    /**
     * These fields are declared after the constructor but are still assigned by it, because field
     * order in the source does not affect construction.
     */
    private PendingIncomingType type;
    private BigDecimal amount;
    private String reference;

    public AuthDetail() {}

    /**
     * The error constructor leaves every field of this class null and only hands the code and
     * message to StandardResponse.
     */
    public AuthDetail(ErrorCode code, String message) {
        super(code, message);
    }
}
