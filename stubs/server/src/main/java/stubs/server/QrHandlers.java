// Stands in for the bank's server: QR pay (a scanned code names the account to pay).
package stubs.server;

import za.co.torbeto.phoenix.common.global.customer.enums.CustomerType;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.limits.enums.LimitApplicableType;
import za.co.torbeto.phoenix.common.global.qrpay.dto.QRPayRequest;
import za.co.torbeto.phoenix.common.global.qrpay.dto.QrPayQueryRequest;
import za.co.torbeto.phoenix.common.global.qrpay.dto.QrPayQueryResponse;
import za.co.torbeto.phoenix.common.global.qrpay.dto.QrPayResponse;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;

final class QrHandlers {

    private QrHandlers() {}

    static void register(BankServer server) {
        State st = server.state;

        // Who owns the scanned account: its name and its owner's names and picture.
        server.on("url_qrpay_phoenix_query", call -> {
            try {
                call.user();
            } catch (Call.Unauthorised e) {
                return e.body();
            }
            QrPayQueryRequest req = call.body(QrPayQueryRequest.class);
            State.Account account = st.accounts.get(req.getAccountId());
            if (account == null) return new QrPayQueryResponse(st.traceId(), ErrorCode.INVALID_ACCOUNT);
            State.Customer customer = st.customers.get(account.customerId);
            State.User owner = st.users.values().stream().filter(u -> u.customerId == account.customerId).findFirst().orElse(null);
            QrPayQueryResponse res = new QrPayQueryResponse(st.traceId(), ErrorCode.SUCCESS);
            res.setAccountName(account.name);
            res.setPreferredName(customer.preferredName);
            res.setNickName(customer.preferredName);
            res.setFullName(customer.firstNames + " " + customer.surname);
            res.setNameAndSurname(customer.preferredName + " " + customer.surname);
            res.setCustomerType("Individual".equals(customer.type) ? CustomerType.INDIVIDUAL : CustomerType.BUSINESS);
            String imageId = owner == null || owner.imageId == null ? "" : owner.imageId;
            byte[] bytes = req.isIncludeImageBytes() && st.images.containsKey(imageId) ? st.images.get(imageId) : new byte[0];
            res.setImage(new Image(imageId, bytes, true));
            res.setTileImage(new Image(imageId, bytes, true));
            res.setFees(new ArrayList<>());
            return res;
        });

        // Moves the amount from the payer's account to the scanned one and books it on both.
        server.on("url_recipient_phoenix_qrpay", call -> {
            State.User user;
            try {
                user = call.user();
            } catch (Call.Unauthorised e) {
                return e.body();
            }
            QRPayRequest req = call.body(QRPayRequest.class);
            State.Account from = BuyHandlers.account(st, user, req.getAccountId());
            State.Account to = st.accounts.get(req.getToAccountId());
            ErrorCode refused = from == null ? ErrorCode.INVALID_ACCOUNT
                    : to == null || to.id == from.id ? ErrorCode.INVALID_RECIPIENT
                    : req.getAmount() == null || req.getAmount().signum() <= 0 ? ErrorCode.INVALID_AMOUNT
                    : BuyHandlers.spend(st, from, LimitApplicableType.QR_PAY, req.getAmount());
            QrPayResponse res = new QrPayResponse();
            res.setTraceId(st.traceId());
            if (refused != null) {
                res.setErrorCode(refused);
                return res;
            }
            BigDecimal amount = req.getAmount().setScale(2, RoundingMode.HALF_UP);
            State.Customer payer = st.customers.get(from.customerId);
            st.post(from, amount.negate(), "QR pay to " + to.name + ": " + nullToEmpty(req.getFromReference()));
            st.post(to, amount, "QR pay from " + payer.preferredName + ": " + nullToEmpty(req.getToReference()));
            res.setErrorCode(ErrorCode.SUCCESS);
            res.setStampRotation((int) (Math.random() * 31) - 15);
            res.setStampDate(new Date());
            return res;
        });
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
