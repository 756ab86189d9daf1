/*
 * Checked exception for allocation failures, so callers must catch or declare it. Its five
 * constructors pass message, cause and suppression settings straight to Exception and add no state
 * of their own.
 */
package za.co.torbeto.phoenix.common.global.allocations.exception;

public class AllocationException extends Exception {

	public AllocationException() { }

  public AllocationException(String message) {
    super(message);
  }

  public AllocationException(String message, Throwable cause) {
    super(message, cause);
  }

  public AllocationException(Throwable cause) {
    super(cause);
  }

  public AllocationException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }
  
}
