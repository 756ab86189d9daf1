/*
 * Names three PIN block formats as plain constants with no behaviour.
 */
package za.co.torbeto.phoenix.common.global.crypto.enums;

public enum PinblockType {
    GEMALTO,
    MASTERCARD,
    STORAGE;

    private PinblockType() {
    }
}
