/*
 * Three-valued result for a single field check, Y, N or U, each linked to true, false or null.
 */
package za.co.torbeto.phoenix.common.global.avs.enums;

import lombok.Getter;

@Getter
public enum AvsFieldResponse {

    Y(true),N(false),U(null);

    private final Boolean booleanValue;

    AvsFieldResponse(Boolean booleanValue) {
        this.booleanValue = booleanValue;
    }

    /**
     * Inverse of getBooleanValue: null gives U, true gives Y, false gives N.
     */
    public static AvsFieldResponse ofBoolean(Boolean b) {
        if (b == null)
            return U;
        else
            return b ? Y : N;

    }
}
