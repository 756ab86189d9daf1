package za.co.torbeto.phoenix.common.external.pojo.document_request.period;

import org.apache.commons.lang3.StringUtils;

/**
 * Bean to use to communicate between backend systems the status
 * of the sending of a document period. I.e success or error occurred
 * on the backend system and is to be communicated to the front-end client
 */
public class Status {

    /**
     * The constructors may leave any field null; the setters can never clear one afterwards.
     */
    private Period period;
    private String statusMessage;
    private String reason;

    public Status() {
        this(null, null, null);
    }

    public Status(Period period, String statusMessage, String reason) {
        this.period = period;
        this.statusMessage = statusMessage;
        this.reason = reason;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        // Blank or null input is ignored, keeping the previous message.
        if (StringUtils.isNotBlank(statusMessage))
            this.statusMessage = statusMessage;
    }

    public Period getPeriod() {
        return period;
    }

    public void setPeriod(Period period) {
        // A null period is ignored, keeping the previous one.
        if (period != null)
            this.period = period;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        if (StringUtils.isNotBlank(reason)) {
            this.reason = reason;
        }
    }

    public boolean isSuccess() {
        // Exact, case-sensitive match; a null message counts as not successful.
        return "SUCCESS".equals(statusMessage);
    }

    @Override
    public String toString() {
        return "Status "
                + "{"
                + "\"status message\" : " + statusMessage
                + ", \"period\" : " + period
                + ", \"reason\" : " + reason
                + "}";
    }
}
