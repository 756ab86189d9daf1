/*
 * Groups document types, and each group flags whether a face should be extracted; only BIOMETRIC
 * and IDENTITY set the flag.
 */
package za.co.torbeto.phoenix.common.global.customer.enums;

public enum DocumentCategory {
    BIOMETRIC(true),
    IDENTITY(true),
    POA(false),
    GENERAL(false),
    COMPANY_REGISTRATION(false),
    INCOME(false),
    TAX(false);

    private final boolean requiresFace;

    DocumentCategory(boolean requiresFace){
        this.requiresFace = requiresFace;
    }

    public boolean shouldExtractFace(){
        return this.requiresFace;
    }
}
