package za.co.torbeto.phoenix.common.global.financialreportsbatch.exception;

/**
 * Checked exception, so callers must catch or declare it. Its serial id is computed, so class
 * edits change it.
 */
@SuppressWarnings("serial")
public class TreasuryReportException extends Exception {
	
	public TreasuryReportException() {
		
	}
	/**
	 * @param message
	 */
	public TreasuryReportException(String message) {
		super(message);
	}
	/**
	 * @param message
	 * @param cause
	 */
	public TreasuryReportException(String message, Throwable cause) {
		super(message, cause);
	}
	/**
	 * @param cause
	 */
	public TreasuryReportException(Throwable cause) {
		super(cause);
	}
	/**
	 * @param message
	 * @param cause
	 * @param enableSuppression
	 * @param writableStackTrace
	 */
	public TreasuryReportException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		// false for enableSuppression discards suppressed exceptions; false for writableStackTrace
		// records no stack trace.
		super(message, cause, enableSuppression, writableStackTrace);
	}
	

}
