// Stands in for the bank's server: pay recipients (per customer), fees, paying them and proof of payment.
package stubs.server;

import za.co.torbeto.phoenix.common.external.pojo.pop.dto.PaymentInfo;
import za.co.torbeto.phoenix.common.external.pojo.pop.dto.PaymentTracking;
import za.co.torbeto.phoenix.common.external.pojo.pop.dto.RecipientInfo;
import za.co.torbeto.phoenix.common.external.pojo.pop.dto.SendProofOfPaymentRequest;
import za.co.torbeto.phoenix.common.external.pojo.pop.dto.SendProofOfPaymentResponse;
import za.co.torbeto.phoenix.common.external.pojo.pop.dto.VerifyProofOfPaymentRequest;
import za.co.torbeto.phoenix.common.external.pojo.pop.dto.VerifyProofOfPaymentResponse;
import za.co.torbeto.phoenix.common.global.account.enums.RecipientType;
import za.co.torbeto.phoenix.common.global.callout.dto.MessageAddress;
import za.co.torbeto.phoenix.common.global.customer.dto.GenericCustomerAndUserRequest;
import za.co.torbeto.phoenix.common.global.fee.dto.FeeInformation;
import za.co.torbeto.phoenix.common.global.fee.dto.FeeStringDetails;
import za.co.torbeto.phoenix.common.global.fee.dto.external.GeneralFeeRequest;
import za.co.torbeto.phoenix.common.global.fee.dto.external.GeneralFeeResponse;
import za.co.torbeto.phoenix.common.global.fee.enums.FeeApplicableType;
import za.co.torbeto.phoenix.common.global.fee.enums.PostingFeeType;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.pay.dto.PayRecipient;
import za.co.torbeto.phoenix.common.global.pending.enums.PendingIncomingType;
import za.co.torbeto.phoenix.common.global.pay.dto.PayRecipientRequest;
import za.co.torbeto.phoenix.common.global.pay.dto.PayRecipientResponse;
import za.co.torbeto.phoenix.common.global.public_recipient.dto.PublicRecipientAccount;
import za.co.torbeto.phoenix.common.global.public_recipient.dto.PublicRecipientRefValidatorRequest;
import za.co.torbeto.phoenix.common.global.public_recipient.enums.PublicRecipientType;
import za.co.torbeto.phoenix.common.global.recipients.AddRecipientQueryResponse;
import za.co.torbeto.phoenix.common.global.recipients.AddRecipientRequest;
import za.co.torbeto.phoenix.common.global.recipients.Bank;
import za.co.torbeto.phoenix.common.global.recipients.NewRecipient;
import za.co.torbeto.phoenix.common.global.recipients.QueryRecipientRequest;
import za.co.torbeto.phoenix.common.global.recipients.QueryRecipientResponse;
import za.co.torbeto.phoenix.common.global.recipients.Recipient;
import za.co.torbeto.phoenix.common.global.recipients.RecipientListItem;
import za.co.torbeto.phoenix.common.global.recipients.RecipientListRequest;
import za.co.torbeto.phoenix.common.global.recipients.RecipientListResponse;
import za.co.torbeto.phoenix.common.global.recipients.RecipientNextSchedule;
import za.co.torbeto.phoenix.common.global.recipients.RecipientTransaction;
import za.co.torbeto.phoenix.common.global.recipients.UpdateRecipientRequest;
import za.co.torbeto.phoenix.common.global.recipients.UpdateRecipientResponse;
import za.co.torbeto.phoenix.common.global.scheduledtransactions.enums.ScheduleType;
import za.co.torbeto.phoenix.common.global.task.dto.TranAuth;
import za.co.torbeto.phoenix.common.global.transaction.enums.TransactionProductType;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

final class PaymentHandlers {

    /** The bank's own name first; branch codes are what the add-recipient form offers. */
    static final List<Bank> BANKS = Arrays.asList(
            bank(1, "Priviro", 250655),
            bank(2, "First Coastal Bank", 210554, 250656),
            bank(3, "Highveld Savings Bank", 632005),
            bank(4, "Karoo Mutual"));
    /** A public recipient's reference is a 19 character payment reference number. */
    static final int PUBLIC_REFERENCE_LENGTH = 19;
    static final String DEFAULT_GROUP = "General";

