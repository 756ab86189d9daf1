/*
 * Response that returns a list of authorisers alongside StandardResponse's error fields. The error
 * and no-arg constructors leave the list null.
 */
package za.co.torbeto.phoenix.common.global.business.dto;

import java.util.List;

import za.co.torbeto.phoenix.common.global.authorise.dto.Authoriser;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class AuthoriserUpdateResponse extends StandardResponse {

    private static final long serialVersionUID = 3928329623869873725L;

    private List<Authoriser> authorisers;

    public AuthoriserUpdateResponse() {
    }

    /**
     * Sets only the list, and StandardResponse's no-arg constructor runs implicitly.
     */
    public AuthoriserUpdateResponse(List<Authoriser> authorisers) {
        this.authorisers = authorisers;
    }

    public void setAuthorisers(List<Authoriser> authorisers) {
        this.authorisers = authorisers;
    }

    public List<Authoriser> getAuthorisers() {
        return authorisers;
    }

    public AuthoriserUpdateResponse(ErrorCode errorCode, String errorDescription, String errorDetails) {
        super(errorCode, errorDescription, errorDetails);
    }

    @Override
    public String toString() {
        return "AuthoriserUpdateResponse{" +
                "authorisers=" + authorisers +
                "} " + super.toString();
    }
}
