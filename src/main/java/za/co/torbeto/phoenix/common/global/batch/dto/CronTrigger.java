/*
 * Adds a cron expression string to the id, name and type held by Trigger; equality includes the
 * Trigger fields.
 */
package za.co.torbeto.phoenix.common.global.batch.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import za.co.torbeto.phoenix.common.global.batch.enums.TriggerType;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class CronTrigger extends Trigger {
    private String cronExpression;

    /**
     * Lombok's builder sets only cronExpression; this constructor also fills the inherited fields.
     */
    public CronTrigger(Long id, String name, TriggerType type, String cronExpression) {
        super(id, name, type);
        this.cronExpression = cronExpression;
    }
}
