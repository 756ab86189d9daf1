/*
 * Mutable pair of a long transaction id and a BigDecimal posted fee. Both are set by the
 * constructor and can be replaced by setters, and the fee is never checked for null.
 */
package za.co.torbeto.phoenix.common.global.transaction.dto;

import java.math.BigDecimal;

public class QrPayTransactionDetails {
    private long tranId;
    private BigDecimal feePosted;

    public QrPayTransactionDetails(long tranId, BigDecimal feePosted) {
        this.tranId = tranId;
        this.feePosted = feePosted;
    }

    public long getTranId() {
        return tranId;
    }

    public void setTranId(long tranId) {
        this.tranId = tranId;
    }

    public BigDecimal getFeePosted() {
        return feePosted;
    }

    public void setFeePosted(BigDecimal feePosted) {
        this.feePosted = feePosted;
    }
}
