/*
 * Processing states whose value code is the same text as the constant name; for example, PENDING
 * carries PENDING.
 */
package za.co.torbeto.phoenix.common.global.clearing.enums;

import java.io.Serializable;

public enum ProccessingStatus implements Serializable {
    PENDING("PENDING"), PROCESSED("PROCESSED");
    private String valueCode;

    ProccessingStatus(String valueCode) {
        this.valueCode = valueCode;
    }

    public String getValueCode() {
        return valueCode;
    }
}