    /** The fee table: {product, applies to, name, value}. */
    static final Object[][] FEES = {
            {TransactionProductType.SMS_NOTIFICATION, FeeApplicableType.ALL, "SMS Notificaction", "0.50"},
            {TransactionProductType.EMAIL_NOTIFICATION, FeeApplicableType.ALL, "Email Notification", "0.30"},
            {TransactionProductType.PAY, FeeApplicableType.ON_US, "ON_US", "0.00"},
            {TransactionProductType.PAY, FeeApplicableType.OFF_US, "OFF_US", "5.00"},
            {TransactionProductType.BZ_SEND_MONEY, FeeApplicableType.OFF_US, "OFF_US", "10.00"},
            {TransactionProductType.BZ_SEND_MONEY, FeeApplicableType.ON_US, "ON_US", "2.00"},
            {TransactionProductType.BZ_SEND_MONEY, FeeApplicableType.SELF, "SELF", "0.00"},
            {TransactionProductType.BUY, FeeApplicableType.ALL, "Buy", "0.00"},
    };

    static final class Rec {
        long customerId;
        Recipient recipient;
        boolean deleted;
        RecipientTransaction last;
    }

    /** A payment made, by its trace id; popIssued once a proof of payment has gone out. */
    static final class Payment {
        String traceId, fromAccountName, reference, notificationEmail;
        Rec to;
        BigDecimal amount;
        Date date = new Date();
        boolean popIssued;
    }

    static final List<PublicRecipientAccount> PUBLIC_RECIPIENTS = new ArrayList<>();
    private static final Map<Long, Rec> recipients = new HashMap<>();
    private static final Map<String, Payment> payments = new HashMap<>();

    private PaymentHandlers() {}

    /** A refusal: the code, its message and a trace id (the DTOs' two-argument constructors take the text as trace id). */
    static <T extends StandardResponse> T failed(T response, ErrorCode code, String message, State st) {
        response.setErrorCode(code);
        response.setErrorCodeMessage(message);
        response.setTraceId(st.traceId());
        return response;
    }

    private static Bank bank(long id, String name, Integer... branches) {
        Bank bank = new Bank();
        bank.setId(id);
        bank.setName(name);
        bank.setBranches(Arrays.asList(branches));
        return bank;
    }

