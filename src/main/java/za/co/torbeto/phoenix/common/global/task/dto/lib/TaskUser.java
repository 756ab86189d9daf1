/*
 * Names the user a Task is assigned to, by id string and name.
 */
package za.co.torbeto.phoenix.common.global.task.dto.lib;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class TaskUser {
    private String user_id;

    private String name;
}
