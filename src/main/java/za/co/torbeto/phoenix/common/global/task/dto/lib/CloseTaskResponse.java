/*
 * Holds the message and status given back after a task is closed; Lombok generates its accessors
 * and constructors.
 */
package za.co.torbeto.phoenix.common.global.task.dto.lib;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class CloseTaskResponse {
    private String message;
    private String status;
}
