/*
 * The trigger kinds; their names match the Jackson type ids declared on Trigger.
 */
package za.co.torbeto.phoenix.common.global.batch.enums;

public enum TriggerType {
    SIMPLE,
    CRON
}
