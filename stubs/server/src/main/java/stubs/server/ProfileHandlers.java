// Stands in for the bank's server: the customer profile (accounts, balances, tiles) and help texts.
package stubs.server;

import za.co.torbeto.phoenix.common.external.pojo.applicationhelp.ApplicationHelpRequest;
import za.co.torbeto.phoenix.common.external.pojo.applicationhelp.ApplicationHelpResponse;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfileResponse;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.MenuOption;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.MiniTransaction;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

final class ProfileHandlers {

    /** Tile menus per account type: {menu text, field name the tile adapter switches on}. */
    static final String[][] CHEQUE_MENU = {
            {"Pay", "t_pay"}, {"Transfer", "t_transfer"}, {"Buy", "t_buy"}, {"Send money", "t_sendmoney"},
            {"Friends", "t_friends"}, {"Statements", "t_statement"}, {"Dashboard", "t_dashboard"}, {"Settings", "t_settings"}};
    static final String[][] SAVINGS_MENU = {
            {"Transfer", "t_transfer"}, {"Statements", "t_statement"}, {"Settings", "t_settings"}};
    /** Mini statement length on a tile. */
    static final int TILE_TRANSACTIONS = 5;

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
        for (State.Account account : st.accountsOf(customer.id)) {
            ProfileAccount pa = new ProfileAccount(account.id);
            pa.setAccountid(account.id);
            pa.setAccounttype(account.type.ordinal());
            pa.setName(account.name);
            pa.setBalance(account.balance);
            pa.setAvailablebalance(account.balance);
            pa.setDisplayBalance(account.balance);
            pa.setSavingsgoalamount(BigDecimal.ZERO);
            pa.setAuthAmount(BigDecimal.ZERO);
            pa.setNextLevel(BigDecimal.ZERO);
            pa.setCustomerid(customer.id);
            pa.setCustomertype(customer.type);
            pa.setCustomerName(customer.preferredName);
            pa.setCustomerFullName(customer.firstNames + " " + customer.surname);
            pa.setBusinessType(BusinessType.NOT_USED);
            pa.setKycStatus(customer.kycStatus);
            pa.setCreatedDate(account.created);
            boolean primary = !primaryTaken && account.type == AccountType.CHECK;
            primaryTaken |= primary;
            pa.setPrimaryAccount(primary);
            pa.setOwner(true);
            pa.setMandatedOfficial(true);
            pa.setMayReceiveNotifications(true);
            pa.setViewInCanvas(true);
            pa.setViewPayMenuItem(account.type == AccountType.CHECK);
            pa.setViewBuyMenuItem(account.type == AccountType.CHECK);
            pa.setSequenceNumber(++sequence);
            long tasks = st.openTasks(user.id);
            pa.setTaskCountUser((int) tasks);
            pa.setIcon(account.type == AccountType.CHECK ? "ic_current" : account.type == AccountType.FIXED_DEPOSIT ? "ic_fixedterm" : "ic_savings");
            pa.setMnuColour(tasks > 0 ? "ic_menu_red" : "ic_menu_black");
            pa.setStatusIcon("");
            pa.setStatusText("");
            pa.setParameters("");
            pa.setDropContainers(new ArrayList<>());
            List<MenuOption> menu = new ArrayList<>();
            for (String[] m : account.type == AccountType.CHECK ? CHEQUE_MENU : SAVINGS_MENU) menu.add(new MenuOption(m[0], m[1]));
            pa.setMnuOptions(menu);
            List<MiniTransaction> recent = new ArrayList<>();
            for (State.Transaction t : st.history(account.id)) {
                if (recent.size() == TILE_TRANSACTIONS) break;
                MiniTransaction mt = new MiniTransaction(t.date, t.description, t.amount);
                mt.setPlus(t.amount.signum() >= 0);
                recent.add(mt);
            }
            pa.setTransactions(recent);
            tiles.add(pa);
        }
        CustomerProfile profile = new CustomerProfile(tiles);
        profile.setTasks(st.openTasks(user.id));
        profile.setKycStatus(customer.kycStatus);
        profile.setRisk(customer.risk);
        profile.setMenuOptions(new ArrayList<>());
        profile.setViewTransactionList(user.viewTransactionList);
        profile.setBuyEnabled(true);
        CustomerProfileResponse res = new CustomerProfileResponse(ErrorCode.SUCCESS);
        res.setTraceId(st.traceId());
        res.setCustomerProfile(profile);
        return res;
    }
}