    static void register(BankServer server) {
        State st = server.state;
        if (PUBLIC_RECIPIENTS.isEmpty()) {
            PublicRecipientAccount sars = new PublicRecipientAccount();
            sars.setId(1L);
            sars.setName("SARS");
            sars.setType(PublicRecipientType.SARS);
            sars.setDescription("Revenue service payment");
            PUBLIC_RECIPIENTS.add(sars);
        }

        server.on("url_payrecipients_getlist", call -> {
            State.User user;
            try {
                user = call.user();
            } catch (Call.Unauthorised e) {
                return e.body();
            }
            RecipientListRequest req = call.body(RecipientListRequest.class);
            State.Account account = req.getAccountId() == null ? null : st.accounts.get(req.getAccountId());
            long customerId = account != null ? account.customerId : user.customerId;
            RecipientType type = req.getRecipientType() == null ? RecipientType.PAY_RECIPIENT : req.getRecipientType();
            List<RecipientListItem> active = new ArrayList<>(), deleted = new ArrayList<>();
            for (Rec rec : recipients.values()) {
                if (rec.customerId != customerId || rec.recipient.getRecipientType() != type) continue;
                (rec.deleted ? deleted : active).add(item(st, rec));
            }
            RecipientListResponse res = new RecipientListResponse();
            res.setErrorCode(ErrorCode.SUCCESS);
            res.setTraceId(st.traceId());
            res.setRecipients(active);
            res.setDeletedRecipients(deleted);
            res.setBanks(BANKS);
            res.setRecipientGroups(groups(customerId));
            return res;
        });

        server.on("url_addrecipients_query", call -> {
            State.User user;
            try {
                user = call.user();
            } catch (Call.Unauthorised e) {
                return e.body();
            }
            GenericCustomerAndUserRequest req = call.body(GenericCustomerAndUserRequest.class);
            long customerId = req.getCustomerId() > 0 ? st.books(req.getCustomerId()) : user.customerId;
            State.Customer customer = st.customers.get(customerId);
            if (customer == null) return failed(new AddRecipientQueryResponse(), ErrorCode.CUSTOMER_NOT_FOUND, "Customer not found", st);
            AddRecipientQueryResponse res = new AddRecipientQueryResponse();
            res.setErrorCode(ErrorCode.SUCCESS);
            res.setTraceId(st.traceId());
            res.setCustomerName(customer.preferredName);
            res.setBanks(BANKS);
            res.setAvailableRelationshipBankers(new ArrayList<>());
            res.setCanPayOrBuyFromAccounts(st.accountsOf(customerId).stream().map(a -> a.id).collect(Collectors.toList()));
            res.setRecipientGroups(groups(customerId));
            res.setMandatedOfficial(true);
            res.setPublicRecipients(new ArrayList<>(PUBLIC_RECIPIENTS));
            res.setAvailableStaffRoleTypes(new ArrayList<>());
            return res;
        });

        server.on("url_addrecipient_add", call -> {
            State.User user;
            try {
                user = call.user();
            } catch (Call.Unauthorised e) {
                return e.body();
            }
            AddRecipientRequest req = call.body(AddRecipientRequest.class);
            long customerId = req.getCustomerId() > 0 ? st.books(req.getCustomerId()) : user.customerId;
            NewRecipient in = req.getNewRecipient();
            String invalid = invalid(in);
            if (invalid != null) return failed(new UpdateRecipientResponse(), ErrorCode.INVALID_INPUT_DATA, invalid, st);
            if (nameTaken(customerId, in.getName(), -1))
                return failed(new UpdateRecipientResponse(), ErrorCode.DUPLICATE, "A recipient with this name exists", st);
            Rec rec = new Rec();
            rec.customerId = customerId;
            rec.recipient = new Recipient();
            rec.recipient.setId(st.newId());
            copy(in, rec.recipient);
            recipients.put(rec.recipient.getId(), rec);
            return saved(st, rec);
        });

        server.on("url_recipient_update", call -> {
            try {
                call.user();
            } catch (Call.Unauthorised e) {
                return e.body();
            }
            UpdateRecipientRequest req = call.body(UpdateRecipientRequest.class);
            Rec rec = req.getRecipient() == null ? null : recipients.get(req.getRecipient().getId());
            if (rec == null || rec.deleted) return failed(new UpdateRecipientResponse(), ErrorCode.INVALID_RECIPIENT, "No such recipient", st);
            String invalid = invalid(req.getRecipient());
            if (invalid != null) return failed(new UpdateRecipientResponse(), ErrorCode.INVALID_INPUT_DATA, invalid, st);
            if (nameTaken(rec.customerId, req.getRecipient().getName(), rec.recipient.getId()))
                return failed(new UpdateRecipientResponse(), ErrorCode.DUPLICATE, "A recipient with this name exists", st);
            copy(req.getRecipient(), rec.recipient);
            return saved(st, rec);
        });

        server.on("url_recipient_query", call -> recipientCall(st, call, rec -> {}));
        server.on("url_recipient_restore", call -> recipientCall(st, call, rec -> rec.deleted = false));
        server.on("url_recipient_delete", call -> {
            Object res = recipientCall(st, call, rec -> rec.deleted = true);
            if (!(res instanceof QueryRecipientResponse)) return res;
            QueryRecipientResponse q = (QueryRecipientResponse) res;
            return new StandardResponse(q.getErrorCode(), q.getErrorCodeMessage(), st.traceId());
        });

        server.on("url_phoenix_sars_validate", call -> {
            try {
                call.user();
            } catch (Call.Unauthorised e) {
                return e.body();
            }
            PublicRecipientRefValidatorRequest req = call.body(PublicRecipientRefValidatorRequest.class);
            boolean known = PUBLIC_RECIPIENTS.stream().anyMatch(p -> p.getId().equals(req.getPublicRecipientId()));
            String ref = req.getReference() == null ? "" : req.getReference().replace(" ", "");
            if (!known) return new StandardResponse(ErrorCode.INVALID_RECIPIENT, "Unknown public recipient", st.traceId());
            if (ref.length() != PUBLIC_REFERENCE_LENGTH || !ref.matches("[0-9A-Za-z]+"))
                return new StandardResponse(ErrorCode.INVALID_INPUT_DATA, "Invalid payment reference number", st.traceId());
            return new StandardResponse(ErrorCode.SUCCESS, st.traceId());
        });

        server.on("url_transactionfees_phoenix", call -> {
            try {
                call.user();
            } catch (Call.Unauthorised e) {
                return e.body();
            }
            GeneralFeeRequest req = call.body(GeneralFeeRequest.class);
            TransactionProductType product = req.getTransactionProductType();
            List<FeeStringDetails> list = new ArrayList<>();
            long feeId = 0;
            for (Object[] fee : FEES) {
                feeId++;
                TransactionProductType p = (TransactionProductType) fee[0];
                boolean wanted = p == product || (product == TransactionProductType.ALL_NOTIFICATIONS
                        && (p == TransactionProductType.SMS_NOTIFICATION || p == TransactionProductType.EMAIL_NOTIFICATION));
                if (!wanted) continue;
                BigDecimal value = new BigDecimal((String) fee[3]);
                FeeInformation info = new FeeInformation(feeId, (String) fee[2], PostingFeeType.FLAT_VALUE, value, 0, 0, value);
                list.add(new FeeStringDetails(p, (FeeApplicableType) fee[1], "R" + value.toPlainString(), info));
            }
            return new GeneralFeeResponse(ErrorCode.SUCCESS, st.traceId(), list);
        });

        server.on("url_phoenix_recipient_pay", call -> {
            State.User user;
            try {
                user = call.user();
            } catch (Call.Unauthorised e) {
                return e.body();
            }
            PayRecipientRequest req = call.body(PayRecipientRequest.class);
            PayRecipient pay = req.getPayRecipient();
            State.Account from = req.getAccountId() == null ? null : st.accounts.get(req.getAccountId());
            if (from == null || from.customerId != user.customerId)
                return failed(new PayRecipientResponse(), ErrorCode.INVALID_ACCOUNT, "Invalid account", st);
            Rec rec = pay == null ? null : recipients.get(pay.getRecipientId());
            if (rec == null || rec.deleted || rec.customerId != from.customerId)
                return failed(new PayRecipientResponse(), ErrorCode.INVALID_RECIPIENT, "Invalid recipient", st);
            if (pay.getAmount() == null || pay.getAmount().signum() <= 0)
                return failed(new PayRecipientResponse(), ErrorCode.INVALID_AMOUNT, "Invalid amount", st);
            BigDecimal fee = fee(TransactionProductType.EMAIL_NOTIFICATION, pay.getNotificationEmail())
                    .add(fee(TransactionProductType.SMS_NOTIFICATION, pay.getNotificationPhone()));
            if (pay.getAmount().add(fee).compareTo(from.balance) > 0)
                return failed(new PayRecipientResponse(), ErrorCode.INSUFFICIENT_FUNDS, ErrorCode.INSUFFICIENT_FUNDS.getText(), st);
            String name = rec.recipient.getName();
            String description = "Payment to " + name + (pay.getReference() == null ? "" : " " + pay.getReference());
            // from an account with authorisers the payment waits for them, and is booked as below once approved
            TranAuth waiting = OwnerHandlers.hold(st, from, user, PendingIncomingType.AUTH_PAY, pay.getAmount(), name, pay.getReference(), () -> {
                st.post(from, pay.getAmount().negate(), description);
                if (fee.signum() > 0) st.post(from, fee.negate(), "Notification fee");
                onUs(st, rec.recipient, from, pay);
            });
            if (waiting != null) {
                st.held.get(waiting.getPendingId()).recipient = rec.recipient;
                // dated as a booked payment's answer is: when the bank took it
                PayRecipientResponse res = new PayRecipientResponse();
                res.setStampDate(waiting.getCreateDate());
                return failed(res, ErrorCode.SUCCESSFUL_PENDING_AUTH, "Waiting for the account's authorisers", st);
            }
            State.Transaction t = st.post(from, pay.getAmount().negate(), description);
            if (fee.signum() > 0) st.post(from, fee.negate(), "Notification fee");
            onUs(st, rec.recipient, from, pay);
            Payment payment = new Payment();
            payment.traceId = st.traceId();
            payment.fromAccountName = from.name;
            payment.reference = pay.getReference();
            payment.notificationEmail = pay.getNotificationEmail();
            payment.to = rec;
            payment.amount = pay.getAmount();
            payments.put(payment.traceId, payment);
            rec.last = new RecipientTransaction(bankName(rec.recipient), rec.recipient.getAccountNumber(), payment.date,
                    pay.getAmount(), st.customers.get(from.customerId).preferredName, false, pay.getReference());
            PayRecipientResponse res = new PayRecipientResponse(t.id, 0, t.id, rec.recipient.getRecipientGroup(), name, new ArrayList<>(), 0, payment.date);
            res.setErrorCode(ErrorCode.SUCCESS);
            res.setTraceId(payment.traceId);
            return res;
        });

        server.on("url_download_pop", call -> {
            State.User user;
            try {
                user = call.user();
            } catch (Call.Unauthorised e) {
                return e.body();
            }
            SendProofOfPaymentRequest req = call.body(SendProofOfPaymentRequest.class);
            Payment payment = req.getTransactionTraceId() == null ? null : payments.get(req.getTransactionTraceId());
            if (payment == null || payment.to.customerId != user.customerId)
                return SendProofOfPaymentResponse.failure(st.traceId()).build();
            // it goes to the recipient's notify address (the mail gateway's stand-in prints it with the QR it carries)
            if (payment.notificationEmail == null || payment.notificationEmail.trim().isEmpty())
                return SendProofOfPaymentResponse.notSending(payment.traceId).build();
            payment.popIssued = true;
            System.out.println("Proof of payment emailed to " + payment.notificationEmail + ": QR " + qrFor(payment.traceId));
            return SendProofOfPaymentResponse.success(payment.traceId)
                    .sentTo(List.of(new MessageAddress(payment.notificationEmail, payment.to.recipient.getName()))).build();
        });

        // Anyone holding a proof of payment may check it: the app asks before login, without a token.
        server.on("url_verify_pop", call -> {
            VerifyProofOfPaymentRequest req = call.body(VerifyProofOfPaymentRequest.class);
            String traceId = req.getTransactionTraceId();
            if (req.getQrString() != null && !req.getQrString().isEmpty()) {
                if (!req.valid()) return new VerifyProofOfPaymentResponse(ErrorCode.INVALID_INPUT_DATA, st.traceId());
                traceId = req.getTransactionTraceId();
            }
            Payment payment = traceId == null ? null : payments.get(traceId);
            if (payment == null || !payment.popIssued) return new VerifyProofOfPaymentResponse(ErrorCode.FILE_NOT_FOUND, st.traceId());
            Recipient r = payment.to.recipient;
            RecipientInfo to = new RecipientInfo(r.getName(), r.getAccountNumber(), bankName(r), r.getRecipientType());
            // a payment to another bank leaves at once and the stand-in's clearing delivers it at once
            boolean otherBank = r.getRecipientType() == RecipientType.PAY_RECIPIENT && r.getBankId() != BANKS.get(0).getId();
            PaymentInfo info = new PaymentInfo(payment.fromAccountName, to, payment.reference, payment.amount, payment.date,
                    new Date(), new ArrayList<>(), new PaymentTracking(otherBank, otherBank));
            return new VerifyProofOfPaymentResponse(ErrorCode.SUCCESS, payment.traceId, 0, info);
        });
    }

