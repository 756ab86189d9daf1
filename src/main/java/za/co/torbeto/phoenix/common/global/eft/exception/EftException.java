/*
 * Checked base exception for EFT code. Each constructor forwards to the matching Exception
 * constructor; the four-argument form also sets whether suppression is enabled and whether the
 * stack trace is writable.
 */
package za.co.torbeto.phoenix.common.global.eft.exception;

public class EftException extends Exception {
    /**
     * Leaves both the message and the cause null.
     */
    public EftException() {

    }

    public EftException(String s) {
        super(s);
    }

    public EftException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public EftException(Throwable throwable) {
        super(throwable);
    }

    public EftException(String s, Throwable throwable, boolean b, boolean b1) {
        super(s, throwable, b, b1);
    }
}
