/*
 * Carries what is needed to create a task: its type, group, description and module, the users to
 * assign it to, and a free-form payload map. Lombok generates accessors, equals, hashCode,
 * toString and both constructors.
 */
package za.co.torbeto.phoenix.common.global.task.dto.lib;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class CreateTaskRequest implements Serializable {
    private String task_type;
    private String task_group;
    private String description;
    private String module;
    private ArrayList<TaskUser> assign_to;
    private Map<String, Object> payload;
}
