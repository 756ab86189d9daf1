/*
 * Models one task record read from JSON: an id, group and type strings, created and closed dates,
 * an assigned TaskUser, a description and an STRTaskPayloadResponse payload. Each property keeps
 * the snake_case spelling of its key, and keys with no matching property are skipped.
 */
package za.co.torbeto.phoenix.common.global.task.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import za.co.torbeto.phoenix.common.global.task.dto.lib.TaskUser;

@JsonIgnoreProperties(ignoreUnknown = true)
public class STRTask {
    private String task_id;
    private STRTaskPayloadResponse payload;
    private String task_group;
    private String task_type;
    /**
     * Dates are plain strings, so no format is enforced or parsed here; closed_date stays null
     * when its key is absent.
     */
    private String created_date;
    private String closed_date;
    private TaskUser assigned_to;
    private String description;

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    /**
     * The payload is read as STRTaskPayloadResponse, a different type from the KYC payload
     * classes.
     */
    public STRTaskPayloadResponse getPayload() {
        return payload;
    }

    public void setPayload(STRTaskPayloadResponse payload) {
        this.payload = payload;
    }

    public String getTask_group() {
        return task_group;
    }

    public void setTask_group(String task_group) {
        this.task_group = task_group;
    }

    public String getTask_type() {
        return task_type;
    }

    public void setTask_type(String task_type) {
        this.task_type = task_type;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getClosed_date() {
        return closed_date;
    }

    public void setClosed_date(String closed_date) {
        this.closed_date = closed_date;
    }

    public TaskUser getAssigned_to() {
        return assigned_to;
    }

    public void setAssigned_to(TaskUser assigned_to) {
        this.assigned_to = assigned_to;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        // The nested payload and assigned_to print through their own toString methods; when either
        // is null the output reads payload=null or assigned_to=null.
        return "STRTask{" +
                "task_id='" + task_id + '\'' +
                ", payload=" + payload +
                ", task_group='" + task_group + '\'' +
                ", task_type='" + task_type + '\'' +
                ", created_date='" + created_date + '\'' +
                ", closed_date='" + closed_date + '\'' +
                ", assigned_to=" + assigned_to +
                ", description='" + description + '\'' +
                '}';
    }
}
