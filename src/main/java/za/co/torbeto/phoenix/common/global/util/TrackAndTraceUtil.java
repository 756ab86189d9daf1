/*
 * Places an EFT transaction in one of three consecutive stages: still with PriviRo, with the
 * receiving bank, or with the receiver. The stage is derived from the transaction status and
 * unpaid reason. Reaching the receiving bank implies having left PriviRo, so for any input exactly
 * one of the three "in progress" checks returns true. A null status always counts as still with
 * PriviRo.
 */
package za.co.torbeto.phoenix.common.global.util;

import za.co.torbeto.phoenix.common.global.eft.enums.EftTransactionStatus;
import za.co.torbeto.phoenix.common.global.eft.enums.EftUnpaidReason;

public final class TrackAndTraceUtil {

    private TrackAndTraceUtil() {
        throw new IllegalStateException("Cannot instantiate utility class");
    }

    public static boolean isReceiverInProgress(EftTransactionStatus eftTransactionStatus, EftUnpaidReason eftUnpaidReason) {
        return hasReachedReceivingBank(eftTransactionStatus, eftUnpaidReason);
    }

    public static boolean isReceivingBankInProgress(EftTransactionStatus eftTransactionStatus, EftUnpaidReason eftUnpaidReason) {
        return hasLeftPriviRo(eftTransactionStatus, eftUnpaidReason) && !hasReachedReceivingBank(eftTransactionStatus, eftUnpaidReason);
    }

    public static boolean isPriviRoInProgress(EftTransactionStatus eftTransactionStatus, EftUnpaidReason eftUnpaidReason) {
        return !hasLeftPriviRo(eftTransactionStatus, eftUnpaidReason);
    }

    /**
     * A PROCESSED status is enough on its own, while SETTLED counts only with the NOT_UNPAID
     * reason; a SETTLED transaction with any other unpaid reason stays in the PriviRo stage.
     */
    public static boolean hasLeftPriviRo(EftTransactionStatus eftTransactionStatus, EftUnpaidReason eftUnpaidReason) {
        if (eftTransactionStatus == null){
            return false;
        }
        return eftTransactionStatus == EftTransactionStatus.PROCESSED
                || isSettledAndNotUnpaid(eftTransactionStatus, eftUnpaidReason);
    }

    public static boolean hasReachedReceivingBank(EftTransactionStatus eftTransactionStatus, EftUnpaidReason eftUnpaidReason) {
        return isSettledAndNotUnpaid(eftTransactionStatus, eftUnpaidReason);
    }

    /**
     * Both values must be non-null, so a missing unpaid reason means the transaction has not
     * reached the receiving bank.
     */
    private static boolean isSettledAndNotUnpaid(EftTransactionStatus eftTransactionStatus, EftUnpaidReason eftUnpaidReason) {
        return eftTransactionStatus != null && eftUnpaidReason != null
                && eftTransactionStatus == EftTransactionStatus.SETTLED
                && eftUnpaidReason == EftUnpaidReason.NOT_UNPAID;
    }
}
