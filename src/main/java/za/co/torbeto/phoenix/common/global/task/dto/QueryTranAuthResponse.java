/*
 * Wraps a list of TranAuth entries with StandardResponse's code and message; the list is reached
 * through getTransactions and setTransactions, so bean-based mapping sees a property named
 * transactions, not tranAuths.
 */
package za.co.torbeto.phoenix.common.global.task.dto;

import java.util.List;

import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.util.CollectionsUtil;

public class QueryTranAuthResponse extends StandardResponse {
    private List<TranAuth> tranAuths;

    /**
     * Implicitly calls the no-argument StandardResponse constructor, so only the list is set here.
     */
    public QueryTranAuthResponse(List<TranAuth> tranAuths) {
        this.tranAuths = tranAuths;
    }

    public QueryTranAuthResponse() {
        super();
    }

    public QueryTranAuthResponse(ErrorCode code, String message) {
        super(code, message);
    }

    public List<TranAuth> getTransactions() {
        return tranAuths;
    }

    public void setTransactions(List<TranAuth> tranAuths) {
        this.tranAuths = tranAuths;
    }

    @Override
    public String toString() {
        // Unlike the sibling task responses, this output appends super.toString() after the
        // closing brace.
        return "QueryTranAuthResponse{" +
                "tranAuths=" + CollectionsUtil.toString(tranAuths) +
                "} " + super.toString();
    }
}
