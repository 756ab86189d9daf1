/*
 * Unchecked exception built from a message only, with no constructor that takes a cause.
 */
package za.co.torbeto.phoenix.common.global.exception;

public class MissingBeanException extends RuntimeException {

    private static final long serialVersionUID = 5057217417972679904L;

    public MissingBeanException(String message) {
        super(message);
    }
}
