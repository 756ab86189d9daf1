/*
 * Enumerates task types, each pairing a text label with the CustomerType it belongs to:
 * INDIVIDUAL, BUSINESS or GENERAL. The static getText(String) turns a constant name into its label
 * through valueOf. Most labels repeat the constant name, but some are phrases or titles and two
 * constants share one label, so a label cannot always be turned back into a single constant.
 */
package za.co.torbeto.phoenix.common.global.task.enums;

import za.co.torbeto.phoenix.common.global.customer.enums.CustomerType;

public enum TaskType {
    /**
     * Document-upload types split by customer kind: ID through voice are INDIVIDUAL, while proof
     * of legal existence through change of name, including the foreign ID upload, are BUSINESS.
     */
    DOCUMENT_UPLOAD_ID("DOCUMENT_UPLOAD_ID", CustomerType.INDIVIDUAL),
    DOCUMENT_UPLOAD_POA("DOCUMENT_UPLOAD_POA", CustomerType.INDIVIDUAL),
    DOCUMENT_UPLOAD_POA_AFFIDAVIT("DOCUMENT_UPLOAD_POA_AFFIDAVIT", CustomerType.INDIVIDUAL),
    DOCUMENT_UPLOAD_SELFIE("DOCUMENT_UPLOAD_SELFIE", CustomerType.INDIVIDUAL),
    DOCUMENT_UPLOAD_PROFILE_IMAGES("DOCUMENT_UPLOAD_PROFILE_IMAGES", CustomerType.INDIVIDUAL),
    DOCUMENT_UPLOAD_VOICE("DOCUMENT_UPLOAD_VOICE", CustomerType.INDIVIDUAL),
    DOCUMENT_UPLOAD_PROOF_OF_LEGAL_EXISTANCE("DOCUMENT_UPLOAD_PROOF_OF_LEGAL_EXISTANCE", CustomerType.BUSINESS),
    DOCUMENT_UPLOAD_BUSINESS_POA("DOCUMENT_UPLOAD_BUSINESS_POA", CustomerType.BUSINESS),
    DOCUMENT_UPLOAD_BUSINESS_POA_AFFIDAVIT("DOCUMENT_UPLOAD_BUSINESS_POA_AFFIDAVIT", CustomerType.BUSINESS),
    DOCUMENT_UPLOAD_RESOLUTION_OR_EXTRACT("DOCUMENT_UPLOAD_RESOLUTION_OR_EXTRACT", CustomerType.BUSINESS),
    DOCUMENT_UPLOAD_SHAREHOLDER_OR_UBO_DECLARATION("DOCUMENT_UPLOAD_SHAREHOLDER_OR_UBO_DECLARATION", CustomerType.BUSINESS),
    DOCUMENT_UPLOAD_FOREIGN_ID("DOCUMENT_UPLOAD_FOREIGN_ID", CustomerType.BUSINESS),
    DOCUMENT_UPLOAD_CHANGE_OF_NAME("DOCUMENT_UPLOAD_CHANGE_OF_NAME", CustomerType.BUSINESS),
    INDIVIDUAL_KYC("INDIVIDUAL_KYC", CustomerType.INDIVIDUAL),
    PAIRING("PAIRING", CustomerType.INDIVIDUAL),
    BUSINESS_KYC("BUSINESS_KYC", CustomerType.BUSINESS),
    /**
     * Both CDD official types share the label "CDD Official", the same text as
     * TaskGroup.CDD_OFFICIAL; only customerType tells them apart.
     */
    CDD_OFFICIAL_INDIVIDUAL("CDD Official", CustomerType.INDIVIDUAL),
    CDD_OFFICIAL_BUSINESS("CDD Official", CustomerType.BUSINESS),
    INDIVIDUAL_CUSTOMER("INDIVIDUAL_CUSTOMER", CustomerType.INDIVIDUAL),
    BUSINESS_CUSTOMER("BUSINESS_CUSTOMER", CustomerType.BUSINESS),
    CONFIRM("CONFIRM", CustomerType.INDIVIDUAL),


