/*
 * Kinds of document, from photo, ID and proof of address to company registration, trust deed and
 * partnership agreement, each with a display name and a key matching its ordinal; toString returns
 * the name.
 */
package za.co.talderex.priviro.enums;

public enum ZeroDocument {

    PHOTO("Photo", 0),
    ID_DOC("Id Document", 1),
    POA("Proof of Address", 2),
    PAYSLIP("Payslip", 3),
    COMP_REG("Company Registration", 4),
    TAX_NUM("Tax Number", 5),
    VAT_NUM("VAT Number", 6),
    LOGO("Logo", 7),
    MANDATE("Mandate", 8),
    CONSTITUTION("Constitution", 9),
    PASSPORT("Passport", 10),
    POA_AFFDV("Affidavit to confirm Residential Address", 11),
    DRIVERS_LICENSE("Driver's license", 12),
    BIRTH_CERTIFICATE("Birth certificate", 13),
    TEMP_ID("Temporary ID", 14),
    REGISTERED_ADDRESS("Registered Address", 15),
    LETTERHEAD("Letterhead", 16),
    TRUST_DEED("Trust deed", 17),
    PARTNERSHIP_AGREEMENT("Partnership Agreement", 18);


    private String stringValue;
    private int intValue;

    ZeroDocument(String metaData, int key) {

        stringValue = metaData;
        intValue = key;
    }

    /**
     * Trims the argument and compares ignoring case, so " passport " gives PASSPORT; input must be
     * non-null because trim is called on it, and no match returns null.
     */
    public static ZeroDocument getEnum(String account){
        for(ZeroDocument aEnum : values()){
            if (aEnum.stringValue.equalsIgnoreCase(account.trim())) {
                return aEnum;
            }
        }
        return null;
    }

    public String toString(){
        return stringValue;
    }
}
