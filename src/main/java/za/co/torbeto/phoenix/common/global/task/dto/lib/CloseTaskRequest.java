/*
 * Carries a request to close a task, identified by its id, with an acceptance flag and a decline
 * reason.
 */
package za.co.torbeto.phoenix.common.global.task.dto.lib;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class CloseTaskRequest implements Serializable {
    private String task_id;
    /**
     * A Boolean wrapper, so it can be null when not given.
     */
    private Boolean accepted;
    private String declineReason;
}
