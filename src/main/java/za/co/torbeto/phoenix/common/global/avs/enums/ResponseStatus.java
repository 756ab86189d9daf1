/*
 * Three possible statuses for a response: ACCP, RJCT and UNKNOWN.
 */
package za.co.torbeto.phoenix.common.global.avs.enums;

public enum ResponseStatus {
    ACCP,
    RJCT,
    UNKNOWN;

}
