/*
 * Adds one Task payload to TaskGeneralResponse; toString prints only the payload, not inherited
 * fields.
 */
package za.co.torbeto.phoenix.common.global.task.dto;

import za.co.torbeto.phoenix.common.global.task.dto.lib.Task;

public class TaskByIdResponse extends TaskGeneralResponse {
    /**
     * Holds a single Task, where TaskCountGeneralResponse holds a list of them.
     */
    private Task payload;

    public Task getPayload() {
        return payload;
    }

    public void setPayload(Task payload) {
        this.payload = payload;
    }

    @Override
    public String toString() {
        return "TaskByIdResponse{" +
                "payload=" + payload +
                '}';
    }
}
