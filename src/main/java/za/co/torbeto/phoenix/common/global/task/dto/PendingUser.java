package za.co.torbeto.phoenix.common.global.task.dto;

/**
 * A user still pending in a business task payload.
 */
public class PendingUser {
}
