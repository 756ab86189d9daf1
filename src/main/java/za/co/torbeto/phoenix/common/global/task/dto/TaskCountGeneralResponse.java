/*
 * Adds a list of Task payloads to TaskGeneralResponse; it holds the Task objects themselves, not a
 * number, and toString prints the list through each element's toString, or null.
 */
package za.co.torbeto.phoenix.common.global.task.dto;

import java.util.List;

import za.co.torbeto.phoenix.common.global.task.dto.lib.Task;

public class TaskCountGeneralResponse extends TaskGeneralResponse {
    private List<Task> payload;

    public List<Task> getPayload() {
        return payload;
    }

    public void setPayload(List<Task> payload) {
        this.payload = payload;
    }

    @Override
    public String toString() {
        return "TaskCountGeneralResponse{" +
                "payload=" + payload +
                '}';
    }
}
