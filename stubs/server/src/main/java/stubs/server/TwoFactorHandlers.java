// Stands in for the bank's server: the customer's answer to a two-factor (card transaction) push.
package stubs.server;

import za.co.torbeto.phoenix.common.global.authentication.dto.PostTwoFactorAuthenticationResultRequest;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

import java.util.HashMap;
import java.util.Map;

final class TwoFactorHandlers {

    /** The answer given to each push, by the traceId the push carried: approved or the decline reason. */
    static final Map<String, String> answers = new HashMap<>();

    private TwoFactorHandlers() {}

    static void register(BankServer server) {
        State st = server.state;
        // Answered from the notification itself, so no login token is sent; the push's traceId
        // identifies the request, and each request is answered once.
        server.on("url_2fa_action", call -> {
            PostTwoFactorAuthenticationResultRequest req = call.body(PostTwoFactorAuthenticationResultRequest.class);
            if (req.getTraceId() == null || req.getTraceId().isBlank() || req.getApproved() == null)
                return new StandardResponse(ErrorCode.INVALID_INPUT_DATA, st.traceId());
            if (answers.containsKey(req.getTraceId())) return new StandardResponse(ErrorCode.INVALID_INPUT_DATA, "Already answered", req.getTraceId());
            answers.put(req.getTraceId(), req.getApproved() ? "approved" : "declined: " + req.getReason());
            System.out.println("2FA " + req.getTraceId() + " " + answers.get(req.getTraceId()));
            return new StandardResponse(ErrorCode.SUCCESS, req.getTraceId());
        });
    }
}
