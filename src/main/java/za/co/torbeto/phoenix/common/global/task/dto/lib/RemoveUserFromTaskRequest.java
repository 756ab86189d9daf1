/*
 * Names one user to remove from one task, by their ids; Lombok generates accessors, equals,
 * hashCode, toString and constructors.
 */
package za.co.torbeto.phoenix.common.global.task.dto.lib;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class RemoveUserFromTaskRequest implements Serializable {
    private String task_id;
    private String user_id;
}
