package za.co.torbeto.phoenix.common.global.financialreportsbatch.exception;

/**
 * Checked exception for this report; throwing methods must declare it. With no serialVersionUID,
 * the serial id is computed from the class shape.
 */
@SuppressWarnings("serial")
public class CardInterchangeReportException extends Exception {
	
	public CardInterchangeReportException() {
		
	}
	/**
	 * @param message
	 */
	public CardInterchangeReportException(String message) {
		super(message);
	}
	/**
	 * @param message
	 * @param cause
	 */
	public CardInterchangeReportException(String message, Throwable cause) {
		super(message, cause);
	}
	/**
	 * @param cause
	 */
	public CardInterchangeReportException(Throwable cause) {
		super(cause);
	}
	/**
	 * @param message
	 * @param cause
	 * @param enableSuppression
	 * @param writableStackTrace
	 */
	public CardInterchangeReportException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		// Passing false for writableStackTrace skips filling in the stack trace; false for
		// enableSuppression discards added suppressed exceptions.
		super(message, cause, enableSuppression, writableStackTrace);
	}

}
