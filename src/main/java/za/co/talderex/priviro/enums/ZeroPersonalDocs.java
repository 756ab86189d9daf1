/*
 * Personal document types, each with a display label and a number; getEnum maps a label back to
 * its constant and toString returns it.
 */
package za.co.talderex.priviro.enums;

public enum ZeroPersonalDocs {

    ID_DOC("Id Document", 0),
    POA("Proof of Address", 1),
    PAYSLIP("Payslip", 2),
    TAX_NUM("Tax Number", 3),
    PASSPORT("Passport", 4),
    POA_AFFDV("Affidavit to confirm Residential Address", 5);

    private String stringValue;
    private int intValue;

    private ZeroPersonalDocs(String s, int i) {
        this.stringValue = s;
        this.intValue = i;
    }

    public static ZeroPersonalDocs getEnum(String enumName) {
        ZeroPersonalDocs[] personalDocs = ZeroPersonalDocs.values();
        for (ZeroPersonalDocs doc : personalDocs) {
            // The input is trimmed before the case-insensitive compare, so " passport " finds
            // PASSPORT; null input throws NullPointerException from trim() instead of returning
            // null.
            if (doc.stringValue.equalsIgnoreCase(enumName.trim())) {
                return doc;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return stringValue;
    }


}
