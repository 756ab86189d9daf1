/*
 * Four constants: NONE is second, so ordinal zero belongs to EFT.
 */
package za.co.torbeto.phoenix.common.global.excel_from_sql.enums;

public enum PreQueryProcessorName {
    EFT,
    NONE,
    MIDNIGHT_REPORT, DATE_RANGE
}