    /**
     * Types from here to the swift entries are GENERAL, except BUSINESS_PRE_KYC, which is
     * BUSINESS.
     */
    KYC("KYC", CustomerType.GENERAL),
    AUTH("AUTH", CustomerType.GENERAL),
    DEBIT_ORDER("DEBIT_ORDER", CustomerType.GENERAL),
    DO_INSUFF_FUNDS("DO_INSUFF_FUNDS", CustomerType.GENERAL),
    EFT("EFT", CustomerType.GENERAL),
    SCHEDULED_TRANSACTION("SCHEDULED_TRANSACTION", CustomerType.GENERAL),
    /**
     * SCHEDULED_TRANSACTION and SCHEDULED_TXN are separate constants with different labels, so a
     * match on one does not match the other.
     */
    SCHEDULED_TXN("SCHEDULED_TXN", CustomerType.GENERAL),
    SCHEDULED_INSUFF_FUNDS("SCHEDULED_INSUFF_FUNDS", CustomerType.GENERAL),
    USER_AUTH_CHAIN("USER_AUTH_CHAIN", CustomerType.GENERAL),
    AUTH_CHAIN("AUTH_CHAIN", CustomerType.GENERAL),
    BUSINESS_DOCUMENT_REVIEW("BUSINESS_DOCUMENT_REVIEW", CustomerType.GENERAL),
    /**
     * These two labels are phrases, not names, so passing either label to valueOf throws; look
     * them up by constant name instead.
     */
    INDIVIDUAL_DOCUMENT_TASK("INDIVIDUAL DOCUMENT UPLOAD TASK", CustomerType.GENERAL),
    STANDARD_TASK_REASON("Please upload document", CustomerType.GENERAL),
    SAFE_MODE("SAFE_MODE", CustomerType.GENERAL),
    LEXIS_NEXIS_INDIVIDUAL_REVIEW("LEXIS_NEXIS_INDIVIDUAL_REVIEW", CustomerType.GENERAL),
    LEXIS_NEXIS_BUSINESS_REVIEW("LEXIS_NEXIS_BUSINESS_REVIEW", CustomerType.GENERAL),
    PENDING_FEE("PENDING_FEE", CustomerType.GENERAL),
    BUSINESS_PRE_KYC("BUSINESS_PRE_KYC", CustomerType.BUSINESS),
    SWIFT_UNALLOCATED_CREDIT("SWIFT_UNALLOCATED_CREDIT", CustomerType.GENERAL),
    SWIFT_UNALLOCATED_DEBIT("SWIFT_UNALLOCATED_DEBIT", CustomerType.GENERAL),



    /**
     * Owner-update labels are document titles, e.g. getText("OWNER_UPDATE_RESOLUTION_OR_EXTRACT")
     * returns "Mandate".
     */
    OWNER_UPDATE_BENEFICIAL_OWNER_DECLARATION("Beneficial Owner Declaration", CustomerType.BUSINESS),
    OWNER_UPDATE_RESOLUTION_OR_EXTRACT("Mandate", CustomerType.BUSINESS),
    OWNER_UPDATE_PROOF_OF_LEGAL_EXISTANCE("Proof of legal existence", CustomerType.BUSINESS),

    DOCUMENT_UPLOAD_SARS_PBO_CERTIFICATE("DOCUMENT_UPLOAD_SARS_PBO_CERTIFICATE", CustomerType.BUSINESS);


    private final String text;

    private final CustomerType customerType;

    TaskType(String text, CustomerType customerType) {
        this.text = text;
        this.customerType = customerType;
    }

    public String getText() {
        return text;
    }

    public CustomerType getCustomerType() {
        return customerType;
    }

    /**
     * Expects a constant name, not a label: getText("CDD_OFFICIAL_BUSINESS") returns "CDD
     * Official". valueOf is case-sensitive and throws IllegalArgumentException for an unknown name
     * and NullPointerException for null.
     */
    public static String getText(String s){
        return TaskType.valueOf(s).getText();
    }
}
