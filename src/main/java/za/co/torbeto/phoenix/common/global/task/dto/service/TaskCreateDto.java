/*
 * Carries the inputs for creating a task as an immutable value: every field is final, set once by
 * the constructor, and read back through getters only.
 */
package za.co.torbeto.phoenix.common.global.task.dto.service;

public class TaskCreateDto {
    /**
     * Boxed Longs, so userId and customerId may be null, and a caller that unboxes them must check
     * first.
     */
    private final Long userId;
    private final Long customerId;
    private final String traceId;
    private final boolean documentUploadTask;
    /**
     * Type and group are plain strings rather than the TaskType and TaskGroup enums, so no value
     * is checked here.
     */
    private final String taskType;
    private final String taskGroup;

    public TaskCreateDto(Long userId,
                         Long customerId,
                         String traceId,
                         boolean documentUploadTask,
                         String taskType,
                         String taskGroup) {
        this.userId = userId;
        this.customerId = customerId;
        this.traceId = traceId;
        this.documentUploadTask = documentUploadTask;
        this.taskType = taskType;
        this.taskGroup = taskGroup;
    }

    public Long getUserId() {
        return userId;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public String getTraceId() {
        return traceId;
    }

    public boolean isDocumentUploadTask() {
        return documentUploadTask;
    }

    public String getTaskType() {
        return taskType;
    }

    public String getTaskGroup() {
        return taskGroup;
    }
}
