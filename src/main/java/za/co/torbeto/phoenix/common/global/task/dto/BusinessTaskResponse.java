/*
 * Extends TaskGeneralResponse with a single BusinessPayloadResponse payload.
 */
package za.co.torbeto.phoenix.common.global.task.dto;

public class BusinessTaskResponse extends TaskGeneralResponse {
    private BusinessPayloadResponse payload;

    public BusinessPayloadResponse getPayload() {
        return payload;
    }

    public void setPayload(BusinessPayloadResponse payload) {
        this.payload = payload;
    }

    @Override
    public String toString() {
        // Prints only the payload, not fields inherited from TaskGeneralResponse.
        return "BusinessTaskResponse{" +
                "payload=" + payload +
                '}';
    }
}
