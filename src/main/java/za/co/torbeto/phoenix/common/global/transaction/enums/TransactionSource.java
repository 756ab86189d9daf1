/*
 * Names where a transaction came from, gives each source a display text that toString returns, and
 * ties each source to a DeviceType. Most constants override getDeviceType in their own body.
 * BANK_ZERO has no body and falls back to the shared method.
 */
package za.co.torbeto.phoenix.common.global.transaction.enums;

import za.co.torbeto.phoenix.common.global.device.enums.DeviceType;

public enum TransactionSource {

    BANKSERV("Bankserv") {
        @Override
        public DeviceType getDeviceType() {
            return DeviceType.BANKSERV;
        }
    },
    ATM("ATM") {
        @Override
        public DeviceType getDeviceType() {
            return DeviceType.ATM;
        }
    },
    POS("POS") {
        @Override
        public DeviceType getDeviceType() {
            return DeviceType.POS;
        }
    },
    BANK_ZERO("Bank Zero"),
    XERO("Xero") {
        @Override
        public DeviceType getDeviceType() {
            return DeviceType.XERO;
        }
    },
    SAMOS("SAMOS") {
        @Override
        public DeviceType getDeviceType() {
            return DeviceType.SAMOS;
        }
    },
    ECOMMERCE("eCommerce") {
        @Override
        public DeviceType getDeviceType() {
            return DeviceType.E_COMMERCE;
        }
    },

    UNKNOWN("UNKNOWN") {
        @Override
        public DeviceType getDeviceType() {
            return DeviceType.UNKNOWN;
        }
    },;

    public String getText() {
        return this.text;
    }

    TransactionSource(String text) {
        this.text = text;
    }

    private final String text;

    @Override
    public String toString() {
        return text;
    }

    /**
     * Default used only by BANK_ZERO, the one constant without its own body; UNKNOWN reaches the
     * same result through its own override.
     */
    public DeviceType getDeviceType() {
        return DeviceType.UNKNOWN;
    }

    /**
     * Indexes by declaration order: 0 is BANKSERV, 3 is BANK_ZERO and 7 is UNKNOWN. Any other
     * index throws ArrayIndexOutOfBoundsException.
     */
    public static TransactionSource getTransactionSourceInt(int i) {
        return TransactionSource.values()[i];
    }
}
