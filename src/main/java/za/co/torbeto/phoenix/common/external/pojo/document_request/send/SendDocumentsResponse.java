/*
 * Response reporting the outcome of a send for each document period, as a collection of Status
 * objects next to the standard error code and message. The two-argument constructor fills statuses
 * with an empty list, while the no-argument constructor leaves it null.
 */
package za.co.torbeto.phoenix.common.external.pojo.document_request.send;

import java.util.Collection;
import java.util.Collections;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import za.co.torbeto.phoenix.common.external.pojo.document_request.period.Status;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.util.CollectionsUtil;

@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
public class SendDocumentsResponse extends StandardResponse {

    /**
     * Marked transient, so Java serialization of this response skips the statuses.
     */
    private transient Collection<Status> statuses;

    public SendDocumentsResponse() {
    }

    public SendDocumentsResponse(String message, ErrorCode errorCode) {
        this(message, errorCode, Collections.emptyList());
    }

    public SendDocumentsResponse(String message, ErrorCode errorCode, Collection<Status> statuses) {
        super(errorCode, message);
        this.statuses = statuses;
    }

    @Override
    public String toString() {
        return "SendDocumentsResponse"
                + "{"
                + "Statuses=" + CollectionsUtil.toString(statuses)
                + "} " + super.toString();
    }
}
