/*
 * Abstract serializable base for batch triggers, holding an id, a name and a TriggerType, with
 * Lombok generating the accessors, equals, hashCode, toString and both constructors. When Jackson
 * reads JSON, the "triggerType" property picks the concrete subclass.
 */
package za.co.torbeto.phoenix.common.global.batch.dto;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import za.co.torbeto.phoenix.common.global.batch.enums.TriggerType;

import static com.fasterxml.jackson.annotation.JsonTypeInfo.As.PROPERTY;
import static com.fasterxml.jackson.annotation.JsonTypeInfo.Id.NAME;

@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonTypeInfo(
        use = NAME,
        include = PROPERTY,
        property = "triggerType")
@JsonSubTypes({
        // These type ids are the same strings as the TriggerType constant names, so a new constant
        // needs its own matching entry here.
        @JsonSubTypes.Type(value = CronTrigger.class, name = "CRON"),
        @JsonSubTypes.Type(value = SimpleTrigger.class, name = "SIMPLE")
})
public abstract class Trigger implements Serializable {
    private Long id;
    private String name;
    private TriggerType triggerType;
}
