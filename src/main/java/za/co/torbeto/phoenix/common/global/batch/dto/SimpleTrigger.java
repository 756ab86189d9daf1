/*
 * Adds a numeric interval to the id, name and type held by Trigger; equality includes the Trigger
 * fields.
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
public class SimpleTrigger extends Trigger {
    private Long interval;

    /**
     * Lombok's builder sets only interval; this constructor also fills the inherited fields.
     */
    public SimpleTrigger(Long id, String name, TriggerType type, Long interval) {
        super(id, name, type);
        this.interval = interval;
    }
}
