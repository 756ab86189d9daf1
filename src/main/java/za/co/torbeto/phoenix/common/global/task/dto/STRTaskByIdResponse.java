/*
 * Wraps a single STRTask with a status string; unlike TaskByIdResponse it does not extend
 * TaskGeneralResponse, so status is declared here.
 */
package za.co.torbeto.phoenix.common.global.task.dto;

public class STRTaskByIdResponse {
    private String status;
    /**
     * STRTask ignores unknown keys itself; this wrapper carries no such annotation.
     */
    private STRTask payload;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public STRTask getPayload() {
        return payload;
    }

    public void setPayload(STRTask payload) {
        this.payload = payload;
    }

    @Override
    public String toString() {
        return "TaskByIdResponse{" +
                "status='" + status + '\'' +
                ", payload=" + payload +
                '}';
    }
}
