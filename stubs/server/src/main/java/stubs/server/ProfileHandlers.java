// Stands in for the bank's server: the customer profile (accounts, balances, tiles) and help texts.
package stubs.server;

import za.co.torbeto.phoenix.common.external.pojo.applicationhelp.ApplicationHelpRequest;
import za.co.torbeto.phoenix.common.external.pojo.applicationhelp.ApplicationHelpResponse;
import za.co.torbeto.phoenix.common.external.pojo.tran_history.TranHistoryRequest;
import za.co.torbeto.phoenix.common.external.pojo.tran_history.TranHistoryResponse;
import za.co.torbeto.phoenix.common.external.pojo.tran_history.TransactionHistory;
import za.co.torbeto.phoenix.common.external.pojo.tran_history.trandetail.PersonDetails;
import za.co.torbeto.phoenix.common.external.pojo.tran_history.trandetail.TransactionDetailsRequest;
import za.co.torbeto.phoenix.common.external.pojo.tran_history.trandetail.TransactionDetailsResponse;
import za.co.torbeto.phoenix.common.external.pojo.tran_history.trandetail.TransactionSpecificDetails;
import za.co.torbeto.phoenix.common.global.authorise.dto.Authoriser;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.card.dto.Card;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.AlternateView;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfileResponse;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.MenuOption;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.MiniTransaction;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.transaction.enums.TransactionType;
import za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

final class ProfileHandlers {

    /** Tile menus per account type: {menu text, field name the tile adapter switches on}. */
    static final String[][] CHEQUE_MENU = {
            {"Pay", "t_pay"}, {"Transfer", "t_transfer"}, {"Buy", "t_buy"}, {"Send money", "t_sendmoney"},
            {"Friends", "t_friends"}, {"Card", "t_card"}, {"Statements", "t_statement"}, {"Dashboard", "t_dashboard"}, {"Settings", "t_settings"},
            {"Authorise", "t_authorise"}, {"Documents", "t_documents"}};
    static final String[][] SAVINGS_MENU = {
            {"Transfer", "t_transfer"}, {"Statements", "t_statement"}, {"Settings", "t_settings"}};
    /** Another customer's business account that names the user as an authoriser or relationship banker: its held payments (AccountAuthorisationsActivity). */
    static final String[][] NAMED_MENU = {{"Authorise", "t_authorise"}};
    /** Money leaves a notice account by notice: the tile menu's t_withdraw opens GiveNoticeActivity. */
    static final String[][] NOTICE_MENU = {
            {"Give notice", "t_withdraw"}, {"Close account", "t_close"}, {"Statements", "t_statement"}, {"Settings", "t_settings"}};
    /** Mini statement length on a tile. */
    static final int TILE_TRANSACTIONS = 5;
    /** How the history shows a transaction's date (the app's date_transaction_format). */
    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

    private ProfileHandlers() {}

