/*
 * Response that adds a list of company directors and a user id to the standard error code and
 * message. The two-argument constructor fills only the inherited code and message. The directors
 * and user id are set only through setters, so they stay null until a caller assigns them.
 */
package za.co.torbeto.phoenix.common.external.pojo.registration;

import java.util.List;

import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.util.CollectionsUtil;

public class BusinessRegistrationResponse extends StandardResponse {
   private List<CompanyDirector> directors;

   private Long userId;

    public BusinessRegistrationResponse() {
    }

    public BusinessRegistrationResponse(ErrorCode responseCode, String responseMessage) {
        super(responseCode,responseMessage);

    }
    public List<CompanyDirector> getDirectors() {
        return directors;
    }

    public void setDirectors(List<CompanyDirector> directors) {
        this.directors = directors;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * The printed label is DirectorResponse, not this class name, so searches in logs should use
     * that text. The directors list is rendered through CollectionsUtil.toString, and the parent's
     * text follows.
     */
    @Override
    public String toString() {
        return "DirectorResponse{" +
                "directors=" + CollectionsUtil.toString(directors) +
                ", userId=" + userId +
                "} " + super.toString();
    }
}