    /** A payment to an account at this bank (the first of BANKS) lands in that account at once. */
    private static void onUs(State st, Recipient r, State.Account from, PayRecipient pay) {
        State.Account to = atThisBank(st, r);
        if (to == null) return;
        String customer = st.customers.get(from.customerId).preferredName;
        st.post(to, pay.getAmount(), "Payment from " + customer + (pay.getReference() == null ? "" : " " + pay.getReference()));
    }

    /** The recipient's account when it is one at this bank, or null. */
    private static State.Account atThisBank(State st, Recipient r) {
        return r.getRecipientType() == RecipientType.PAY_RECIPIENT && r.getBankId() == BANKS.get(0).getId()
                ? st.accounts.get(r.getAccountNumber()) : null;
    }

    /** The QR text a proof of payment carries for its trace id, as VerifyProofOfPaymentRequest reads it. */
    static String qrFor(String traceId) {
        return Base64.getEncoder().encodeToString(("BZt#" + traceId + "!iZA").getBytes(StandardCharsets.UTF_8));
    }

    private interface Change {
        void apply(Rec rec);
    }

    private static Object recipientCall(State st, Call call, Change change) throws Exception {
        State.User user;
        try {
            user = call.user();
        } catch (Call.Unauthorised e) {
            return e.body();
        }
        QueryRecipientRequest req = call.body(QueryRecipientRequest.class);
        Rec rec = recipients.get(req.getRecipientId());
        long customerId = req.getCustomerId() > 0 ? st.books(req.getCustomerId()) : user.customerId;
        if (rec == null || rec.customerId != customerId) return failed(new QueryRecipientResponse(), ErrorCode.INVALID_RECIPIENT, "No such recipient", st);
        change.apply(rec);
        QueryRecipientResponse res = new QueryRecipientResponse(rec.recipient, new ArrayList<>(),
                st.accountsOf(customerId).stream().map(a -> a.id).collect(Collectors.toList()));
        res.setErrorCode(ErrorCode.SUCCESS);
        res.setTraceId(st.traceId());
        return res;
    }

