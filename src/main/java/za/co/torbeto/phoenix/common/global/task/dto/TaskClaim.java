/*
 * Holds one claimed flag; the field is named isClaimed, but the accessors isClaimed and setClaimed
 * give the bean property claimed.
 */
package za.co.torbeto.phoenix.common.global.task.dto;

public class TaskClaim {
    private boolean isClaimed;

    /**
     * The only constructor needs the flag, so there is no no-argument constructor.
     */
    public TaskClaim(boolean isClaimed) {
        this.isClaimed = isClaimed;
    }

    public boolean isClaimed() {
        return isClaimed;
    }

    public void setClaimed(boolean claimed) {
        isClaimed = claimed;
    }

    @Override
    public String toString() {
        return "TaskClaim{" +
                "isClaimed=" + isClaimed +
                '}';
    }
}
