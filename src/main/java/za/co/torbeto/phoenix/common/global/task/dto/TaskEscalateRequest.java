/*
 * Carries five strings for a task escalation request: the task id and group, a comment, and the id
 * and username of the logged-in user. The snake_case accessors make the bean property names match
 * keys such as task_id and logged_in_user_id.
 */
package za.co.torbeto.phoenix.common.global.task.dto;

/**
 * There is no toString override, so printing an instance shows only the class name and hash code.
 */
public class TaskEscalateRequest {
    private String task_id;
    private String task_group;
    private String comment;
    private String logged_in_user_id;
    private String logged_in_username;

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public String getTask_group() {
        return task_group;
    }

    public void setTask_group(String task_group) {
        this.task_group = task_group;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getLogged_in_user_id() {
        return logged_in_user_id;
    }

    public void setLogged_in_user_id(String logged_in_user_id) {
        this.logged_in_user_id = logged_in_user_id;
    }

    public String getLogged_in_username() {
        return logged_in_username;
    }

    public void setLogged_in_username(String logged_in_username) {
        this.logged_in_username = logged_in_username;
    }
}
