/*
 * Proof-of-residence document choices, with NULL as the "Please select" placeholder; toString
 * returns the label for display.
 */
package za.co.talderex.priviro.enums;

public enum ProofOfResDocumentTypes {

    NULL("Please select"),
    POA("Proof of address"),
    POA_AFFIDAVIT("Confirm affidavit");

    private  String value;

    ProofOfResDocumentTypes(String thisValue){
        this.value = thisValue;
    }

    @Override
    public String toString() {

        return value;

    }


}
