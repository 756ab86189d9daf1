/*
 * Kinds of party an AVS identity can belong to.
 */
package za.co.torbeto.phoenix.common.global.avs.enums;

public enum AvsIdentificationType {
    PRIVATE,
    ORGANISATION,
    TRUST,

}
