/*
 * Holds one task for display, with a title, detail text, creation time, an account id and two
 * flags; it is a plain mutable bean with no logic beyond accessors and toString.
 */
package za.co.torbeto.phoenix.common.global.task;

import java.util.Date;

public class TaskVO {

    private String title;
    private Date createTime;
    private String taskDetail;
    private Long accountId;
    /**
     * Defaults to false until setRed is called.
     */
    private boolean red = false;
    /**
     * Defaults to true, unlike red, so a freshly built TaskVO has displayDate set even while
     * createTime is still null.
     */
    private boolean displayDate = true;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getTaskDetail() {
        return taskDetail;
    }

    public void setTaskDetail(String taskDetail) {
        this.taskDetail = taskDetail;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public boolean isRed() {
        return red;
    }

    public void setRed(boolean red) {
        this.red = red;
    }

    public boolean isDisplayDate() {
        return displayDate;
    }

    public void setDisplayDate(boolean displayDate) {
        this.displayDate = displayDate;
    }

    @Override
    public String toString() {
        // The boolean field red is printed under the label isRed.
        return "TaskVO [title=" + title + ", createTime=" + createTime + ", taskDetail=" + taskDetail + ", accountId="
                + accountId + ", isRed=" + red + ", displayDate=" + displayDate + "]";
    }
}
