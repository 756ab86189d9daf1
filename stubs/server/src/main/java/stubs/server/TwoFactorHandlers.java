// Stands in for the bank's server: two-factor authorisation of card transactions (the request, the push it sends
// the customer's phone, the customer's answer) and the Xero bank-feed link of accounts.
package stubs.server;

import za.co.torbeto.phoenix.common.global.authentication.dto.PostTwoFactorAuthenticationResultRequest;
import za.co.torbeto.phoenix.common.global.card.dto.CardTransactionRequest;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.xerobankfeed.dto.XeroBankFeedActivateResponse;
import za.co.torbeto.phoenix.common.global.xerobankfeed.dto.XeroBankFeedRequest;
import za.co.torbeto.phoenix.common.global.xerobankfeed.dto.XeroOrganizationResponse;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class TwoFactorHandlers {

    /** Seconds a request waits for its answer when the card network names no wait. */
    static final long DEFAULT_TIMEOUT = 60;

    /** A card transaction waiting for the customer's answer; it is the customer's open task meanwhile. */
    static final class Request {
        long accountId;
        BigDecimal amount;
        String terminal, location;
        long created, timeoutSeconds;
        State.Task task;
        String answer;
    }

    /** The requests by the traceId their push carried. */
    static final Map<String, Request> requests = new HashMap<>();

    private TwoFactorHandlers() {}

    static void register(BankServer server) {
        State st = server.state;

        // The card network's call (TwoFAuthenticationActivity plays it): no login token; the transaction waits for
        // the customer, who is asked by a push to the phone (printed here: the push gateway's stand-in).
        server.onPath("card/v1/transact", call -> {
            CardTransactionRequest req = call.body(CardTransactionRequest.class);
            State.User user = req.getUserId() == null ? null : st.users.get(req.getUserId());
            if (user == null) return new StandardResponse(ErrorCode.USER_NOT_FOUND, st.traceId());
            State.Account account = req.getAccountId() == null ? null : st.accounts.get(req.getAccountId());
            if (account == null || account.customerId != user.customerId) return new StandardResponse(ErrorCode.INVALID_ACCOUNT, st.traceId());
            if (req.getAmount() == null || req.getAmount().signum() <= 0) return new StandardResponse(ErrorCode.INVALID_AMOUNT, st.traceId());
            if (account.balance.compareTo(req.getAmount()) < 0) return new StandardResponse(ErrorCode.INSUFFICIENT_FUNDS, st.traceId());
            Request r = new Request();
            r.accountId = account.id;
            r.amount = req.getAmount().setScale(2, RoundingMode.HALF_UP);
            r.terminal = req.getTerminalName();
            r.location = req.getTerminalLocation();
            r.created = System.currentTimeMillis();
            r.timeoutSeconds = req.getAuthenticationWaitingTimeMillis() > 0 ? req.getAuthenticationWaitingTimeMillis() / 1000 : DEFAULT_TIMEOUT;
            r.task = new State.Task();
            r.task.id = st.newId();
            r.task.userId = user.id;
            r.task.description = "Authorise card transaction ZAR " + r.amount.toPlainString() + " at " + r.terminal;
            st.tasks.add(r.task);
            String traceId = st.traceId();
            requests.put(traceId, r);
            Map<String, String> data = new LinkedHashMap<>();
            data.put("notificationType", "Authorisation");
            data.put("traceId", traceId);
            data.put("userId", String.valueOf(user.id));
            data.put("accountId", String.valueOf(account.id));
            data.put("amount", r.amount.toPlainString());
            data.put("currencyCode", "ZAR");
            data.put("terminal", r.terminal);
            data.put("location", r.location);
            data.put("timeCreated", String.valueOf(r.created));
            data.put("timeout", String.valueOf(r.timeoutSeconds));
            System.out.println("PUSH to " + user.id + ": " + Json.GSON.toJson(data));
            return new StandardResponse(ErrorCode.SUCCESSFUL_PENDING_AUTH, traceId);
        });

        // The answer, from the notification or TwoFAuthenticateActivity (no login token): the push's traceId names
        // the request, the device must be the user's; each request is answered once, within its time. An approval
        // books the transaction; either answer closes the task.
        server.on("url_2fa_action", call -> {
            PostTwoFactorAuthenticationResultRequest req = call.body(PostTwoFactorAuthenticationResultRequest.class);
            Request r = req.getTraceId() == null ? null : requests.get(req.getTraceId());
            if (r == null) return new StandardResponse(ErrorCode.NO_AUTH_FOUND, st.traceId());
            if (req.getApproved() == null) return new StandardResponse(ErrorCode.INVALID_INPUT_DATA, req.getTraceId());
            if (req.getDeviceInfo() == null || !st.paired(req.getDeviceInfo().getDeviceSerialNumber(), r.task.userId))
                return new StandardResponse(ErrorCode.DEVICE_NOT_PAIRED, req.getTraceId());
            if (r.answer != null) return new StandardResponse(ErrorCode.INVALID_INPUT_DATA, "Already answered", req.getTraceId());
            r.task.done = true;
            if (System.currentTimeMillis() > r.created + r.timeoutSeconds * 1000) {
                r.answer = "timed out";
            } else if (req.getApproved()) {
                State.Account account = st.accounts.get(r.accountId);
                r.answer = account.balance.compareTo(r.amount) < 0 ? "approved, insufficient funds" : "approved";
                if (r.answer.equals("approved")) st.post(account, r.amount.negate(), "Card purchase " + r.terminal);
            } else {
                r.answer = "declined: " + req.getReason();
            }
            System.out.println("2FA " + req.getTraceId() + " " + r.answer);
            return r.answer.equals("timed out") ? new StandardResponse(ErrorCode.TIMED_OUT, req.getTraceId())
                    : new StandardResponse(ErrorCode.SUCCESS, req.getTraceId());
        });

        // Xero bank feed of an account. No Xero login is stood in for, so activation creates the feed at once
        // ("CREATED"); the organisation is the customer's.
        server.on("url_xero_activate", call -> xero(st, call, true));
        server.on("url_xero_deactivate", call -> xero(st, call, false));
        server.on("url_xero_organisation", call -> {
            State.User user;
            try {
                user = call.user();
            } catch (Call.Unauthorised e) {
                return e.body();
            }
            State.Account account = own(st, user, call.body(XeroBankFeedRequest.class));
            if (account == null) return new XeroOrganizationResponse(ErrorCode.INVALID_ACCOUNT, st.traceId());
            State.Customer customer = st.customers.get(user.customerId);
            XeroOrganizationResponse res = new XeroOrganizationResponse(customer.firstNames + " " + customer.surname);
            res.setErrorCode(ErrorCode.SUCCESS);
            res.setTraceId(st.traceId());
            return res;
        });
    }

    private static Object xero(State st, Call call, boolean link) {
        State.User user;
        try {
            user = call.user();
        } catch (Call.Unauthorised e) {
            return e.body();
        }
        State.Account account = own(st, user, call.body(XeroBankFeedRequest.class));
        if (account == null) return new XeroBankFeedActivateResponse(ErrorCode.INVALID_ACCOUNT, "Account not found");
        if (st.xeroLinked.contains(account.id) == link)
            return new XeroBankFeedActivateResponse(ErrorCode.NO_CHANGES, link ? "Already linked to Xero" : "Not linked to Xero");
        if (link) st.xeroLinked.add(account.id);
        else st.xeroLinked.remove(account.id);
        System.out.println("XERO " + account.id + (link ? " linked" : " unlinked"));
        XeroBankFeedActivateResponse res = new XeroBankFeedActivateResponse(link ? "CREATED" : null);
        res.setErrorCode(ErrorCode.SUCCESS);
        res.setTraceId(st.traceId());
        return res;
    }

    /** The request's account, if it is one of the user's customer's and the customer named is theirs. */
    private static State.Account own(State st, State.User user, XeroBankFeedRequest req) {
        State.Account a = req.getAccountId() == null ? null : st.accounts.get(req.getAccountId());
        boolean mine = a != null && a.customerId == user.customerId
                && (req.getCustomerId() == null || st.books(req.getCustomerId()) == user.customerId);
        return mine ? a : null;
    }
}
