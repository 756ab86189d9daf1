/*
 * Asks for one transaction's details by accountHistoryId, adding an id check ahead of the
 * inherited StandardRequest validation.
 */
package za.co.torbeto.phoenix.common.external.pojo.tran_history.trandetail;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import za.co.torbeto.phoenix.common.global.general.dto.StandardRequest;

@NoArgsConstructor
@AllArgsConstructor
@Data
@EqualsAndHashCode(callSuper = true)
public class TransactionDetailsRequest extends StandardRequest {

    private long accountHistoryId;

    @Override
    public boolean valid() {

        // An id of zero, which is the default after the no-argument constructor, or any negative
        // id fails here without calling super.valid(). An id of 5 returns whatever the parent
        // check returns.
        if (this.accountHistoryId <= 0) {
            return false;
        }

        return super.valid();
    }

    @Override
    public String toString() {
        return "TransactionDetailsRequest{accountHistoryId=" + accountHistoryId + "} " + super.toString();
    }
}
