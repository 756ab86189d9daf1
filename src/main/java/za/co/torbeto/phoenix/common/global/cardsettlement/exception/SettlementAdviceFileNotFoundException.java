/*
 * Checked exception raised when a settlement advice file cannot be found. It extends Exception
 * directly, not SettlementAdviceException, so a catch of that type will not catch it. The
 * constructors only forward to Exception.
 */
package za.co.torbeto.phoenix.common.global.cardsettlement.exception;

public class SettlementAdviceFileNotFoundException extends Exception
{
    public SettlementAdviceFileNotFoundException(){super();}
    public SettlementAdviceFileNotFoundException(String message){super(message);}
    public SettlementAdviceFileNotFoundException(String message, Throwable cause){super(message,cause);}
    public SettlementAdviceFileNotFoundException(Throwable cause) {super(cause);}
    public SettlementAdviceFileNotFoundException(String message, Throwable cause,
        boolean enableSuppression,
        boolean writableStackTrace)
    {
        super(message,cause,enableSuppression,writableStackTrace);
    }

}
