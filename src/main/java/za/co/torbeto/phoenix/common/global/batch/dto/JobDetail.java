/*
 * Carries a job's name, instance and execution ids, start and end times, status and exit outcome
 * as a Lombok data object with a builder and constructors.
 */
package za.co.torbeto.phoenix.common.global.batch.dto;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class JobDetail {
    private String jobName;
    private Long instanceId;
    private Long executionId;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    private String status;
    private String exitCode;
    private String exitMessage;
}
