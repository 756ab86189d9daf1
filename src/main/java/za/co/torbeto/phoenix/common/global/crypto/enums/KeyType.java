/*
 * Names kinds of cryptographic key as plain constants, with no fields, lookup or behaviour
 * attached.
 */
package za.co.torbeto.phoenix.common.global.crypto.enums;

public enum KeyType {
    BANKSERV_EFT_WORKING_KEY,
    BANKSERV_EFT_ENCRYPTED_KEY,
    DES_IMPORTED_KEY,
    ENCRYPTED_KEY,

    IMK_AC,
    IMK_MAC,
    IMK_ENC,

    ICC_MK,
    EMV_SESSION_KEY,

    MASTERCARD_PEK,

    VIEW_PIN_DECRYPTION_KEY;

    private KeyType() {}
}