    private static UpdateRecipientResponse saved(State st, Rec rec) {
        Recipient r = rec.recipient;
        r.setNextRunDate(r.getScheduleType() == null || r.getScheduleType() == ScheduleType.NEVER ? null : r.getStartDate());
        r.setNumberOfOccurrencesRemaining(r.getNumberOfOccurrences());
        UpdateRecipientResponse res = new UpdateRecipientResponse(r.getNextRunDate(), new ArrayList<>());
        res.setErrorCode(ErrorCode.SUCCESS);
        res.setTraceId(st.traceId());
        return res;
    }

    /** What a recipient must have: a name, and a bank account or a public recipient. */
    private static String invalid(NewRecipient r) {
        if (r == null || r.getName() == null || r.getName().trim().isEmpty()) return "Name required";
        if (r.getRecipientType() == RecipientType.PUBLIC_RECIPIENT) {
            Long id = r.getPublicRecipientId();
            return PUBLIC_RECIPIENTS.stream().anyMatch(p -> p.getId().equals(id)) ? null : "Unknown public recipient";
        }
        if (r.getRecipientType() == RecipientType.PAY_RECIPIENT) {
            if (BANKS.stream().noneMatch(b -> b.getId() == r.getBankId())) return "Unknown bank";
            if (r.getAccountNumber() <= 0) return "Account number required";
        }
        return null;
    }

