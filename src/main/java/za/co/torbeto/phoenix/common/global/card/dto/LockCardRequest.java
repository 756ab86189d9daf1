/*
 * Request naming the card to lock, added to the account fields of GenericAccountRequest.
 */
package za.co.torbeto.phoenix.common.global.card.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;

@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@Setter
@Data
public class LockCardRequest extends GenericAccountRequest {

    @Getter
    private Long cardId;

    public LockCardRequest(Long cardId) {
        super();
        this.cardId = cardId;
    }

    /**
     * Leaves cardId null, so valid() returns false until setCardId is called.
     */
    public LockCardRequest() {
        super();
    }

    @Override
    public boolean valid() {
        // A missing or non-positive id, such as 0 or -5, fails here before the parent's checks
        // run.
        if (cardId == null || cardId <= 0) {
            return false;
        }
        return super.valid();
    }
}
