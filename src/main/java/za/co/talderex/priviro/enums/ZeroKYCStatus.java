package za.co.talderex.priviro.enums;

/** A customer's KYC (FICA) standing, as the documents screens show it. */
public enum ZeroKYCStatus {
    VERIFIED, ATTENTION_REQUIRED, REJECTED
}
