/*
 * Lists the kinds of settlement report, each with display text and a file-name token. Several
 * kinds have an FX counterpart whose text begins with "FX " and whose token begins with "FX". Both
 * values are fixed per constant and read through getters.
 */
package za.co.torbeto.phoenix.common.global.card.enums;

public enum SettlementReportType {
    MARKED_OFF("Marked off", "MarkOff"),
    REFUNDS("Refunds", "Refunds"),
    CLEARING("Clearing", "Clearing"),
    AGE_ANALYSIS_AUTH("Daily age analysis", "AgeAnalysisAuth"),
    AGE_ANALYSIS_CLEARING("Age Analysis Clearing", "AgeAnalysisClearing"),
    AGE_ANALYSIS_FORCED_CLEARING_SUFFICIENT_FUNDS("Age Analysis Forced Clearing Sufficent Funds", "AgeAnalysisForcedClearingSuffFunds"),
    AGE_ANALYSIS_FORCED_CLEARING_INSUFFICIENT_FUNDS("Age Analysis Forced Clearing Insufficent Funds", "AgeAnalysisForcedClearingInsuffFunds"),
    AGE_ANALYSIS_REFUND("Age Analysis Refund", "AgeAnalysisRefunds"),
    REVERSALS("Reversals", "Reversals"),
    LOGICAL_FILE("Logical File", "LogicalFile"),
    MC_FEES("MC Fees", "MCFees"),
    DAILY_T112_CHECK("Daily T112 check", "DailyT112Check"),
    FX_CLEARING("FX Clearing", "FXClearing"),
    FX_AGE_ANALYSIS_AUTH("FX Daily age analysis", "FXAgeAnalysisAuth"),
    FX_AGE_ANALYSIS_CLEARING("FX Age Analysis Clearing", "FXAgeAnalysisClearing"),
    FX_AGE_ANALYSIS_FORCED_CLEARING_SUFFICIENT_FUNDS("FX Age Analysis Forced Clearing Sufficent Funds", "FXAgeAnalysisForcedClearingSuffFunds"),
    FX_AGE_ANALYSIS_FORCED_CLEARING_INSUFFICIENT_FUNDS("FX Age Analysis Forced Clearing Insufficent Funds", "FXAgeAnalysisForcedClearingInsuffFunds"),
    FX_AGE_ANALYSIS_REFUND("FX Age Analysis Refund", "FXAgeAnalysisRefunds"),
    AGE_ANALYSIS_SETTLEMENT("Age Analysis Settlement", "AgeAnalysisSettlement"),
    SETTLEMENT_ADVICE_MARK_OFF("Settlement Advice Mark Off", "SettlementAdviceMarkOff"),
    FX_SETTLEMENT_ADVICE_MARK_OFF("FX Settlement Advice Mark Off", "FXSettlementAdviceMarkOff");

    /**
     * Human-readable label, for example "Daily age analysis" for AGE_ANALYSIS_AUTH.
     */
    private final String text;
    /**
     * A CamelCase token with no spaces or extension, for example
     * "AgeAnalysisForcedClearingSuffFunds". It is shorter than the constant name, so it cannot be
     * derived from the name.
     */
    private final String fileName;

    public String getText() {
        return text;
    }

    public String getFileName() {
        return fileName;
    }

    SettlementReportType(String text, String fileName) {
        this.text = text;
        this.fileName = fileName;
    }
}