    private static boolean nameTaken(long customerId, String name, long exceptId) {
        return recipients.values().stream().anyMatch(rec -> rec.customerId == customerId && rec.recipient.getId() != exceptId
                && rec.recipient.getName().equalsIgnoreCase(name.trim()));
    }

    private static void copy(NewRecipient in, Recipient r) {
        r.setName(in.getName().trim());
        r.setRecipientGroup(in.getRecipientGroup() == null || in.getRecipientGroup().trim().isEmpty() ? DEFAULT_GROUP : in.getRecipientGroup());
        r.setAccountNumber(in.getAccountNumber());
        r.setEftAccountType(in.getEftAccountType());
        r.setBranchNumber(in.getBranchNumber());
        r.setBankId(in.getBankId());
        r.setPublicRecipientId(in.getPublicRecipientId());
        r.setReference(in.getReference());
        r.setNotifyEmail(in.getNotifyEmail());
        r.setNotifyPhoneNumber(in.getNotifyPhoneNumber());
        r.setNotifyCountryCode(in.getNotifyCountryCode());
        r.setRoles(in.getRoles() == null ? new ArrayList<>() : in.getRoles());
        r.setAmount(in.getAmount());
        r.setScheduleType(in.getScheduleType() == null ? ScheduleType.NEVER : in.getScheduleType());
        r.setDay(in.getDay());
        r.setStartDate(in.getStartDate());
        r.setEndDate(in.getEndDate());
        r.setNumberOfOccurrences(in.getNumberOfOccurrences());
        r.setFromAccountNumber(in.getFromAccountNumber());
        r.setRecipientType(in.getRecipientType() == null ? RecipientType.PAY_RECIPIENT : in.getRecipientType());
        r.setSendMoneyPhoneCountry(in.getSendMoneyPhoneCountry());
        r.setSendMoneyPhoneNumber(in.getSendMoneyPhoneNumber());
    }

