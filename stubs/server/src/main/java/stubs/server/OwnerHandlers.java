// Stands in for the bank's server: an account's owners, authorisers and support staff, and the
// transactions waiting for its authorisers.
package stubs.server;

import com.google.gson.JsonObject;
import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;
import za.co.torbeto.phoenix.common.global.authchain.dto.AuthDetail;
import za.co.torbeto.phoenix.common.global.authchain.dto.AuthDetailsRequest;
import za.co.torbeto.phoenix.common.global.authchain.dto.TransactionInitiator;
import za.co.torbeto.phoenix.common.global.authorise.dto.AcceptedPendingIdAndMaxAmount;
import za.co.torbeto.phoenix.common.global.authorise.dto.AuthoriseTransactionRequest;
import za.co.torbeto.phoenix.common.global.authorise.dto.AuthoriseTransactionResponse;
import za.co.torbeto.phoenix.common.global.authorise.dto.Authoriser;
import za.co.torbeto.phoenix.common.global.authorise.dto.RejectedPendingIdAndReason;
import za.co.torbeto.phoenix.common.global.account.dto.SupportStaff;
import za.co.torbeto.phoenix.common.global.business.dto.AccountStaffAndStatus;
import za.co.torbeto.phoenix.common.global.business.dto.AddBusinessAuthoriser;
import za.co.torbeto.phoenix.common.global.business.dto.AddBusinessRequest;
import za.co.torbeto.phoenix.common.global.business.dto.AuthoriserQueryResponse;
import za.co.torbeto.phoenix.common.global.business.dto.AuthoriserUpdateRequest;
import za.co.torbeto.phoenix.common.global.business.dto.AuthoriserUpdateResponse;
import za.co.torbeto.phoenix.common.global.business.dto.OwnerQueryResponse;
import za.co.torbeto.phoenix.common.global.business.dto.OwnerRole;
import za.co.torbeto.phoenix.common.global.business.dto.OwnerRoleAndStatus;
import za.co.torbeto.phoenix.common.global.business.dto.OwnerUpdateRequest;
import za.co.torbeto.phoenix.common.global.business.dto.OwnerUpdateResponse;
import za.co.torbeto.phoenix.common.global.business.dto.SupportStaffQueryResponse;
import za.co.torbeto.phoenix.common.global.business.dto.SupportStaffUpdateRequest;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;
import za.co.torbeto.phoenix.common.global.customer.enums.OwnerRoleType;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.pending.enums.PendingIncomingType;
import za.co.torbeto.phoenix.common.global.recipients.Bank;
import za.co.torbeto.phoenix.common.global.recipients.RecipientAuditDetails;
import za.co.torbeto.phoenix.common.global.task.dto.QueryTranAuthResponse;
import za.co.torbeto.phoenix.common.global.task.dto.TranAuth;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class OwnerHandlers {

    /** The staff roles a support staff member can be given. */
    static final List<String> STAFF_ROLES = List.of("Bookkeeper", "Finance", "Human Resources", "Other");

    private static final Map<Long, List<OwnerRoleAndStatus>> owners = new HashMap<>();
    private static final Map<Long, List<Authoriser>> authorisers = new HashMap<>();
    private static final Map<Long, List<AccountStaffAndStatus>> staff = new HashMap<>();

    /** The list icon the app shows for each kind of held transaction. */
    private static final Map<PendingIncomingType, String> ICONS = Map.of(PendingIncomingType.AUTH_PAY, "ic_pay",
            PendingIncomingType.AUTH_SEND_MONEY, "ic_sendmoney", PendingIncomingType.AUTH_QR_PAY, "ic_qrpay",
            PendingIncomingType.AUTH_DEBIT_ORDER, "ic_debit_order", PendingIncomingType.TRANSFER_MONEY, "ic_transfer",
            PendingIncomingType.AUTH_BUY, "ic_airtime");

    private OwnerHandlers() {}

    static void register(BankServer server) {
        State st = server.state;
        server.on("url_phoenix_business_request_owners", call -> {
            State.Account account = account(st, call.user(), call.body(GenericAccountRequest.class).getAccountId());
            if (account == null) return new OwnerQueryResponse(ErrorCode.INVALID_INPUT_DATA, "No such account", "");
            OwnerQueryResponse res = new OwnerQueryResponse(owners(st, account), st.businessTypes.getOrDefault(account.id, BusinessType.NOT_USED));
            res.setErrorCode(ErrorCode.SUCCESS);
            return res;
        });
        server.on("url_phoenix_business_update_owners", call -> {
            OwnerUpdateRequest req = call.body(OwnerUpdateRequest.class);
            State.Account account = account(st, call.user(), req.getAccountId());
            if (account == null || req.getOwners() == null || req.getOwners().isEmpty()) return new OwnerUpdateResponse(ErrorCode.INVALID_INPUT_DATA, "No owners given", "");
            for (OwnerRoleAndStatus o : req.getOwners()) {
                if (o.getId() == null) o.setId(BigInteger.valueOf(st.newId()));
                if (o.getStatus() == null) o.setStatus("Invited");
                if (o.getImage() == null) o.setImage(noImage());
            }
            owners.put(account.id, new ArrayList<>(req.getOwners()));
            OwnerUpdateResponse res = new OwnerUpdateResponse(req.getOwners(), st.businessTypes.getOrDefault(account.id, BusinessType.NOT_USED), true, "Owners updated");
            res.setErrorCode(ErrorCode.SUCCESS);
            return res;
        });
        server.on("url_phoenix_business_request_authorisers", call -> {
            State.Account account = account(st, call.user(), call.body(GenericAccountRequest.class).getAccountId());
            if (account == null) return new AuthoriserQueryResponse(ErrorCode.INVALID_INPUT_DATA);
            AuthoriserQueryResponse res = new AuthoriserQueryResponse(authorisers.getOrDefault(account.id, new ArrayList<>()),
                    !waiting(st, account).isEmpty());
            res.setErrorCode(ErrorCode.SUCCESS);
            return res;
        });
        server.on("url_phoenix_business_update_authorisers", call -> {
            AuthoriserUpdateRequest req = call.body(AuthoriserUpdateRequest.class);
            State.Account account = account(st, call.user(), req.getAccountId());
            if (account == null || req.getAuthorisers() == null) return new AuthoriserUpdateResponse(ErrorCode.INVALID_INPUT_DATA, "No authorisers given", "");
            for (Authoriser a : req.getAuthorisers()) if (a.getImage() == null) a.setImage(noImage());
            authorisers.put(account.id, new ArrayList<>(req.getAuthorisers()));
            AuthoriserUpdateResponse res = new AuthoriserUpdateResponse(req.getAuthorisers());
            res.setErrorCode(ErrorCode.SUCCESS);
            return res;
        });
        server.on("url_phoenix_business_request_supportstaff", call -> {
            State.Account account = account(st, call.user(), call.body(GenericAccountRequest.class).getAccountId());
            if (account == null) return new SupportStaffQueryResponse(ErrorCode.INVALID_INPUT_DATA, "No such account", "");
            return staffResponse(account);
        });
        server.on("url_phoenix_business_update_supportstaff", call -> {
            SupportStaffUpdateRequest req = call.body(SupportStaffUpdateRequest.class);
            State.Account account = account(st, call.user(), req.getAccountId());
            if (account == null || req.getSupportStaffList() == null) return new SupportStaffQueryResponse(ErrorCode.INVALID_INPUT_DATA, "No staff given", "");
            List<AccountStaffAndStatus> list = new ArrayList<>();
            for (AccountStaffAndStatus s : req.getSupportStaffList()) {
                if (s.getId() == null || s.getId() == 0) s.setId(st.newId());
                s.setCustomerId(account.customerId);
                list.add(known(st, s));
            }
            staff.put(account.id, list);
            return staffResponse(account);
        });
        server.on("url_authorisations_phoenix_getlist", call -> {
            State.User user = call.user();
            State.Account account = serves(st, user, call.body(GenericAccountRequest.class).getAccountId());
            if (account == null) return new QueryTranAuthResponse(ErrorCode.INVALID_INPUT_DATA, "No such account");
            // the holder's mandated official may act on each, an authoriser on the chain on those within her limit
            List<TranAuth> list = waiting(st, account);
            for (TranAuth t : list) t.setCanAuthorise(mayAct(st, account, user, t));
            QueryTranAuthResponse res = new QueryTranAuthResponse(list);
            res.setErrorCode(ErrorCode.SUCCESS);
            // the app reads the list by its bean name (getTransactions), not by the field's name
            JsonObject reply = Json.GSON.toJsonTree(res).getAsJsonObject();
            reply.add("transactions", reply.remove("tranAuths"));
            return reply;
        });
        server.on("url_authorisations_details", call -> {
            State.User user = call.user();
            AuthDetailsRequest req = call.body(AuthDetailsRequest.class);
            State.Held held = st.held.get(req.getPendingId());
            if (held == null || serves(st, user, held.accountId) == null) return new AuthDetail(ErrorCode.NO_TASK, st.traceId());
            TranAuth t = held.transaction;
            // a held payment's recipient, with the name of its bank, as the details screen shows it
            RecipientAuditDetails about = held.recipient == null ? null : new RecipientAuditDetails(held.recipient, t.getUserName(), t.getCreateDate(),
                    null, null, PaymentHandlers.BANKS.stream().filter(b -> b.getId() == held.recipient.getBankId()).map(Bank::getName).findFirst().orElse(""), null);
            AuthDetail res = new AuthDetail(new ArrayList<>(held.attachments), null, about, null, new ArrayList<>(), new ArrayList<>(),
                    new ArrayList<>(), new TransactionInitiator(t.getUserName(), t.getCreateDate(), false, "Initiator"), held.type, t.getAmount(), t.getReference());
            res.setErrorCode(ErrorCode.SUCCESS);
            return res;
        });
        server.on("url_authorisations_phoenix_submit", call -> {
            AuthoriseTransactionRequest req = call.body(AuthoriseTransactionRequest.class);
            State.User user = call.user();
            State.Account account = serves(st, user, req.getAccountId());
            if (account == null) return new AuthoriseTransactionResponse(ErrorCode.INVALID_INPUT_DATA, "No such account");
            int done = 0;
            if (req.getAccepted() != null) {
                for (AcceptedPendingIdAndMaxAmount a : req.getAccepted()) {
                    State.Held held = held(st, account, a.getPendingId());
                    // one above the authoriser's limit is not hers to release
                    if (held == null || !mayAct(st, account, user, held.transaction)) continue;
                    // one approval releases it: the paying handler books it as it would have
                    st.held.remove(a.getPendingId()).execute.run();
                    done++;
                }
            }
            if (req.getRejected() != null) {
                for (RejectedPendingIdAndReason r : req.getRejected()) {
                    State.Held held = held(st, account, r.getPendingId());
                    if (held == null || !mayAct(st, account, user, held.transaction)) continue;
                    st.held.remove(r.getPendingId());
                    done++;
                }
            }
            AuthoriseTransactionResponse res = new AuthoriseTransactionResponse(new ArrayList<>());
            res.setErrorCode(done > 0 ? ErrorCode.SUCCESS : ErrorCode.INVALID_INPUT_DATA);
            return res;
        });
    }

    /**
     * A transaction from an account with authorisers waits for them: the paying handler calls this before booking,
     * and execute books it once one of them approves (a rejection drops it). Null when the account has no
     * authorisers and the transaction goes ahead at once.
     */
    static TranAuth hold(State st, State.Account from, State.User by, PendingIncomingType type, BigDecimal amount, String toName,
                         String reference, Runnable execute) {
        List<Authoriser> chain = authorisers.getOrDefault(from.id, new ArrayList<>());
        if (chain.isEmpty()) return null;
        TranAuth t = new TranAuth();
        t.setPendingId(st.newId());
        t.setToName(toName);
        t.setAmount(amount);
        t.setReference(reference);
        t.setCreateDate(new Date());
        t.setUserName(by.name);
        t.setIcon(ICONS.getOrDefault(type, "ic_pay"));
        StringBuilder names = new StringBuilder();
        for (Authoriser a : chain) names.append(names.length() == 0 ? "" : ", ").append(a.getPreferredName());
        t.setAuthorisers(names.toString());
        State.Held held = new State.Held();
        held.accountId = from.id;
        held.transaction = t;
        held.type = type;
        held.execute = execute;
        st.held.put(t.getPendingId(), held);
        return t;
    }

    /**
     * What the Add-business pages named with a new business, kept for its account as the Owners & staff screen's
     * updates keep theirs: its owners (the holder among them, active), its authorisers and its support staff.
     */
    static void keep(State st, State.Account account, State.User holder, AddBusinessRequest business) {
        List<OwnerRoleAndStatus> named = new ArrayList<>();
        for (OwnerRole o : business.getOwnerRoles() == null ? new ArrayList<OwnerRole>() : business.getOwnerRoles()) {
            StringBuilder roles = new StringBuilder();
            for (OwnerRoleType type : o.getOwnerRoleTypes() == null ? new ArrayList<OwnerRoleType>() : o.getOwnerRoleTypes())
                if (type != null) roles.append(roles.length() == 0 ? "" : ",").append(type.getText());
            State.User u = FriendHandlers.byPhone(st, o.getOwnerPhoneCountryCode(), o.getOwnerPhoneNumber());
            // a customer of the bank (the holder among them) with what the bank holds on her where the pages sent none
            State.Customer c = u == null ? null : st.customers.get(u.customerId);
            named.add(new OwnerRoleAndStatus(BigInteger.valueOf(st.newId()), BigInteger.valueOf(account.customerId), o.isMandatedOfficial(),
                    u == null ? null : BigInteger.valueOf(u.id), o.getPreferredName(), u == holder ? "Active" : "Invited", roles.toString(),
                    o.getOwnerPhoneNumber(), o.getOwnerPhoneCountryCode(), 0, u == null ? 0 : u.customerId,
                    c == null || o.getIdOrRegistrationNumber() != null ? o.getIdOrRegistrationNumber() : c.idNumber,
                    c == null || o.getNationality() != null ? o.getNationality() : c.nationality, o.isFuditiary(), o.getFuditiaryType(), o.getDateOfBirth(), o.isValidIDNumber(), null, o.isForeigner(),
                    o.getName(), o.getSurname(), noImage()));
        }
        // none named: the holder alone, as for any account
        if (!named.isEmpty()) owners.put(account.id, named);
        List<Authoriser> chain = new ArrayList<>();
        for (AddBusinessAuthoriser a : business.getAddBusinessAuthorisers() == null ? new ArrayList<AddBusinessAuthoriser>() : business.getAddBusinessAuthorisers()) {
            Authoriser kept = new Authoriser(BigInteger.valueOf(st.newId()), a.getAuthoriserName(), a.getAuthoriserName(), "",
                    a.getAuthoriserPhoneNumber(), a.getAuthoriserCountryCode(), "Invited", a.getAuthorizeAmount(), a.getParameter());
            kept.setImage(noImage());
            chain.add(kept);
        }
        authorisers.put(account.id, chain);
        List<AccountStaffAndStatus> support = new ArrayList<>();
        for (SupportStaff s : business.getSupportStaffList() == null ? new ArrayList<SupportStaff>() : business.getSupportStaffList()) {
            AccountStaffAndStatus kept = new AccountStaffAndStatus();
            kept.setId(st.newId());
            kept.setName(s.getName());
            kept.setPhoneCountryCode(s.getPhoneCountryCode());
            kept.setPhoneNumber(s.getPhoneNumber());
            kept.setStaffType(s.getStaffType());
            kept.setCustomerId(account.customerId);
            support.add(known(st, kept));
        }
        staff.put(account.id, support);
    }

    /** The authoriser on the account's chain who is the user (by her cell number), or null. */
    static Authoriser authoriser(State st, State.Account account, State.User user) {
        for (Authoriser a : authorisers.getOrDefault(account.id, new ArrayList<>()))
            if (FriendHandlers.byPhone(st, a.getPhoneCountryCode(), a.getPhoneNumber()) == user) return a;
        return null;
    }

    /** Whether the user (by her cell number) is one of the account's support staff, its relationship bankers. */
    static boolean banker(State st, State.Account account, State.User user) {
        return staff.getOrDefault(account.id, new ArrayList<>()).stream().anyMatch(s -> FriendHandlers.byPhone(st, s.getPhoneCountryCode(), s.getPhoneNumber()) == user);
    }

    /** Whether the account has authorisers its transactions wait for. */
    static boolean chained(State.Account account) {
        return !authorisers.getOrDefault(account.id, new ArrayList<>()).isEmpty();
    }

    /** Other customers' accounts that name the user as an authoriser or a relationship banker. */
    static List<State.Account> naming(State st, State.User user) {
        List<State.Account> list = new ArrayList<>();
        for (State.Account a : st.accounts.values())
            if (a.customerId != user.customerId && (authoriser(st, a, user) != null || banker(st, a, user))) list.add(a);
        return list;
    }

    /** The holder may act on any held transaction, an authoriser on one within her limit, no one else. */
    private static boolean mayAct(State st, State.Account account, State.User user, TranAuth t) {
        if (account.customerId == user.customerId) return true;
        Authoriser a = authoriser(st, account, user);
        return a != null && a.getAuthAmount() != null && t.getAmount().compareTo(a.getAuthAmount()) <= 0;
    }

    /** The account's held transactions, oldest first. */
    private static List<TranAuth> waiting(State st, State.Account account) {
        List<TranAuth> list = new ArrayList<>();
        for (State.Held h : st.held.values()) if (h.accountId == account.id) list.add(h.transaction);
        return list;
    }

    private static State.Held held(State st, State.Account account, Long pendingId) {
        State.Held held = pendingId == null ? null : st.held.get(pendingId);
        return held != null && held.accountId == account.id ? held : null;
    }

    private static SupportStaffQueryResponse staffResponse(State.Account account) {
        SupportStaffQueryResponse res = new SupportStaffQueryResponse();
        res.setSupportStaffList(staff.getOrDefault(account.id, new ArrayList<>()));
        res.setAvailableStaffRoleTypes(new ArrayList<>(STAFF_ROLES));
        res.setErrorCode(ErrorCode.SUCCESS);
        return res;
    }

    /** The caller's own account with that id, or one that names her as an authoriser or a relationship banker; else null. */
    private static State.Account serves(State st, State.User user, Long accountId) {
        State.Account account = accountId == null ? null : st.accounts.get(accountId);
        return account != null && (account.customerId == user.customerId || naming(st, user).contains(account)) ? account : null;
    }

    /** The caller's own account with that id, or null. */
    private static State.Account account(State st, State.User user, Long accountId) {
        State.Account account = accountId == null ? null : st.accounts.get(accountId);
        return account != null && account.customerId == user.customerId ? account : null;
    }

    /** Until changed, an account's one owner is the customer holding it, as a mandated official. */
    private static List<OwnerRoleAndStatus> owners(State st, State.Account account) {
        return owners.computeIfAbsent(account.id, id -> {
            State.Customer c = st.customers.get(account.customerId);
            State.User u = st.users.values().stream().filter(x -> x.customerId == c.id).findFirst().orElse(null);
            List<OwnerRoleAndStatus> list = new ArrayList<>();
            list.add(new OwnerRoleAndStatus(BigInteger.valueOf(st.newId()), BigInteger.valueOf(c.id), true,
                    u == null ? null : BigInteger.valueOf(u.id), c.preferredName, "Active", OwnerRoleType.A_MANDATED_OFFICIAL.getText(),
                    u == null ? "" : u.phone, u == null ? "27" : u.idd, 0, c.id, c.idNumber, c.nationality, false, "",
                    null, true, "", false, c.firstNames, c.surname, noImage()));
            return list;
        });
    }

    /**
     * A staff member as the bank knows her by her cell number, where the request sent no status or picture: a customer
     * active with her picture (as the app's look-up of her number finds her), anyone else invited with the picture id
     * the app gives a non-customer ("defaultPerson", which it refuses as an authoriser).
     */
    private static AccountStaffAndStatus known(State st, AccountStaffAndStatus s) {
        State.User u = FriendHandlers.byPhone(st, s.getPhoneCountryCode(), s.getPhoneNumber());
        if (s.getStatus() == null) s.setStatus(u == null ? "Invited" : "Active");
        if (s.getImage() == null)
            s.setImage(new Image(u == null ? "defaultPerson" : u.imageId == null ? "" : u.imageId, new byte[0], u != null && u.imageId != null));
        return s;
    }

    private static Image noImage() {
        Image image = new Image();
        image.setImageId("");
        image.setImageBytes(new byte[0]);
        return image;
    }
}
