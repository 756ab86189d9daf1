/*
 * Three frequencies, with ordinals in declaration order: MONTHLY 0, DAILY 1, AD_HOC 2.
 */
package za.co.torbeto.phoenix.common.global.excel_from_sql.enums;

public enum SqlReportingFrequency {
    MONTHLY,
    DAILY,
    AD_HOC
}
