/*
 * Pairs a pending id with a response message; both are plain fields, set through the two-argument
 * constructor or the setters.
 */
package za.co.torbeto.phoenix.common.global.task.dto;

public class TaskResponse {
    private Long pendingId;
    private String responseMessage;

    public TaskResponse(Long pendingId, String responseMessage) {
        this.pendingId = pendingId;
        this.responseMessage = responseMessage;
    }

    /**
     * Leaves pendingId and responseMessage null until the setters are called.
     */
    public TaskResponse() {
    }

    public Long getPendingId() {
        return pendingId;
    }

    public void setPendingId(Long pendingId) {
        this.pendingId = pendingId;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    @Override
    public String toString() {
        // pendingId prints without quotes because it is a Long, and responseMessage prints inside
        // single quotes; a null id prints as null.
        return "TaskResponse{" +
                "pendingId=" + pendingId +
                ", responseMessage='" + responseMessage + '\'' +
                '}';
    }
}
