/*
 * Carries a step's name, execution and step ids, start and end times, status and exit outcome as a
 * serializable Lombok data object with a builder and constructors.
 */
package za.co.torbeto.phoenix.common.global.batch.dto;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class StepDetail implements Serializable {
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    private String stepName;
    private Long executionId;
    private Long stepId;
    private String status;
    private String exitCode;
    private String exitMessage;
}
