package za.co.torbeto.phoenix.common.global.task.dto;

/**
 * The payload of a suspicious transaction report task.
 */
public class STRTaskPayloadResponse {
}
