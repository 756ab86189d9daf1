/*
 * Unchecked exception for a failed message trace update. It keeps the status and sent flag that
 * were being recorded, so both appear in the message.
 */
package za.co.torbeto.phoenix.common.global.exception.messaging;

import za.co.torbeto.phoenix.common.global.callout.enums.MessageStatus;

public class MessageTraceUpdateException extends RuntimeException {


    private static final long serialVersionUID = -3251022313634101850L;
    private final MessageStatus messageStatus;
    private final boolean sent;

    public MessageTraceUpdateException(Throwable cause,
                                       MessageStatus messageStatus,
                                       boolean sent) {
        super(cause);
        this.messageStatus = messageStatus;
        this.sent = sent;
    }

    @Override
    public String getMessage () {
        // The text is built from the two stored fields on each call, so the wrapped cause's own
        // message is not included.
        return "An error occurred with updating message trace. Status: "
                +messageStatus + ". Sent: " + sent;
    }
}
