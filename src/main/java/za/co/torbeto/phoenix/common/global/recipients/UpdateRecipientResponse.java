/*
 * Returns the result of a recipient update: a next run date and a list of attachment records,
 * added to the status fields inherited from StandardResponse. The error constructors pass a code
 * and a message, optionally with details, to the parent and leave both of this class's own fields
 * null. The data constructor sets only the own fields.
 */
package za.co.torbeto.phoenix.common.global.recipients;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;
import java.util.List;

import za.co.torbeto.phoenix.common.global.document.dto.Attached;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

/**
 * Unknown JSON properties are skipped during deserialization instead of raising an error, so extra
 * fields sent by the other side do not break reading.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateRecipientResponse extends StandardResponse {

    private static final long serialVersionUID = 713600263300913791L;
    private Date nextRunDate;
    private List<Attached> attachedList;

    /**
     * Sets new attachedList.
     *
     * @param attachedList New value of attachedList.
     */
    public void setAttachedList(List<Attached> attachedList) {
        this.attachedList = attachedList;
    }

    /**
     * Sets new nextRunDate.
     *
     * @param nextRunDate New value of nextRunDate.
     */
    public void setNextRunDate(Date nextRunDate) {
        this.nextRunDate = nextRunDate;
    }

    /**
     * Leaves the inherited status fields to the parent's no-argument constructor.
     */
    public UpdateRecipientResponse(Date nextRunDate, List<Attached> attachedList) {
        this.nextRunDate = nextRunDate;
        this.attachedList = attachedList;
    }

    public UpdateRecipientResponse() {
    }

    /**
     * Gets nextRunDate.
     *
     * @return Value of nextRunDate.
     */
    public Date getNextRunDate() {
        return nextRunDate;
    }

    /**
     * Gets attachedList.
     *
     * @return Value of attachedList.
     */
    public List<Attached> getAttachedList() {
        return attachedList;
    }

    public UpdateRecipientResponse(ErrorCode code, String message) {
        super(code, message);
    }

    public UpdateRecipientResponse(ErrorCode code, String message, String details) {
        super(code, message, details);
    }

    @Override
    public String toString() {
        // Prints this class's own fields first, then appends the parent's toString for the status
        // part.
        return "UpdateRecipientResponse{" +
                "nextRunDate=" + nextRunDate +
                ", attachedList=" + attachedList +
                "} " + super.toString();
    }
}
