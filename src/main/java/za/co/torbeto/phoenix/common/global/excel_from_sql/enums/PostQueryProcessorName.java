/*
 * Eleven constants with NONE first, at ordinal zero. valueOf accepts only these exact upper-case
 * names.
 */
package za.co.torbeto.phoenix.common.global.excel_from_sql.enums;

public enum PostQueryProcessorName {
    NONE,
    AGE_ANALYSIS_BUSINESS_PENDING, CARD_REVERSAL, EFT_MARKOFF, FORCED_CLEARING, SWIFT_PACS08_AGE_ANALYSIS, SWIFT_UNALLOCATED_DEBITS, SWIFT_UNALLOCATED_CREDITS, HIGH_VALUE_PAYMENTS, FAILED_CLEARING, REVERSE_REPOST_INSUFF_FUNDS
}