    static void register(BankServer server) {
        State st = server.state;
        addHelp(server, "Recovery contact",
                "If you lose your phone, we send a one-time PIN to this number or e-mail address so that you can move your profile to a new phone. Use a number other than your own.",
                "registrations_contenthelp_recoveryotp");
        addHelp(server, "Owners",
                "List everyone who owns a share of the business, with their share. Owners can see the business accounts.",
                "addbusiness_contenthelp_owners", "authchain_contenthelp_owners");
        addHelp(server, "Authorisers",
                "Authorisers approve payments and transfers from the account. Set how many must approve and up to what amount.",
                "addbusiness_contenthelp_authorisers", "authchain_contenthelp_authorisers");
        addHelp(server, "Relationship bankers",
                "Relationship bankers are people you trust to prepare payments and see the account, such as a bookkeeper. They cannot approve.",
                "addbusiness_contenthelp_relationshipbankers", "authchain_contenthelp_relationshipbankers");

        // UpdateAccountsService treats any status but 200 as an expired logon.
        server.on("url_phoenix_customer_profile", call -> {
            State.User user;
            try {
                user = call.user();
            } catch (Call.Unauthorised e) {
                return Call.Reply.json(401, e.body());
            }
            return profile(st, user);
        });
        // An account's transactions, newest first, a page at a time after the last one shown.
        server.on("url_transaction_history", call -> {
            State.User user;
            try {
                user = call.user();
            } catch (Call.Unauthorised e) {
                return e.body();
            }
            TranHistoryRequest req = call.body(TranHistoryRequest.class);
            State.Account account = st.accounts.get(req.getAccountId());
            if (account == null || account.customerId != user.customerId) return new TranHistoryResponse(ErrorCode.INVALID_ACCOUNT);
            List<State.Transaction> all = st.history(account.id);
            int from = 0;
            while (req.getLastTransactionId() > 0 && from < all.size() && all.get(from).id != req.getLastTransactionId()) from++;
            if (req.getLastTransactionId() > 0) from++;
            int to = req.getPageSize() > 0 ? Math.min(all.size(), from + req.getPageSize()) : all.size();
            List<TransactionHistory> page = new ArrayList<>();
            for (State.Transaction t : from < to ? all.subList(from, to) : Collections.<State.Transaction>emptyList()) page.add(history(t));
            // a business's account is the business's own (its name the registered name)
            State.Customer customer = st.customers.get(account.ownerId());
            TranHistoryResponse res = new TranHistoryResponse(ErrorCode.SUCCESS);
            res.setTraceId(st.traceId());
            res.setAccountName(account.name);
            res.setLegalEntityName(account.business > 0 ? customer.preferredName : customer.firstNames + " " + customer.surname);
            res.setTransactions(page.toArray(new TransactionHistory[0]));
            return res;
        });
        server.on("url_transaction_details", call -> {
            State.User user;
            try {
                user = call.user();
            } catch (Call.Unauthorised e) {
                return e.body();
            }
            TransactionDetailsRequest req = call.body(TransactionDetailsRequest.class);
            State.Transaction t = st.transactions.stream().filter(x -> x.id == req.getAccountHistoryId()).findFirst().orElse(null);
            State.Account account = t == null ? null : st.accounts.get(t.accountId);
            if (account == null || account.customerId != user.customerId) return new TransactionDetailsResponse(ErrorCode.TRANSACTION_ACCOUNT_MISMATCH);
            State.Customer customer = st.customers.get(account.customerId);
            PersonDetails who = new PersonDetails();
            who.setPreferredName(customer.preferredName);
            who.setNumber(String.valueOf(account.id));
            TransactionSpecificDetails specifics = new TransactionSpecificDetails();
            specifics.setReference(t.description);
            specifics.setStatus("Settled");
            specifics.setBankReferenceNumber(String.valueOf(t.id));
            TransactionDetailsResponse res = new TransactionDetailsResponse(ErrorCode.SUCCESS);
            res.setTraceId(st.traceId());
            res.setTransactionDate(t.date);
            res.setValueDate(t.date);
            res.setWho(who);
            res.setSpecifics(specifics);
            res.setAttachedFiles(new ArrayList<>());
            return res;
        });
        // Asked during registration too, before there is any token.
        server.on("url_app_help_getcontent", call -> {
            ApplicationHelpRequest req = call.body(ApplicationHelpRequest.class);
            String[] help = req.getHelpContentId() == null ? null : st.help.get(req.getHelpContentId());
            if (help == null) return new ApplicationHelpResponse(ErrorCode.FILE_NOT_FOUND, st.traceId());
            ApplicationHelpResponse res = new ApplicationHelpResponse(ErrorCode.SUCCESS, st.traceId());
            res.setBoldHeader(help[0]);
            res.setHelpContent(help[1]);
            return res;
        });
    }

    /**
     * A cheque account's card on its tile: the card's details with its lock, activation and
     * withdrawal switches, and the card menu that fits them (a cancelled card can only be ordered
     * again).
     */
    private static void card(State st, State.Account account, ProfileAccount pa) {
        TransferHandlers.Card state = TransferHandlers.cards.computeIfAbsent(account.id, id -> new TransferHandlers.Card());
        Card card = AccountHandlers.cardOf(st, account);
        card.setCardLocked(state.locked);
        card.setCashStatus(state.withdrawals);
        card.setCashOpen(state.cashOpen);
        card.setCardStatusLine1(state.cancelled ? "Cancelled" : state.locked ? "Locked" : state.active ? "Active" : "Not activated");
        card.setCardStatusLine2(state.withdrawals.getText());
        if (card.getImage() == null) card.setImage(new Image("", new byte[0], false));
        List<MenuOption> menu = new ArrayList<>();
        if (state.cancelled) {
            menu.add(new MenuOption("Order card", "c_order"));
        } else {
            menu.add(new MenuOption("Card settings", "c_settings"));
            menu.add(state.locked ? new MenuOption("Unlock card", "c_unlock") : new MenuOption("Lock card", "c_lock"));
            if (!state.active) menu.add(new MenuOption("Activate card", "c_activate"));
            menu.add(new MenuOption("Card details", "c_details"));
            menu.add(new MenuOption("Replace card", "c_replace"));
            menu.add(new MenuOption("Cancel card", "c_cancel"));
        }
        card.setMenuOptions(menu);
        pa.setCard(card);
        pa.setHasCard(!state.cancelled);
        pa.setCardSwitch(!state.cancelled);
        pa.setAtmOn(card.isCashOpen());
        pa.getAlternateView().setMessage(card.isCashOpen() ? "ATM is on" : "ATM is off");
    }

