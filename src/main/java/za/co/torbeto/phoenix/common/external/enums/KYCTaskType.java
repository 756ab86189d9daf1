/*
 * Pairs each KYC document-upload task with its text and the customer type it belongs to. Five
 * tasks are for INDIVIDUAL customers and three are for BUSINESS customers.
 */
package za.co.torbeto.phoenix.common.external.enums;

import za.co.torbeto.phoenix.common.global.customer.enums.CustomerType;

/**
 * Used to tie the KYC task text with corresponding customer type.
 */
public enum KYCTaskType {
    DOCUMENT_UPLOAD_ID("DOCUMENT_UPLOAD_ID", CustomerType.INDIVIDUAL),
    DOCUMENT_UPLOAD_POA("DOCUMENT_UPLOAD_POA", CustomerType.INDIVIDUAL),
    DOCUMENT_UPLOAD_POA_AFFIDAVIT("DOCUMENT_UPLOAD_POA_AFFIDAVIT", CustomerType.INDIVIDUAL),
    DOCUMENT_UPLOAD_SELFIE("DOCUMENT_UPLOAD_SELFIE", CustomerType.INDIVIDUAL),
    DOCUMENT_UPLOAD_PROFILE_IMAGES("DOCUMENT_UPLOAD_PROFILE_IMAGES", CustomerType.INDIVIDUAL),

    /**
     * The tasks from here on belong to BUSINESS customers, so filtering on getCustomerType
     * separates them from the individual tasks above.
     */
    DOCUMENT_UPLOAD_PROOF_OF_LEGAL_EXISTANCE("DOCUMENT_UPLOAD_PROOF_OF_LEGAL_EXISTANCE", CustomerType.BUSINESS),
    DOCUMENT_UPLOAD_BUSINESS_POA("DOCUMENT_UPLOAD_BUSINESS_POA", CustomerType.BUSINESS),
    DOCUMENT_UPLOAD_RESOLUTION_OR_EXTRACT("DOCUMENT_UPLOAD_RESOLUTION_OR_EXTRACT", CustomerType.BUSINESS),
    ;

    /**
     * For every constant this text matches the constant's own name, so getText and name() return
     * the same string.
     */
    private final String text;
    private final CustomerType customerType;

    KYCTaskType(String text, CustomerType customerType) {
        this.text = text;
        this.customerType = customerType;
    }

    public String getText() {
        return text;
    }

    public CustomerType getCustomerType() {
        return customerType;
    }
}
