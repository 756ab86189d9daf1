/*
 * Holds one key's listing details, mostly as the raw strings of each column, plus the key's
 * algorithm. A KeyDetail is filled either field by field through the constructors or from a list
 * of eight column values taken by position. Lombok's @Data adds setters, equals, hashCode and
 * toString, and skips the getters written out here.
 */
package za.co.torbeto.phoenix.common.global.crypto.dto;

import java.util.List;

import lombok.Data;
import za.co.torbeto.phoenix.common.global.crypto.enums.KeyAlgorithm;

@Data
public class KeyDetail {

    private String keyLabel; //KEY LABEL                      
    private String keyType;  //TYPE                           
    private String keystoreId; //KEYSTORE
    private String createdDate; //CREATED DATE                  
    private String createdTime; //CREATED TIME                  
    private String modifiedDate; //MODIFIED DATE                 
    private String modifiedTime; //MODIFIED TIME                 
    private String internalExternal; //INT/EXT      
    
    private KeyAlgorithm keyAlgorithm;

    /**
     * Leaves every field null so that callers can fill them one at a time through the Lombok
     * setters.
     */
    public KeyDetail() {
    }

    public KeyDetail(String keyLabel, String keyType, String keystoreId, String createdDate, String createdTime, String modifiedDate, String modifiedTime, String internalExternal, KeyAlgorithm keyAlgorithm) {
        this.keyLabel = keyLabel;
        this.keyType = keyType;
        this.keystoreId = keystoreId;
        this.createdDate = createdDate;
        this.createdTime = createdTime;
        this.modifiedDate = modifiedDate;
        this.modifiedTime = modifiedTime;
        this.internalExternal = internalExternal;
        this.keyAlgorithm = keyAlgorithm;
    }

    public String getKeyLabel() {
        return keyLabel;
    }

    public String getKeyType() {
        return keyType;
    }

    public String getKeystoreId() {
        return keystoreId;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public String getModifiedTime() {
        return modifiedTime;
    }

    public String getInternalExternal() {
        return internalExternal;
    }

    public KeyAlgorithm getKeyAlgorithm() {
        return keyAlgorithm;
    }

    // Fills the fields from a row of eight columns; any other row is only printed
    public KeyDetail(List<String> str, KeyAlgorithm keyAlgorithm) {
        // Exactly eight values are mapped by position, in the column order given by the field
        // comments. A row of seven or nine values leaves every field null, keyAlgorithm included,
        // because the algorithm is only assigned in this branch.
        if (str.size() == 8) {
            keyLabel = str.get(0);
            keyType = str.get(1);
            keystoreId = str.get(2);
            createdDate = str.get(3);
            createdTime = str.get(4);
            modifiedDate = str.get(5);
            modifiedTime = str.get(6);
            internalExternal = str.get(7);
            this.keyAlgorithm = keyAlgorithm;

        } else {
            // The unmatched row goes to standard output and construction still completes, so the
            // caller gets an empty KeyDetail rather than an exception.
            for (String string : str) {
                System.out.println(string);
            }
        }

    }
}
