/*
 * Checked exception for failures in the notice interest foregone report, so callers must declare
 * or catch it. Each constructor passes its arguments straight to the matching Exception
 * constructor and holds nothing of its own.
 */
package za.co.torbeto.phoenix.common.global.financialreportsbatch.exception;

@SuppressWarnings("serial")
public class NoticeInterestForegoneReportException extends Exception {

	/**
	 * Leaves both message and cause null, so getMessage and getCause return null.
	 */
	public NoticeInterestForegoneReportException() {

	}

	/**
	 * @param message
	 */
	public NoticeInterestForegoneReportException(String message) {
		super(message);
	}
	/**
	 * @param message
	 * @param cause
	 */
	public NoticeInterestForegoneReportException(String message, Throwable cause) {
		super(message, cause);
	}
	/**
	 * @param cause
	 */
	public NoticeInterestForegoneReportException(Throwable cause) {
		super(cause);
	}
	/**
	 * @param message
	 * @param cause
	 * @param enableSuppression
	 * @param writableStackTrace
	 */
	public NoticeInterestForegoneReportException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}


}
