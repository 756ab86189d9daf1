/*
 * Links each processing mode to the response code it gives when a request lacks permission, and to
 * its own rule on which posting transaction types may have a reversal posted. Each constant
 * overrides the abstract check with its own switch, so callers ask the mode instead of testing the
 * type themselves.
 */
package za.co.torbeto.phoenix.common.global.card.enums;

import za.co.torbeto.phoenix.common.global.transaction.enums.PostingTransactionType;

public enum ApplicationMode {
    /**
     * OFFLINE answers APPROVED (code 0) when permissions are missing.
     */
    OFFLINE(ResponseCode.APPROVED) {
        @Override
        public boolean canPostReversalForType(PostingTransactionType type) {
            // Card purchases, ATM withdrawals and cash-back types, both local and FX, fall through
            // to true. Every other type hits the default and returns false. A null type throws
            // NullPointerException at the switch.
            switch (type) {
                case CARD_PURCHASE:
                case CARD_PURCHASE_WITH_CASH_BACK:
                case ATM_WITHDRAWAL:
                case CARD_CASH_BACK:
                case FX_CARD_PURCHASE:
                case FX_CARD_PURCHASE_WITH_CASHBACK:
                case FX_ATM_WITHDRAWAL:
                case FX_CARD_CASH_BACK:
                    return true;

                default:
                    break;
            }
            return false;
        }
    },
    /**
     * ONLINE answers INVALID_TRANSACTION (code 12) when permissions are missing.
     */
    ONLINE(ResponseCode.INVALID_TRANSACTION) {
        @Override
        public boolean canPostReversalForType(PostingTransactionType type) {
            switch (type) {
                case CARD_PURCHASE:
                case CARD_PURCHASE_WITH_CASH_BACK:
                case ATM_WITHDRAWAL:
                case CARD_CASH_BACK:
                case FX_CARD_PURCHASE:
                case FX_CARD_PURCHASE_WITH_CASHBACK:
                case FX_ATM_WITHDRAWAL:
                case FX_CARD_CASH_BACK:
                    return true;

                default:
                    break;
            }
            return false;
        }
    };
    private final ResponseCode noPermissionsResponseCode;


    ApplicationMode(ResponseCode noPermissionsResponseCode) {
        this.noPermissionsResponseCode = noPermissionsResponseCode;
    }

    public ResponseCode getNoPermissionsResponseCode() {
        return noPermissionsResponseCode;
    }

    /**
     * Abstract, so any new constant must supply its own body listing the types that may be
     * reversed.
     */
    public abstract boolean canPostReversalForType(PostingTransactionType type);
}