    /** One line of an account's history: money in is a deposit, money out a payment. */
    private static TransactionHistory history(State.Transaction t) {
        String date = new SimpleDateFormat(DATE_FORMAT, Locale.US).format(t.date);
        return TransactionHistory.builder()
                .id(BigInteger.valueOf(t.id))
                .accountId(t.accountId)
                .description(t.description)
                .amount(t.amount)
                .fee(BigDecimal.ZERO.setScale(2))
                .lineOne(t.description)
                .lineTwo(date)
                .lineThree("Balance " + t.balance)
                .dateAndAdditional(date + " " + t.description)
                .feeAndAuth("Fee 0.00")
                .type((t.amount.signum() >= 0 ? TransactionType.DEPOSITS : TransactionType.PAYMENT_OUT).name())
                .createdDate(t.date)
                .numberOfAttachments(0)
                .build();
    }

    /** Help is asked for by content id, the value of the string the app names. */
    private static void addHelp(BankServer server, String header, String text, String... stringNames) {
        for (String name : stringNames) {
            if (server.string(name) != null) server.state.help.put(server.string(name), new String[]{header, "<p>" + text + "</p>"});
        }
    }

    static CustomerProfileResponse profile(State st, State.User user) {
        State.Customer customer = st.customers.get(user.customerId);
        List<ProfileAccount> tiles = new ArrayList<>();
        int sequence = 0;
        boolean primaryTaken = false;
        // the customer's own accounts, then other customers' business accounts that name the user on their chain or staff
        List<State.Account> accounts = st.accountsOf(customer.id);
        accounts.addAll(OwnerHandlers.naming(st, user));
        for (State.Account account : accounts) {
            boolean own = account.customerId == customer.id;
            State.Customer holder = st.customers.get(account.customerId);
            State.User holderUser = own ? user : st.users.values().stream().filter(u -> u.customerId == holder.id).findFirst().orElse(user);
            Authoriser role = OwnerHandlers.authoriser(st, account, user);
            ProfileAccount pa = new ProfileAccount(account.id);
            pa.setAccountid(account.id);
            pa.setAccounttype(account.type.ordinal());
            pa.setName(account.name);
            pa.setBalance(account.balance);
            pa.setAvailablebalance(account.balance);
            pa.setDisplayBalance(account.balance);
            pa.setSavingsgoalamount(AccountHandlers.settings(st, account).getGoalAmount());
            // an authoriser's limit on the account's chain
            pa.setAuthAmount(role == null ? BigDecimal.ZERO : role.getAuthAmount());
            pa.setNextLevel(BigDecimal.ZERO);
            // a business's account is the business's own, a customer of its own (its name the registered name)
            State.Customer entity = st.customers.get(account.ownerId());
            pa.setCustomerid(entity.id);
            pa.setCustomertype(entity.type);
            pa.setCustomerName(entity.preferredName);
            pa.setCustomerFullName(account.business > 0 ? entity.preferredName : entity.firstNames + " " + entity.surname);
            // the account's picture: the holder's photo, once on file (screens show it in their title bars)
            pa.setImage(new Image(holderUser.imageId == null ? "" : holderUser.imageId, new byte[0], holderUser.imageId != null));
            pa.setBusinessType(st.businessTypes.getOrDefault(account.id, BusinessType.NOT_USED));
            pa.setKycStatus(holder.kycStatus);
            pa.setCreatedDate(account.created);
            boolean primary = own && !primaryTaken && account.type == AccountType.CHECK;
            primaryTaken |= primary;
            pa.setPrimaryAccount(primary);
            pa.setOwner(own);
            pa.setMandatedOfficial(own);
            pa.setAuthoriser(role != null);
            pa.setRelationshipBanker(OwnerHandlers.banker(st, account, user));
            pa.setAuthChain(OwnerHandlers.chained(account));
            pa.setMayReceiveNotifications(true);
            pa.setViewInCanvas(true);
            pa.setViewPayMenuItem(own && account.type == AccountType.CHECK);
            pa.setViewBuyMenuItem(own && account.type == AccountType.CHECK);
            // a cheque account's tile brings out the money fabs (pay, QR, buy, send) when dragged
            pa.setShowFabs(own && account.type == AccountType.CHECK);
            pa.setXeroStatus(st.xeroLinked.contains(account.id));
            // the place the app last set, else the next one after the accounts before it
            sequence = own && account.sequence > 0 ? account.sequence : sequence + 1;
            pa.setSequenceNumber(sequence);
            long tasks = st.openTasks(user.id);
            pa.setTaskCountUser((int) tasks);
            // the tile's badge counts the transactions waiting for the account's authorisers and opens them
            pa.setTaskCount((int) st.held.values().stream().filter(h -> h.accountId == account.id).count());
            pa.setIcon(account.type == AccountType.CHECK ? "ic_current" : account.type == AccountType.FIXED_DEPOSIT ? "ic_fixedterm" : "ic_savings");
            pa.setMnuColour(tasks > 0 ? "ic_menu_red" : "ic_menu_black");
            pa.setStatusIcon("");
            pa.setStatusText("");
            pa.setParameters("");
            pa.setAlternateView(new AlternateView("", new Image("", new byte[0], false), holder.preferredName, holderUser.fullPhone, null));
            if (own && account.type == AccountType.CHECK) card(st, account, pa);
            List<MenuOption> menu = new ArrayList<>();
            for (String[] m : !own ? NAMED_MENU : account.type == AccountType.CHECK ? CHEQUE_MENU : AccountType.isNotice(account.type) ? NOTICE_MENU : SAVINGS_MENU)
                menu.add(new MenuOption(m[0], m[1]));
            // a business's account: its owners, authorisers and support staff (OwnersMandatesStaffActivity),
            // and its owners and mandates (OwnersMandatesActivity)
            if (own && st.businessTypes.containsKey(account.id)) {
                menu.add(new MenuOption("Owners & staff", "t_authchain"));
                menu.add(new MenuOption("Owners & mandates", "t_ownersmandates"));
                // its business profile (WhoIsThisActivity), its Xero bank feed (XeroLinkActivity reads the text as the
                // step to take) and its card machine (the app opens iKhokha's page)
                menu.add(new MenuOption("Business profile", "t_whoisthis"));
                menu.add(new MenuOption(st.xeroLinked.contains(account.id) ? "Xero delink" : "Xero link", "t_xerolink"));
                menu.add(new MenuOption("iKhokha", "t_ikhokha"));
            }
            pa.setMnuOptions(menu);
            // A notice account lists its notices first (noticeCount of them), then its transactions.
            List<MiniTransaction> recent = TransferHandlers.notices(account.id);
            pa.setNoticeCount(recent.size());
            for (State.Transaction t : st.history(account.id)) {
                if (recent.size() == TILE_TRANSACTIONS) break;
                MiniTransaction mt = new MiniTransaction(t.date, t.description, t.amount);
                mt.setPlus(t.amount.signum() >= 0);
                recent.add(mt);
            }
            pa.setTransactions(recent);
            tiles.add(pa);
        }
        FriendHandlers.friendTiles(st, user, tiles);
        CustomerProfile profile = new CustomerProfile(tiles);
        for (ProfileAccount pa : tiles) pa.setDropContainers(profile.getDropContainersForAccount(pa));
        profile.setTasks(st.openTasks(user.id));
        profile.setKycStatus(customer.kycStatus);
        profile.setRisk(customer.risk);
        profile.setMenuOptions(new ArrayList<>());
        profile.setViewTransactionList(user.viewTransactionList);
        profile.setDailyEmailSummaryEnabled(user.dailyEmailSummary);
        profile.setBuyEnabled(true);
        CustomerProfileResponse res = new CustomerProfileResponse(ErrorCode.SUCCESS);
        res.setTraceId(st.traceId());
        res.setCustomerProfile(profile);
        return res;
    }
}
