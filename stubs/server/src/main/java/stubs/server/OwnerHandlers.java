// Stands in for the bank's server: an account's owners, authorisers and support staff, and the
// transactions waiting for its authorisers.
package stubs.server;

import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;
import za.co.torbeto.phoenix.common.global.authorise.dto.AcceptedPendingIdAndMaxAmount;
import za.co.torbeto.phoenix.common.global.authorise.dto.AuthoriseTransactionRequest;
import za.co.torbeto.phoenix.common.global.authorise.dto.AuthoriseTransactionResponse;
import za.co.torbeto.phoenix.common.global.authorise.dto.Authoriser;
import za.co.torbeto.phoenix.common.global.authorise.dto.RejectedPendingIdAndReason;
import za.co.torbeto.phoenix.common.global.business.dto.AccountStaffAndStatus;
import za.co.torbeto.phoenix.common.global.business.dto.AuthoriserQueryResponse;
import za.co.torbeto.phoenix.common.global.business.dto.AuthoriserUpdateRequest;
import za.co.torbeto.phoenix.common.global.business.dto.AuthoriserUpdateResponse;
import za.co.torbeto.phoenix.common.global.business.dto.OwnerQueryResponse;
import za.co.torbeto.phoenix.common.global.business.dto.OwnerRoleAndStatus;
import za.co.torbeto.phoenix.common.global.business.dto.OwnerUpdateRequest;
import za.co.torbeto.phoenix.common.global.business.dto.OwnerUpdateResponse;
import za.co.torbeto.phoenix.common.global.business.dto.SupportStaffQueryResponse;
import za.co.torbeto.phoenix.common.global.business.dto.SupportStaffUpdateRequest;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.task.dto.QueryTranAuthResponse;
import za.co.torbeto.phoenix.common.global.task.dto.TranAuth;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class OwnerHandlers {

    /** The staff roles a support staff member can be given. */
    static final List<String> STAFF_ROLES = List.of("Bookkeeper", "Finance", "Human Resources", "Other");

    private static final Map<Long, List<OwnerRoleAndStatus>> owners = new HashMap<>();
    private static final Map<Long, List<Authoriser>> authorisers = new HashMap<>();
    private static final Map<Long, List<AccountStaffAndStatus>> staff = new HashMap<>();
    /** Transactions on an account that wait for its authorisers, by account. */
    static final Map<Long, List<TranAuth>> pending = new HashMap<>();

    private OwnerHandlers() {}

    static void register(BankServer server) {
        State st = server.state;
        server.on("url_phoenix_business_request_owners", call -> {
            State.Account account = account(st, call.user(), call.body(GenericAccountRequest.class).getAccountId());
            if (account == null) return new OwnerQueryResponse(ErrorCode.INVALID_INPUT_DATA, "No such account", "");
            OwnerQueryResponse res = new OwnerQueryResponse(owners(st, account), BusinessType.NOT_USED);
            res.setErrorCode(ErrorCode.SUCCESS);
            return res;
        });
        server.on("url_phoenix_business_update_owners", call -> {
            OwnerUpdateRequest req = call.body(OwnerUpdateRequest.class);
            State.Account account = account(st, call.user(), req.getAccountId());
            if (account == null || req.getOwners() == null || req.getOwners().isEmpty()) return new OwnerUpdateResponse(ErrorCode.INVALID_INPUT_DATA, "No owners given", "");
            owners.put(account.id, new ArrayList<>(req.getOwners()));
            OwnerUpdateResponse res = new OwnerUpdateResponse(req.getOwners(), BusinessType.NOT_USED, true, "Owners updated");
            res.setErrorCode(ErrorCode.SUCCESS);
            return res;
        });
        server.on("url_phoenix_business_request_authorisers", call -> {
            State.Account account = account(st, call.user(), call.body(GenericAccountRequest.class).getAccountId());
            if (account == null) return new AuthoriserQueryResponse(ErrorCode.INVALID_INPUT_DATA);
            AuthoriserQueryResponse res = new AuthoriserQueryResponse(authorisers.getOrDefault(account.id, new ArrayList<>()),
                    !pending.getOrDefault(account.id, new ArrayList<>()).isEmpty());
            res.setErrorCode(ErrorCode.SUCCESS);
            return res;
        });
        server.on("url_phoenix_business_update_authorisers", call -> {
            AuthoriserUpdateRequest req = call.body(AuthoriserUpdateRequest.class);
            State.Account account = account(st, call.user(), req.getAccountId());
            if (account == null || req.getAuthorisers() == null) return new AuthoriserUpdateResponse(ErrorCode.INVALID_INPUT_DATA, "No authorisers given", "");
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
                if (s.getStatus() == null) s.setStatus("Active");
                if (s.getImage() == null) s.setImage(noImage());
                s.setCustomerId(account.customerId);
                list.add(s);
            }
            staff.put(account.id, list);
            return staffResponse(account);
        });
        server.on("url_authorisations_phoenix_getlist", call -> {
            State.Account account = account(st, call.user(), call.body(GenericAccountRequest.class).getAccountId());
            if (account == null) return new QueryTranAuthResponse(ErrorCode.INVALID_INPUT_DATA, "No such account");
            QueryTranAuthResponse res = new QueryTranAuthResponse(new ArrayList<>(pending.getOrDefault(account.id, new ArrayList<>())));
            res.setErrorCode(ErrorCode.SUCCESS);
            return res;
        });
        server.on("url_authorisations_phoenix_submit", call -> {
            AuthoriseTransactionRequest req = call.body(AuthoriseTransactionRequest.class);
            State.Account account = account(st, call.user(), req.getAccountId());
            if (account == null) return new AuthoriseTransactionResponse(ErrorCode.INVALID_INPUT_DATA, "No such account");
            List<TranAuth> waiting = pending.getOrDefault(account.id, new ArrayList<>());
            int done = 0;
            if (req.getAccepted() != null) {
                for (AcceptedPendingIdAndMaxAmount a : req.getAccepted()) {
                    TranAuth t = find(waiting, a.getPendingId());
                    if (t == null) continue;
                    st.post(account, t.getAmount().negate(), "Authorised: " + t.getToName() + " " + t.getReference());
                    waiting.remove(t);
                    done++;
                }
            }
            if (req.getRejected() != null) {
                for (RejectedPendingIdAndReason r : req.getRejected()) {
                    if (waiting.remove(find(waiting, r.getPendingId()))) done++;
                }
            }
            AuthoriseTransactionResponse res = new AuthoriseTransactionResponse(new ArrayList<>());
            res.setErrorCode(done > 0 ? ErrorCode.SUCCESS : ErrorCode.INVALID_INPUT_DATA);
            return res;
        });
    }

    private static TranAuth find(List<TranAuth> list, long pendingId) {
        return list.stream().filter(t -> t.getPendingId() != null && t.getPendingId() == pendingId).findFirst().orElse(null);
    }

    private static SupportStaffQueryResponse staffResponse(State.Account account) {
        SupportStaffQueryResponse res = new SupportStaffQueryResponse();
        res.setSupportStaffList(staff.getOrDefault(account.id, new ArrayList<>()));
        res.setAvailableStaffRoleTypes(new ArrayList<>(STAFF_ROLES));
        res.setErrorCode(ErrorCode.SUCCESS);
        return res;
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
                    u == null ? null : BigInteger.valueOf(u.id), c.preferredName, "Active", "Owner",
                    u == null ? "" : u.phone, u == null ? "27" : u.idd, 0, c.id, c.idNumber, c.nationality, false, "",
                    null, true, "", false, c.firstNames, c.surname, noImage()));
            return list;
        });
    }

    private static Image noImage() {
        Image image = new Image();
        image.setImageId("");
        image.setImageBytes(new byte[0]);
        return image;
    }
}
