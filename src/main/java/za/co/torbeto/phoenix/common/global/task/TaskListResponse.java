/*
 * Pairs a list of TaskVO items with the code and message of StandardResponse; there is no
 * no-argument constructor, so every instance starts from a code and message, and the list stays
 * null when the two-argument form is used.
 */
package za.co.torbeto.phoenix.common.global.task;

import java.util.List;

import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.util.CollectionsUtil;

public class TaskListResponse extends StandardResponse {

    private List<TaskVO> taskVO;

    public TaskListResponse(ErrorCode code, List<TaskVO> taskVO, String message) {
        this(code, message);
        this.taskVO = taskVO;
    }

    public TaskListResponse(ErrorCode code, String message) {
        super(code, message);
    }

    public List<TaskVO> getTaskVO() {
        return taskVO;
    }

    public void setTaskVO(List<TaskVO> taskVO) {
        this.taskVO = taskVO;
    }

    @Override
    public String toString() {
        // The list is formatted through CollectionsUtil.toString, and the base code and message
        // are not part of the output.
        return "TaskListResponse{taskVO=" + CollectionsUtil.toString(taskVO) + '}';
    }
}
