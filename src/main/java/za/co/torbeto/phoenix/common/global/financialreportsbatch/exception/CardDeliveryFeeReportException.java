package za.co.torbeto.phoenix.common.global.financialreportsbatch.exception;

/**
 * Checked exception, so every method that throws it must declare it and every caller must catch or
 * rethrow it.
 */
@SuppressWarnings("serial")
public class CardDeliveryFeeReportException extends Exception {

	public CardDeliveryFeeReportException() {
		
	}
	/**
	 * @param message
	 */
	public CardDeliveryFeeReportException(String message) {
		super(message);
	}
	/**
	 * @param message
	 * @param cause
	 */
	public CardDeliveryFeeReportException(String message, Throwable cause) {
		super(message, cause);
	}
	/**
	 * @param cause
	 */
	public CardDeliveryFeeReportException(Throwable cause) {
		super(cause);
	}
	/**
	 * @param message
	 * @param cause
	 * @param enableSuppression
	 * @param writableStackTrace
	 */
	public CardDeliveryFeeReportException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		// If enableSuppression is false, suppressed exceptions are dropped; if writableStackTrace
		// is false, no stack trace is recorded.
		super(message, cause, enableSuppression, writableStackTrace);
	}

}
