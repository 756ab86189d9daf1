// Stands in for the bank's server: cash send (a withdrawal token for a phone number, paid from an account).
package stubs.server;

import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.limits.enums.LimitApplicableType;
import za.co.torbeto.phoenix.common.global.shoprite.dto.internal.ShopriteTokenEnquireRequest;
import za.co.torbeto.phoenix.common.global.shoprite.dto.internal.ShopriteTokenEnquireResponse;
import za.co.torbeto.phoenix.common.global.shoprite.dto.internal.ShopriteTokenRequest;
import za.co.torbeto.phoenix.common.global.shoprite.dto.internal.ShopriteTokenResponse;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The presubmit quotes the fee under a trace id; the submit names that trace id, is checked against
 * the quote, debits amount and fee and issues the token the recipient collects the cash with.
 */
final class SendMoneyHandlers {

    static final BigDecimal FEE = new BigDecimal("10.00");

    static final class Quote {
        long userId, accountId;
        BigDecimal amount;
        String phoneNumber;
    }

    static final class Token {
        String token, phoneNumber, name, reference;
        long accountId;
        BigDecimal amount;
    }

    private static final Map<String, Quote> quotes = new HashMap<>();
    private static final List<Token> tokens = new ArrayList<>();
    private static final SecureRandom random = new SecureRandom();

    private SendMoneyHandlers() {}

    static void register(BankServer server) {
        State st = server.state;

        server.on("url_sendmoney_presubmit", call -> {
            State.User user;
            try {
                user = call.user();
            } catch (Call.Unauthorised e) {
                return e.body();
            }
            ShopriteTokenEnquireRequest req = call.body(ShopriteTokenEnquireRequest.class);
            State.Account account = null;
            try {
                account = BuyHandlers.account(st, user, Long.valueOf(req.getFromAccountNo()));
            } catch (NumberFormatException ignored) {
                // no such account
            }
            if (account == null) return new ShopriteTokenEnquireResponse(ErrorCode.INVALID_ACCOUNT, st.traceId(), null);
            ErrorCode refused = check(account, req.getAmount(), req.getPhoneNumber());
            if (refused != null) return new ShopriteTokenEnquireResponse(refused, st.traceId(), null);
            Quote q = new Quote();
            q.userId = user.id;
            q.accountId = account.id;
            q.amount = req.getAmount();
            q.phoneNumber = req.getPhoneNumber();
            String traceId = st.traceId();
            quotes.put(traceId, q);
            return new ShopriteTokenEnquireResponse(ErrorCode.SUCCESS, traceId, FEE);
        });

        server.on("url_sendmoney_phoenix", call -> {
            State.User user;
            try {
                user = call.user();
            } catch (Call.Unauthorised e) {
                return e.body();
            }
            ShopriteTokenRequest req = call.body(ShopriteTokenRequest.class);
            Quote q = req.getTraceId() == null ? null : quotes.get(req.getTraceId());
            State.Account account = BuyHandlers.account(st, user, req.getAccountId());
            if (q == null || account == null || q.userId != user.id || q.accountId != account.id
                    || req.getAmount() == null || q.amount.compareTo(req.getAmount()) != 0 || !q.phoneNumber.equals(req.getPhoneNumber()))
                return new ShopriteTokenResponse(ErrorCode.INVALID_INPUT_DATA, st.traceId(), null, null, null, null);
            ErrorCode refused = check(account, req.getAmount(), req.getPhoneNumber());
            if (refused == null) refused = BuyHandlers.spend(st, account, LimitApplicableType.BZ_SEND_MONEY, req.getAmount(), FEE);
            if (refused != null) return new ShopriteTokenResponse(refused, st.traceId(), null, null, null, null);
            quotes.remove(req.getTraceId());
            BigDecimal amount = req.getAmount().setScale(2, RoundingMode.HALF_UP);
            Token t = new Token();
            t.token = String.format("%012d", Math.floorMod(random.nextLong(), 1_000_000_000_000L));
            t.phoneNumber = req.getPhoneNumber();
            t.name = req.getName();
            t.reference = req.getReference();
            t.accountId = account.id;
            t.amount = amount;
            tokens.add(t);
            st.post(account, amount.negate(), "Send money to " + t.name + " " + t.phoneNumber + ": " + (t.reference == null ? "" : t.reference));
            st.post(account, FEE.negate(), "Send money fee");
            // the stamp's time in seconds, on the South African clock (UTC+2), as the thank-you page reads it
            long now = (System.currentTimeMillis() + 7_200_000L) / 1000L;
            return new ShopriteTokenResponse(ErrorCode.SUCCESS, st.traceId(), t.token, (long) (random.nextInt(31) - 15), now,
                    "Sent to " + t.phoneNumber + ": R" + amount.toPlainString() + " to collect with token " + t.token);
        });
    }

    /** Amount positive, a phone number of digits, and amount plus fee covered by the balance. */
    private static ErrorCode check(State.Account account, BigDecimal amount, String phoneNumber) {
        if (amount == null || amount.signum() <= 0) return ErrorCode.INVALID_AMOUNT;
        if (phoneNumber == null || !phoneNumber.matches("\\d{9,12}")) return ErrorCode.INVALID_PHONENUMBER;
        if (account.balance.compareTo(amount.add(FEE)) < 0) return ErrorCode.INSUFFICIENT_FUNDS;
        return null;
    }
}