    private static RecipientListItem item(State st, Rec rec) {
        Recipient r = rec.recipient;
        RecipientListItem item = new RecipientListItem();
        item.setRecipientId(r.getId());
        item.setPublicRecipientId(r.getPublicRecipientId());
        item.setName(r.getName());
        item.setGroup(r.getRecipientGroup());
        item.setLastTransaction(rec.last);
        item.setReference(r.getReference());
        item.setNotifyEmail(r.getNotifyEmail());
        item.setNotifyPhoneNumber(r.getNotifyPhoneNumber());
        item.setNotifyCountryCode(r.getNotifyCountryCode());
        if (r.getScheduleType() != null && r.getScheduleType() != ScheduleType.NEVER)
            item.setNextTransaction(new RecipientNextSchedule(r.getNextRunDate(), r.getAmount(), r.getEndDate(), r.getScheduleType(), r.getDay()));
        item.setRecipientType(r.getRecipientType());
        item.setRoles(r.getRoles());
        item.setSendMoneyPhoneCountry(r.getSendMoneyPhoneCountry());
        item.setSendMoneyPhoneNumber(r.getSendMoneyPhoneNumber());
        item.setAccountNumber(r.getAccountNumber());
        item.setBankName(bankName(r));
        // a recipient at this bank shows its account owner's picture, as a friend's entry does; others an empty one
        State.Account to = atThisBank(st, r);
        State.User owner = to == null ? null : st.users.values().stream().filter(u -> u.customerId == to.customerId).findFirst().orElse(null);
        String imageId = owner == null || owner.imageId == null ? "" : owner.imageId;
        item.setImage(new Image(imageId, new byte[0], !imageId.isEmpty()));
        return item;
    }

    private static String bankName(Recipient r) {
        if (r.getRecipientType() == RecipientType.PUBLIC_RECIPIENT) return null;
        return BANKS.stream().filter(b -> b.getId() == r.getBankId()).map(Bank::getName).findFirst().orElse(null);
    }

    /** The customer's recipient groups, sorted, always holding the default group. */
    private static List<String> groups(long customerId) {
        TreeSet<String> groups = new TreeSet<>();
        groups.add(DEFAULT_GROUP);
        for (Rec rec : recipients.values())
            if (rec.customerId == customerId && !rec.deleted) groups.add(rec.recipient.getRecipientGroup());
        return new ArrayList<>(groups);
    }

    /** A notification fee from the table, charged when the notification goes somewhere. */
    static BigDecimal fee(TransactionProductType product, String to) {
        if (to == null || to.trim().isEmpty()) return BigDecimal.ZERO;
        for (Object[] fee : FEES)
            if (fee[0] == product) return new BigDecimal((String) fee[3]);
        return BigDecimal.ZERO;
    }
}
