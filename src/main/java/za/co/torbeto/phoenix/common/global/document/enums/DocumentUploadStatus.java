/*
 * Lifecycle states of an uploaded document, each paired with a display label. fromText maps a
 * label back to its constant. isVerified returns true only for VERIFIED, because that constant
 * overrides it and the verified field is set to false for every constant.
 */
package za.co.torbeto.phoenix.common.global.document.enums;

public enum DocumentUploadStatus {
    PENDING_UPLOAD("Please Upload"),
    PROCESSING("Processing Document"),
    PENDING_VERIFICATION("Awaiting Verification"),
    VERIFIED("Verified"){
        @Override
        public boolean isVerified() {
            return true;
        }
    },
    VERIFICATION_NOT_NEEDED("Verification not needed"),
    REJECTED("Rejected"),
    REJECTED_TEMP("Reviewing Document");

    private final String description;
    private final boolean verified;

    public boolean isVerified() {
        return verified;
    }

    DocumentUploadStatus(String description){
        this.description = description;
        this.verified = false;
    }

    /**
     * Scans every constant without stopping early, so if two labels were ever the same, the last
     * match would win. Text that matches no label, including null, returns null.
     */
    public static DocumentUploadStatus fromText( String text ) {
        DocumentUploadStatus da = null;
        for ( DocumentUploadStatus documentCategory : DocumentUploadStatus.values( ) ) {
            if ( documentCategory.getDescription( ).equals( text ) ) {
                da = documentCategory;
            }
        }
        return da;
    }

    public String getDescription() {
        return description;
    }
}
