/*
 * Adds a status and the new task id to whatever StandardResponse holds. Lombok's all-args
 * constructor here takes only these two fields.
 */
package za.co.torbeto.phoenix.common.global.task.dto.lib;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class CreateTaskResponse extends StandardResponse implements Serializable {
    private String status;
    private String task_id;
}
