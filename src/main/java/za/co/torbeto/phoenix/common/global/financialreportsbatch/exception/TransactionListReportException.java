package za.co.torbeto.phoenix.common.global.financialreportsbatch.exception;

/**
 * Checked exception; throwing methods must declare it. Having no serialVersionUID means the serial
 * id follows the class shape.
 */
@SuppressWarnings("serial")
public class TransactionListReportException extends Exception {

	public TransactionListReportException() {
		
	}
	/**
	 * @param message
	 */
	public TransactionListReportException(String message) {
		super(message);
	}
	/**
	 * @param message
	 * @param cause
	 */
	public TransactionListReportException(String message, Throwable cause) {
		super(message, cause);
	}
	/**
	 * @param cause
	 */
	public TransactionListReportException(Throwable cause) {
		super(cause);
	}
	/**
	 * @param message
	 * @param cause
	 * @param enableSuppression
	 * @param writableStackTrace
	 */
	public TransactionListReportException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		// If writableStackTrace is false, no trace is captured; if enableSuppression is false,
		// addSuppressed has no effect.
		super(message, cause, enableSuppression, writableStackTrace);
	}

}
