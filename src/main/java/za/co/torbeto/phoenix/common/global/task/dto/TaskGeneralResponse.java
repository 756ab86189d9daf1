package za.co.torbeto.phoenix.common.global.task.dto;

/**
 * Base of the task service responses; each subclass adds its payload.
 */
public class TaskGeneralResponse {
}
