/*
 * Carries a help lookup: the identifier of the help content wanted and the numeric id of the user
 * asking, on top of the shared request fields inherited from StandardRequest.
 */
package za.co.torbeto.phoenix.common.external.pojo.applicationhelp;

import za.co.torbeto.phoenix.common.global.general.dto.StandardRequest;

public class ApplicationHelpRequest extends StandardRequest {
    private String helpContentId;
    private long userId;

    public void setHelpContentId(String helpContentId) {
        this.helpContentId = helpContentId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    public String getHelpContentId() {
        return helpContentId;
    }

    @Override
    public String toString() {
        // Lists this class's two fields first and then appends the parent's text, so one log line
        // shows both levels.
        return "ApplicationHelpRequest{" +
                "userId=" + userId +
                ", helpContentId='" + helpContentId + '\'' +
                "} " + super.toString();
    }
}
