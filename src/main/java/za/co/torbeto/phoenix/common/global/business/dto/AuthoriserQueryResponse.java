/*
 * Response that lists authorisers together with the transactionsInAuthChain flag, alongside
 * StandardResponse's error fields. Only the two-argument constructor sets both values.
 */
package za.co.torbeto.phoenix.common.global.business.dto;

import java.util.List;

import za.co.torbeto.phoenix.common.global.authorise.dto.Authoriser;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class AuthoriserQueryResponse extends StandardResponse {
    private static final long serialVersionUID = 7147401274334755682L;

    private List<Authoriser> authorisers;

    /**
     * This is a primitive boolean, so it reads false after the no-arg or error constructors unless
     * the setter is called.
     */
    private boolean transactionsInAuthChain;

    public AuthoriserQueryResponse() {
    }

    public AuthoriserQueryResponse(List<Authoriser> authorisers, boolean transactionsInAuthChain) {
        this.authorisers = authorisers;
        this.transactionsInAuthChain = transactionsInAuthChain;
    }

    public void setAuthorisers(List<Authoriser> authorisers) {
        this.authorisers = authorisers;
    }

    public void setTransactionsInAuthChain(boolean transactionsInAuthChain) {
        this.transactionsInAuthChain = transactionsInAuthChain;
    }

    public List<Authoriser> getAuthorisers() {
        return authorisers;
    }

    public boolean isTransactionsInAuthChain() {
        return transactionsInAuthChain;
    }

    /**
     * Error constructors leave authorisers null and the flag false.
     */
    public AuthoriserQueryResponse(ErrorCode errorCode, String errorDescription, String errorDetails) {
        super(errorCode, errorDescription, errorDetails);
    }

    public AuthoriserQueryResponse(ErrorCode errorCode) {
        super(errorCode);
    }


    @Override
    public String toString() {
        return "AuthoriserQueryResponse{" +
                "authorisers=" + authorisers +
                ", transactionsInAuthChain=" + transactionsInAuthChain +
                "} " + super.toString();
    }
}
