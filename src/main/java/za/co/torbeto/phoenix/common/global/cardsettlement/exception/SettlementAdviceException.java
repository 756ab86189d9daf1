/*
 * Checked exception for settlement advice processing. Each constructor only forwards its arguments
 * to Exception, so callers must catch or declare it, and the five-argument form can turn off
 * suppression or stack-trace capture.
 */
package za.co.torbeto.phoenix.common.global.cardsettlement.exception;

public class SettlementAdviceException extends Exception
{
    public SettlementAdviceException(){super();}
    public SettlementAdviceException(String message){super(message);}
    public SettlementAdviceException(String message, Throwable cause){super(message,cause);}
    public SettlementAdviceException(Throwable cause) {super(cause);}
    public SettlementAdviceException(String message, Throwable cause,
        boolean enableSuppression,
        boolean writableStackTrace)
    {
        super(message,cause,enableSuppression,writableStackTrace);
    }

}
