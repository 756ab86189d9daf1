/*
 * Unchecked exception for a failed QR code generation, created with or without a message.
 */
package za.co.torbeto.phoenix.common.global.account.exception;

public class QRCodeGenerationException extends RuntimeException{

    public QRCodeGenerationException() {
    }

    public QRCodeGenerationException(String message) {
        super(message);
    }
}
