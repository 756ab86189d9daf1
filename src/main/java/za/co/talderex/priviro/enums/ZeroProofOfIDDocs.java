package za.co.talderex.priviro.enums;

/**
 * Class to provide the string values representation for proof of Ids documents
 * that the client may have with them
 */

public enum ZeroProofOfIDDocs {

    ID_DOC("Id document", 0),
    PASSPORT("Passport", 1),
    DRV_LIC("Driver's license", 2),
    BRT_CERT("Birth certificate", 3),
    TMP_ID("Temporary Id", 4);

    private String stringValue;
    private int intValue;

    private ZeroProofOfIDDocs(String s, int i) {
        this.stringValue = s;
        this.intValue = i;
    }

    /**
     * Case is ignored but spacing and punctuation are not, so "driver's license" gives DRV_LIC,
     * while "Drivers license" or null gives null.
     */
    public static ZeroProofOfIDDocs getEnum(String enumName) {
        ZeroProofOfIDDocs[] idDocs = ZeroProofOfIDDocs.values();
        for (ZeroProofOfIDDocs idDoc : idDocs) {
            if (idDoc.stringValue.equalsIgnoreCase(enumName)) {
                return idDoc;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return this.stringValue;
    }
}
