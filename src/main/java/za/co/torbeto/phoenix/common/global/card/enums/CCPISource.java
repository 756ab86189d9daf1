/*
 * Lists the two sources a CCPI value can be tagged with: card or cash.
 */
package za.co.torbeto.phoenix.common.global.card.enums;

public enum CCPISource {
    CARD,
    CASH
}
