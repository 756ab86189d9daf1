package za.co.torbeto.phoenix.common.global.cdv.exception;

/**
 * Exception to be thrown when the application can't find CDV parameters.
 */
public class CdvParamsNotFoundException extends RuntimeException {
    private static final long serialVersionUID = -7090815020748954562L;

    /**
     * Unchecked and message-only. No cause can be attached through this constructor.
     */
    public CdvParamsNotFoundException(String message) {
        super(message);
    }
    
}
