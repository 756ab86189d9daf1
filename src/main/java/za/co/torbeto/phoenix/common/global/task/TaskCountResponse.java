/*
 * Adds a task count, a red flag and a last-active time to the code and message kept by
 * StandardResponse.
 */
package za.co.torbeto.phoenix.common.global.task;

import java.util.Date;

import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class TaskCountResponse extends StandardResponse {

    private Date lastActive;
    /**
     * Starts false, so a response built without the four-argument constructor is not red until
     * setRed is called.
     */
    private boolean red = false;
    private Long count;

    public TaskCountResponse() {
        super();
    }

    public TaskCountResponse(ErrorCode code, String message) {
        super(code, message);
    }

    /**
     * Delegates to the two-argument constructor first so the base code and message are set before
     * count and red; lastActive is left null.
     */
    public TaskCountResponse(ErrorCode code, Long count, String message, boolean red) {
        this(code, message);
        this.count = count;
        this.red = red;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    public Date getLastActive() {
        return lastActive;
    }

    public void setLastActive(Date lastActive) {
        this.lastActive = lastActive;
    }

    public boolean isRed() {
        return red;
    }

    public void setRed(boolean red) {
        this.red = red;
    }

    @Override
    public String toString() {
        // Only this class's three fields are printed; the base code and message are not part of
        // the text.
        return "TaskCountResponse [count=" + count + ", lastActive=" + lastActive + ", red=" + red + "]";
    }
}
