/*
 * Holds one task record as read from JSON, with snake_case fields named like their JSON keys;
 * unknown properties are skipped instead of failing, and dates stay as unparsed strings.
 */
package za.co.torbeto.phoenix.common.global.task.dto.lib;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class Task {

    private String task_id;

    private TaskPayload payload;

    private String task_group;

    private String task_type;

    private String module;

    private String created_date;

    private String closed_date;

    private TaskUser assigned_to;

    private String description;
}
