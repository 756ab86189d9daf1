package za.co.torbeto.phoenix.common.global.task.dto;

/**
 * A user of a business in a business task payload.
 */
public class BusinessUser {
}
