/*
 * A checked subtype of EftException whose constructors only forward to the parent's. A catch of
 * EftException also catches it, so a catch meant only for this type must come before that one.
 */
package za.co.torbeto.phoenix.common.global.eft.exception;

public class EftFileNotFoundException extends EftException {
    public EftFileNotFoundException() {
    }

    public EftFileNotFoundException(String s) {
        super(s);
    }

    public EftFileNotFoundException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public EftFileNotFoundException(Throwable throwable) {
        super(throwable);
    }

    public EftFileNotFoundException(String s, Throwable throwable, boolean b, boolean b1) {
        super(s, throwable, b, b1);
    }
}
