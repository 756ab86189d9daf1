/*
 * Wraps a list of Task records with a status string; Lombok generates the accessors and both
 * constructors.
 */
package za.co.torbeto.phoenix.common.global.task.dto.lib;

import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TaskByResponse {

    private List<Task> payload;

    private String status;
}
