/*
 * Holds one cryptographic key's raw bytes, hex form, CCA token id, type, internal flag and ZMK
 * label. Lombok's @Data adds the accessors, equals, hashCode and toString, and the class is
 * Serializable so instances can be written as object streams.
 */
package za.co.torbeto.phoenix.common.global.crypto.dto;

import java.io.Serializable;
import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import za.co.torbeto.phoenix.common.global.crypto.enums.KeyType;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Key implements Serializable {

    private static final Long serialVersionUID = 1L;
    
    private byte[] keyValue;
    
    private String hexValue;
    
    private Long ccaKeyTokenId;
    
    private KeyType keyType;
    
    private boolean internalKey;

    private String zmkKeyLabel;
    
    /**
     * The token id arrives as a primitive long and is boxed, so it is never null and validCCAKey
     * returns true; zmkKeyLabel stays null.
     */
    public Key(byte[] keyValue, String hexValue, long ccaKeyTokenId, KeyType keyType, boolean internalKey) {
        this.keyValue = keyValue;
        this.hexValue = hexValue;
        this.ccaKeyTokenId = ccaKeyTokenId;
        this.keyType = keyType;
        this.internalKey = internalKey;
    }
    
    public Key(byte[] keyValue, String hexValue, long ccaKeyTokenId, KeyType keyType, boolean internalKey, String zmkKeyLabel) {
        this.keyValue = keyValue;
        this.hexValue = hexValue;
        this.ccaKeyTokenId = ccaKeyTokenId;
        this.keyType = keyType;
        this.internalKey = internalKey;
        this.zmkKeyLabel = zmkKeyLabel;
    }
    
    /**
     * Only the id and type are set, and the id may be null here, as after the no-args constructor.
     */
    public Key(Long ccaKeyTokenId, KeyType keyType) {
        this.ccaKeyTokenId = ccaKeyTokenId;
        this.keyType = keyType;
    }
    
    /**
     * Tests presence only, not the value: new Key(null, type) gives false, new Key(0L, type) gives
     * true.
     */
    public boolean validCCAKey(){
        return ccaKeyTokenId!=null;
    }
}
