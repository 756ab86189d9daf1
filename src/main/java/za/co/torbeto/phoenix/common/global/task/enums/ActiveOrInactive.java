package za.co.torbeto.phoenix.common.global.task.enums;

/**
 * A list of available active status for {@link za.co.torbeto.phoenix.common.global.task.dto.lib.Task}
 *
 */
public enum ActiveOrInactive {
    /**
     * Unlike the other task enums, these carry no text. Only the constant name identifies them.
     */
    ACTIVE,
    CLOSED,
    ALL;
}
