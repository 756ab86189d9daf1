// Stands in for the bank's server: statements and letters, card settings and new cards, account settings,
// adding accounts, courier pickup points and child invitations.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import za.co.torbeto.phoenix.common.external.enums.AccountDocumentType;
import za.co.torbeto.phoenix.common.external.pojo.document_request.AccountDocumentsResponse;
import za.co.torbeto.phoenix.common.external.pojo.document_request.dto.AccountDocument;
import za.co.torbeto.phoenix.common.external.pojo.document_request.period.Period;
import za.co.torbeto.phoenix.common.external.pojo.document_request.period.Status;
import za.co.torbeto.phoenix.common.external.pojo.document_request.send.SendDocumentsRequest;
import za.co.torbeto.phoenix.common.external.pojo.document_request.send.SendDocumentsResponse;
import za.co.torbeto.phoenix.common.external.pojo.registration.AddChildRequest;
import za.co.torbeto.phoenix.common.external.pojo.registration.AddChildResponse;
import za.co.torbeto.phoenix.common.global.account.AddAccountQueryResponse;
import za.co.torbeto.phoenix.common.global.account.dto.AccountSettings;
import za.co.torbeto.phoenix.common.global.account.dto.AccountSettingsQueryResponse;
import za.co.torbeto.phoenix.common.global.account.dto.AccountSettingsUpdateSettingsRequest;
import za.co.torbeto.phoenix.common.global.account.dto.AccountSettingsUpdateSettingsResponse;
import za.co.torbeto.phoenix.common.global.account.dto.AddAccountQueryRequest;
import za.co.torbeto.phoenix.common.global.account.dto.AddAccountRequest;
import za.co.torbeto.phoenix.common.global.account.dto.AddAccountResponse;
import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;
import za.co.torbeto.phoenix.common.global.account.dto.add_account.AccountTypeAndFee;
import za.co.torbeto.phoenix.common.global.account.dto.add_account.LegalEntityAndFees;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.business.dto.AddBusinessConfirmRequest;
import za.co.torbeto.phoenix.common.global.business.dto.AddBusinessConfirmResponse;
import za.co.torbeto.phoenix.common.global.business.dto.AddBusinessQueryResponse;
import za.co.torbeto.phoenix.common.global.business.dto.AddBusinessRequest;
import za.co.torbeto.phoenix.common.global.business.dto.AddBusinessResponse;
import za.co.torbeto.phoenix.common.global.business.dto.CardDelivery;
import za.co.torbeto.phoenix.common.global.business.dto.LegalEntity;
import za.co.torbeto.phoenix.common.global.business.dto.SICCode;
import za.co.torbeto.phoenix.common.global.business.dto.SICGrouping;
import za.co.torbeto.phoenix.common.global.business.enums.CardDeliveryType;
import za.co.torbeto.phoenix.common.global.card.dto.AddCardQueryRequest;
import za.co.torbeto.phoenix.common.global.card.dto.AddCardQueryResponse;
import za.co.torbeto.phoenix.common.global.card.dto.Card;
import za.co.torbeto.phoenix.common.global.card.dto.CardSubscription;
import za.co.torbeto.phoenix.common.global.card.dto.CreateCardRequest;
import za.co.torbeto.phoenix.common.global.card.dto.GetCardSettingsResponse;
import za.co.torbeto.phoenix.common.global.card.dto.UpdateCardSettingsRequest;
import za.co.torbeto.phoenix.common.global.courier.pargo.dto.PargoGetPickupPointLatLngRequest;
import za.co.torbeto.phoenix.common.global.customer.enums.CustomerType;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.AccountAndBalance;
import za.co.torbeto.phoenix.common.global.fee.dto.FeeInformation;
import za.co.torbeto.phoenix.common.global.fee.enums.PostingFeeType;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

final class AccountHandlers {

    /** Card limits the bank allows, and what a new card starts with. */
    static final BigDecimal PURCHASE_LIMIT = new BigDecimal("20000.00"), ATM_LIMIT = new BigDecimal("5000.00");
    /** Smallest first deposit into a new account. */
    static final BigDecimal MINIMUM_INDIVIDUAL = new BigDecimal("50.00"), MINIMUM_BUSINESS = new BigDecimal("100.00");
    /** The kinds of account a customer may open. */
    static final AccountType[] OPENABLE = {AccountType.CHECK, AccountType.SAVINGS, AccountType.NOTICE_DEPOSIT_7DAY, AccountType.NOTICE_DEPOSIT_32DAY};
    /** Pickup points offered around a searched spot: {name, bearing in degrees, distance in km}. */
    static final Object[][] PICKUP_SHOPS = {{"Corner Pharmacy", 20, 0.8}, {"Station Stationers", 110, 1.6},
            {"Hill Street Superette", 200, 2.3}, {"Mall Cellular", 300, 3.1}};
    /** Areas the courier serves: {suburb, city, province, postal code, latitude, longitude}. */
    static final Object[][] PICKUP_AREAS = {{"Gardens", "Cape Town", "Western Cape", "8001", -33.9330, 18.4110},
            {"Rosebank", "Johannesburg", "Gauteng", "2196", -26.1460, 28.0430},
            {"Hatfield", "Pretoria", "Gauteng", "0083", -25.7480, 28.2380},
            {"Umhlanga", "Durban", "KwaZulu Natal", "4319", -29.7260, 31.0850},
            {"Summerstrand", "Gqeberha", "Eastern Cape", "6001", -33.9830, 25.6590}};
    /** How far from an area's centre its pickup points are offered, in km. */
    static final double PICKUP_RANGE_KM = 50;

    /** A card's settings, by account. */
    static final class CardState {
        Card card;
        GetCardSettingsResponse settings;
    }

    private static final Map<Long, CardState> cards = new HashMap<>();
    private static final Map<Long, AccountSettings> settings = new HashMap<>();
    /** Documents asked for: "account type period..." per request, for the record. */
    static final List<String> sentDocuments = new ArrayList<>();
    static final List<AddChildRequest> childInvites = new ArrayList<>();
    /** Businesses added but not yet confirmed, by their new customer id. */
    private static final Map<Long, AddBusinessRequest> pendingBusinesses = new HashMap<>();
    /** SIC groups (a range of division codes, "min-max") and their industries: {group, description, code, industry...}. */
    static final String[][] SIC = {
            {"45-47", "Wholesale and retail trade", "46", "Wholesale trade", "47", "Retail trade"},
            {"55-56", "Accommodation and food services", "55", "Accommodation", "56", "Food and beverage service"},
            {"69-75", "Professional, scientific and technical", "69", "Legal and accounting", "71", "Architecture and engineering"}};

    private AccountHandlers() {}

    static void register(BankServer server) {
        State st = server.state;

        // Statements exist for each month the account has history, letters always.
        server.on("url_available_docs_letters", call -> {
            State.User user;
            try { user = call.user(); } catch (Call.Unauthorised e) { return e.body(); }
            GenericAccountRequest req = call.body(GenericAccountRequest.class);
            State.Account account = own(st, user, req.getAccountId());
            if (account == null) return new AccountDocumentsResponse("Invalid account", ErrorCode.INVALID_ACCOUNT);
            TreeSet<Period> months = new TreeSet<>();
            months.add(Period.of(account.created));
            for (State.Transaction t : st.history(account.id)) months.add(Period.of(t.date));
            List<AccountDocument> docs = new ArrayList<>();
            for (AccountDocumentType type : AccountDocumentType.values()) {
                if (type == AccountDocumentType.NONE_SELECTED) continue;
                AccountDocument doc = new AccountDocument();
                doc.setAccountDocumentType(type);
                doc.setAvailablePeriods(type == AccountDocumentType.ACCOUNT_STATEMENTS
                        ? months.descendingSet().toArray(new Period[0]) : new Period[]{Period.current()});
                docs.add(doc);
            }
            AccountDocumentsResponse res = new AccountDocumentsResponse("Success", ErrorCode.SUCCESS, docs);
            res.setTraceId(st.traceId());
            return res;
        });
        server.on("url_send_selected_doc_letter", call -> {
            State.User user;
            try { user = call.user(); } catch (Call.Unauthorised e) { return e.body(); }
            SendDocumentsRequest req = call.body(SendDocumentsRequest.class);
            State.Account account = own(st, user, req.getAccountId());
            if (account == null) return sent(new SendDocumentsResponse("Invalid account", ErrorCode.INVALID_ACCOUNT));
            if (req.getAccountDocumentType() == null || req.getAccountDocumentType() == AccountDocumentType.NONE_SELECTED)
                return sent(new SendDocumentsResponse("No document selected", ErrorCode.BAD_REQUEST));
            StringBuilder record = new StringBuilder(account.id + " " + req.getAccountDocumentType());
            List<Status> statuses = new ArrayList<>();
            if (req.getSelectedPeriodsForDocument() != null)
                for (Period p : req.getSelectedPeriodsForDocument()) {
                    // the app sends a null period when the label it chose matched none
                    if (p == null) continue;
                    record.append(' ').append(p.yyyyMMFormat());
                    statuses.add(new Status(p, "SUCCESS", "e-mailed"));
                }
            sentDocuments.add(record.toString());
            System.out.println("[mail] documents for " + user.fullPhone + ": " + record);
            return sent(new SendDocumentsResponse("Sent", ErrorCode.SUCCESS, statuses));
        });

        server.on("url_card_settings", call -> {
            State.User user;
            try { user = call.user(); } catch (Call.Unauthorised e) { return e.body(); }
            GenericAccountRequest req = call.body(GenericAccountRequest.class);
            CardState card = card(st, user, req.getAccountId());
            if (card == null) return new GetCardSettingsResponse(ErrorCode.CARD_NOT_FOUND, "Card not found");
            card.settings.setCard(card.card);
            card.settings.setErrorCode(ErrorCode.SUCCESS);
            card.settings.setTraceId(st.traceId());
            return card.settings;
        });
        server.on("url_card_settings_update", call -> {
            State.User user;
            try { user = call.user(); } catch (Call.Unauthorised e) { return e.body(); }
            UpdateCardSettingsRequest req = call.body(UpdateCardSettingsRequest.class);
            CardState card = card(st, user, req.getAccountId());
            if (card == null) return new StandardResponse(ErrorCode.CARD_NOT_FOUND, st.traceId());
            GetCardSettingsResponse s = card.settings;
            for (BigDecimal limit : new BigDecimal[]{req.getLocalPerPurchaseLimit(), req.getGlobalPerPurchaseLimit(), req.getOnlinePerPurchaseLimit()})
                if (limit != null && (limit.signum() < 0 || limit.compareTo(PURCHASE_LIMIT) > 0)) return new StandardResponse(ErrorCode.INVALID_AMOUNT, st.traceId());
            for (BigDecimal limit : new BigDecimal[]{req.getLocalDailyATMCashLimit(), req.getGlobalDailyATMCashLimit()})
                if (limit != null && (limit.signum() < 0 || limit.compareTo(ATM_LIMIT) > 0)) return new StandardResponse(ErrorCode.INVALID_AMOUNT, st.traceId());
            if (req.getLocalPerPurchaseLimit() != null) s.setLocalPerPurchaseLimit(req.getLocalPerPurchaseLimit());
            if (req.getGlobalPerPurchaseLimit() != null) s.setGlobalPerPurchaseLimit(req.getGlobalPerPurchaseLimit());
            if (req.getOnlinePerPurchaseLimit() != null) s.setOnlinePerPurchaseLimit(req.getOnlinePerPurchaseLimit());
            if (req.getLocalDailyATMCashLimit() != null) s.setLocalDailyATMCashLimit(req.getLocalDailyATMCashLimit());
            if (req.getGlobalDailyATMCashLimit() != null) s.setGlobalDailyATMCashLimit(req.getGlobalDailyATMCashLimit());
            if (req.getCardSubscriptions() != null) s.setCardSubscriptions(req.getCardSubscriptions());
            if (req.getCardTwoFactorExclusionList() != null) s.setCardTwoFactorExclusionList(req.getCardTwoFactorExclusionList());
            s.setTwoFactorAuthoriserDesignate(req.getTwoFactorAuthoriserDesignate());
            return new StandardResponse(ErrorCode.SUCCESS, st.traceId());
        });
        // The card's delivery fees for the customer type.
        server.on("url_card_addcardquery", call -> {
            AddCardQueryRequest req = call.body(AddCardQueryRequest.class);
            String kind = req.getCustomerType() == CustomerType.INDIVIDUAL ? "Individual" : "Business";
            List<FeeInformation> fees = new ArrayList<>();
            long feeId = 0;
            for (Map.Entry<String, BigDecimal> fee : st.fees.entrySet()) {
                feeId++;
                if (fee.getKey().startsWith("Card ") && fee.getKey().contains(kind))
                    fees.add(new FeeInformation(feeId, fee.getKey(), PostingFeeType.FLAT_VALUE, fee.getValue(), 0, 0, fee.getValue()));
            }
            AddCardQueryResponse res = new AddCardQueryResponse();
            res.setCardDeliveryFees(fees);
            res.setErrorCode(ErrorCode.SUCCESS);
            res.setTraceId(st.traceId());
            return res;
        });
        // A new or replacement card for a cheque account; a new PAN when asked for or when there is none.
        server.on("url_card_new_card", call -> {
            State.User user;
            try { user = call.user(); } catch (Call.Unauthorised e) { return e.body(); }
            CreateCardRequest req = call.body(CreateCardRequest.class);
            State.Account account = own(st, user, req.getAccountId());
            if (account == null || account.type != AccountType.CHECK) return new StandardResponse(ErrorCode.INVALID_ACCOUNT, st.traceId());
            CardState card = cards.computeIfAbsent(account.id, id -> newCard(st, account));
            Card wanted = req.getCard() == null ? new Card() : req.getCard();
            if (wanted.getCardLine1() != null) card.card.setCardLine1(wanted.getCardLine1());
            if (wanted.getCardLine2() != null) card.card.setCardLine2(wanted.getCardLine2());
            // a picture of the customer's own; the tile's copy of a card sends an empty one
            if (wanted.getImage() != null && wanted.getImage().getImageBytes() != null && wanted.getImage().getImageBytes().length > 0)
                card.card.setImage(wanted.getImage());
            card.card.setCardDeliveryMethod(wanted.getCardDeliveryMethod());
            card.card.setDeliveryAddress(wanted.getDeliveryAddress());
            if (Boolean.TRUE.equals(req.getIssueNewPan())) {
                card.card.setCardId(st.newId());
                card.card.setCardFrontPAN(pan(account.id, card.card.getCardId()));
                card.card.setCardExpiry(expiry());
            }
            return new StandardResponse(ErrorCode.SUCCESS, st.traceId());
        });

        server.on("url_account_settings_query", call -> {
            State.User user;
            try { user = call.user(); } catch (Call.Unauthorised e) { return e.body(); }
            GenericAccountRequest req = call.body(GenericAccountRequest.class);
            State.Account account = own(st, user, req.getAccountId());
            if (account == null) return new AccountSettingsQueryResponse("Invalid account", ErrorCode.INVALID_ACCOUNT);
            AccountSettingsQueryResponse res = new AccountSettingsQueryResponse(settings(st, account), new ArrayList<>(OwnerHandlers.STAFF_ROLES));
            res.setErrorCode(ErrorCode.SUCCESS);
            res.setTraceId(st.traceId());
            return res;
        });
        server.on("url_account_settings_update", call -> {
            State.User user;
            try { user = call.user(); } catch (Call.Unauthorised e) { return e.body(); }
            AccountSettingsUpdateSettingsRequest req = call.body(AccountSettingsUpdateSettingsRequest.class);
            State.Account account = own(st, user, req.getAccountId());
            AccountSettings now = req.getNewSettings();
            if (account == null) return new AccountSettingsUpdateSettingsResponse("Invalid account", ErrorCode.INVALID_ACCOUNT);
            if (now == null || now.getName() == null || now.getName().trim().isEmpty())
                return new AccountSettingsUpdateSettingsResponse("An account needs a name", ErrorCode.BAD_REQUEST);
            if (now.getGoalAmount() != null && now.getGoalAmount().signum() < 0)
                return new AccountSettingsUpdateSettingsResponse("Invalid goal", ErrorCode.INVALID_AMOUNT);
            now.setAccountType(account.type);
            now.setCreatedDate(account.created);
            if (now.getAccountStaffAndStatusList() == null) now.setAccountStaffAndStatusList(new ArrayList<>());
            account.name = now.getName().trim();
            now.setName(account.name);
            settings.put(account.id, now);
            AccountSettingsUpdateSettingsResponse res = new AccountSettingsUpdateSettingsResponse(now);
            res.setErrorCode(ErrorCode.SUCCESS);
            res.setTraceId(st.traceId());
            return res;
        });

        server.on("url_add_account_query", call -> {
            State.User user;
            try { user = call.user(); } catch (Call.Unauthorised e) { return e.body(); }
            call.body(AddAccountQueryRequest.class);
            List<AccountAndBalance> from = new ArrayList<>();
            for (State.Account a : st.accountsOf(user.customerId)) {
                if (a.type != AccountType.CHECK && a.type != AccountType.SAVINGS) continue;
                AccountAndBalance ab = new AccountAndBalance();
                ab.setAccountId(a.id);
                ab.setName(a.name);
                ab.setAvailableBalance(a.balance);
                from.add(ab);
            }
            AddAccountQueryResponse res = new AddAccountQueryResponse();
            // The customer the user acts for, with the kinds of account it may open (AddAccountActivity's type list).
            List<AccountTypeAndFee> types = new ArrayList<>();
            for (AccountType type : OPENABLE) types.add(new AccountTypeAndFee(type, new ArrayList<>(), new ArrayList<>()));
            State.Customer me = st.customers.get(user.customerId);
            List<LegalEntityAndFees> entities = new ArrayList<>();
            entities.add(new LegalEntityAndFees(user.customerId, me == null ? user.name : me.preferredName, false, types, new ArrayList<>(), new ArrayList<>()));
            res.setLegalEntityAndFees(entities);
            res.setTransferFromAccounts(from);
            res.setUserAddresses(new ArrayList<>());
            res.setMinimumIndividualTransferAmount(MINIMUM_INDIVIDUAL);
            res.setMinimumBusinessTransferAmount(MINIMUM_BUSINESS);
            res.setMinimumIndividualAdditionalTransferAmount(MINIMUM_INDIVIDUAL);
            res.setMinimumBusinessAdditionalTransferAmount(MINIMUM_BUSINESS);
            res.setAvailableStaffRoleTypes(new ArrayList<>(OwnerHandlers.STAFF_ROLES));
            res.setErrorCode(ErrorCode.SUCCESS);
            res.setTraceId(st.traceId());
            return res;
        });
        // Opens the account in the customer's profile, moves the first deposit into it, and a cheque
        // account gets its card.
        server.on("url_add_account", call -> {
            State.User user;
            try { user = call.user(); } catch (Call.Unauthorised e) { return e.body(); }
            AddAccountRequest req = call.body(AddAccountRequest.class);
            if (req.getAccountType() == null || req.getName() == null || req.getName().trim().isEmpty())
                return new AddAccountResponse("Account type and name are needed", ErrorCode.BAD_REQUEST);
            BigDecimal deposit = req.getTransferAmount() == null ? BigDecimal.ZERO : req.getTransferAmount();
            BigDecimal minimum = req.getCustomerType() == CustomerType.INDIVIDUAL || req.getCustomerType() == null ? MINIMUM_INDIVIDUAL : MINIMUM_BUSINESS;
            State.Account from = own(st, user, req.getTransferFromAccountId());
            if (deposit.compareTo(minimum) < 0) return new AddAccountResponse("The first deposit is at least R" + minimum, ErrorCode.INVALID_AMOUNT);
            if (from == null) return new AddAccountResponse("Invalid account to pay from", ErrorCode.INVALID_ACCOUNT);
            if (deposit.compareTo(from.balance) > 0)
                return new AddAccountResponse("Available balance exceeded", ErrorCode.CUSTOMER_LIMIT_OR_AVAILABLE_BALANCE_EXCEEDED);
            State.Account account = st.openAccount(user.customerId, req.getAccountType(), req.getName().trim());
            st.post(from, deposit.negate(), "Transfer to " + account.name);
            st.post(account, deposit, "Opening deposit from " + from.name);
            AccountSettings s = settings(st, account);
            s.setCustomerType(req.getCustomerType());
            if (req.getGoalAmount() != null) s.setGoalAmount(req.getGoalAmount());
            s.setAutoPay(req.isAutoPay());
            if (account.type == AccountType.CHECK) cards.put(account.id, newCard(st, account));
            AddAccountResponse res = new AddAccountResponse(account.id);
            res.setErrorCode(ErrorCode.SUCCESS);
            res.setTraceId(st.traceId());
            return res;
        });

        server.on("url_business_addquery", call -> {
            State.User user;
            try { user = call.user(); } catch (Call.Unauthorised e) { return e.body(); }
            List<LegalEntity> entities = new ArrayList<>();
            State.Customer me = st.customers.get(user.customerId);
            LegalEntity self = new LegalEntity();
            self.setCustomerId(user.customerId);
            self.setName(me == null ? user.name : me.firstNames + " " + me.surname);
            entities.add(self);
            List<SICGrouping> groups = new ArrayList<>();
            List<SICCode> codes = new ArrayList<>();
            for (String[] g : SIC) {
                groups.add(new SICGrouping(g[0], g[1]));
                for (int i = 2; i + 1 < g.length; i += 2) codes.add(new SICCode(g[i], g[i + 1]));
            }
            List<CardDelivery> deliveries = new ArrayList<>();
            deliveries.add(new CardDelivery(CardDeliveryType.COURIER, st.fees.get("Card Metro Courier Delivery Fee Business")));
            deliveries.add(new CardDelivery(CardDeliveryType.NONE, BigDecimal.ZERO));
            return new AddBusinessQueryResponse(ErrorCode.SUCCESS, "Success", entities, groups, codes, deliveries);
        });
        // A business is added as a customer of its own, waiting for the user to accept its terms.
        server.on("url_business_add", call -> {
            State.User user;
            try { user = call.user(); } catch (Call.Unauthorised e) { return e.body(); }
            AddBusinessRequest req = call.body(AddBusinessRequest.class);
            if (req.getRegisteredName() == null || req.getRegisteredName().trim().isEmpty() || req.getBusinessType() == null)
                return new AddBusinessResponse(ErrorCode.BAD_REQUEST, "The business needs a registered name and type");
            State.Customer business = new State.Customer();
            business.id = st.newId();
            business.type = "Business";
            business.preferredName = req.getRegisteredName().trim();
            business.email = req.getEmail();
            pendingBusinesses.put(business.id, req);
            String terms = "I, " + user.name + ", confirm that I may act for " + business.preferredName
                    + " and accept the terms of its business account.";
            AddBusinessResponse res = new AddBusinessResponse(terms, business.id, null);
            res.setErrorCode(ErrorCode.SUCCESS);
            res.setTraceId(st.traceId());
            st.customers.put(business.id, business);
            return res;
        });
        // Accepting the terms opens the business's cheque account in the user's profile with its first deposit.
        server.on("url_business_confirm", call -> {
            State.User user;
            try { user = call.user(); } catch (Call.Unauthorised e) { return e.body(); }
            AddBusinessConfirmRequest req = call.body(AddBusinessConfirmRequest.class);
            AddBusinessRequest business = req.getCustomerId() == null ? null : pendingBusinesses.get(req.getCustomerId());
            AddBusinessConfirmResponse res = new AddBusinessConfirmResponse();
            res.setTraceId(st.traceId());
            if (business == null || req.getTermStatement() == null || req.getTermStatement().isEmpty()) {
                res.setErrorCode(ErrorCode.BAD_REQUEST);
                return res;
            }
            BigDecimal deposit = business.getTransferAmount() == null ? BigDecimal.ZERO : business.getTransferAmount();
            State.Account from = own(st, user, business.getAccountId());
            if (deposit.signum() > 0 && (from == null || deposit.compareTo(from.balance) > 0)) {
                res.setErrorCode(from == null ? ErrorCode.INVALID_ACCOUNT : ErrorCode.CUSTOMER_LIMIT_OR_AVAILABLE_BALANCE_EXCEEDED);
                return res;
            }
            pendingBusinesses.remove(req.getCustomerId());
            State.Account account = st.openAccount(user.customerId, AccountType.CHECK, business.getRegisteredName().trim());
            account.business = req.getCustomerId();
            if (deposit.signum() > 0) {
                st.post(from, deposit.negate(), "Transfer to " + account.name);
                st.post(account, deposit, "Opening deposit from " + from.name);
            }
            st.businessTypes.put(account.id, business.getBusinessType());
            // the business profile the app asks for by the account's customer: the business's own
            st.businessProfiles.put(account.business, ProfileMoreHandlers.businessProfile(business, user.customerId));
            // the owners, authorisers and support staff its pages named
            OwnerHandlers.keep(st, account, user, business);
            cards.put(account.id, newCard(st, account));
            res.setAccountId(account.id);
            List<String> mails = new ArrayList<>();
            if (business.getEmail() != null) mails.add(business.getEmail());
            res.setEmailAddresses(mails);
            res.setDocumentList(new ArrayList<>());
            res.setErrorCode(ErrorCode.SUCCESS);
            return res;
        });

        // Pickup points around the spot sent, nearest first, each at its bearing and distance from it, in the served
        // area nearest to it; none where the courier serves no area.
        server.on("url_register_getpargopoints", call -> {
            PargoGetPickupPointLatLngRequest req = call.body(PargoGetPickupPointLatLngRequest.class);
            if (req.getLatitude() == null || req.getLongitude() == null) {
                JsonObject bad = new JsonObject();
                bad.addProperty("errorCode", ErrorCode.BAD_REQUEST.ordinal());
                bad.addProperty("errorCodeMessage", "No location");
                return bad;
            }
            double lat = req.getLatitude().doubleValue(), lng = req.getLongitude().doubleValue();
            Object[] area = null;
            double nearest = PICKUP_RANGE_KM;
            for (Object[] a : PICKUP_AREAS) {
                double km = km(lat, lng, (double) a[4], (double) a[5]);
                if (km <= nearest) {
                    nearest = km;
                    area = a;
                }
            }
            JsonArray data = new JsonArray();
            for (int n = 0; area != null && n < PICKUP_SHOPS.length; n++) {
                Object[] shop = PICKUP_SHOPS[n];
                double bearing = Math.toRadians(((Number) shop[1]).doubleValue()), km = (double) shop[2];
                double pLat = lat + km / 111.32 * Math.cos(bearing);
                double pLng = lng + km / (111.32 * Math.cos(Math.toRadians(lat))) * Math.sin(bearing);
                JsonObject point = new JsonObject();
                point.addProperty("pargoPointCode", String.format("pup%s%02d", area[3], n + 1));
                point.addProperty("storeName", (String) shop[0]);
                point.addProperty("address1", (n + 1) * 10 + " Main Road");
                point.addProperty("address2", (String) area[0]);
                point.addProperty("city", (String) area[1]);
                point.addProperty("province", (String) area[2]);
                point.addProperty("postalcode", (String) area[3]);
                point.addProperty("latitude", BigDecimal.valueOf(pLat).setScale(6, RoundingMode.HALF_UP));
                point.addProperty("longitude", BigDecimal.valueOf(pLng).setScale(6, RoundingMode.HALF_UP));
                // in metres
                point.addProperty("distance", BigDecimal.valueOf(km * 1000));
                point.addProperty("businessHours", "Mon-Fri 08:00-17:00, Sat 08:00-13:00");
                data.add(point);
            }
            JsonObject res = new JsonObject();
            // The app compares the code with ErrorCode.SUCCESS.ordinal().
            res.addProperty("errorCode", ErrorCode.SUCCESS.ordinal());
            res.addProperty("success", true);
            res.addProperty("traceId", st.traceId());
            res.add("data", data);
            return res;
        });

        server.on("url_invite_child_phoenix", call -> {
            State.User user;
            try { user = call.user(); } catch (Call.Unauthorised e) { return e.body(); }
            AddChildRequest req = call.body(AddChildRequest.class);
            if (req.getName() == null || req.getSurname() == null || (req.getIdNumber() == null && req.getPassportNumber() == null))
                return new AddChildResponse(ErrorCode.BAD_REQUEST, "Name, surname and an identity number are needed");
            // the app reads any failure as a possible duplicate invite
            for (AddChildRequest earlier : childInvites)
                if (java.util.Objects.equals(earlier.getIdNumber(), req.getIdNumber()) && java.util.Objects.equals(earlier.getPassportNumber(), req.getPassportNumber()))
                    return new AddChildResponse(ErrorCode.DUPLICATE, "This child has been invited before");
            req.setParentCustomerId(user.customerId);
            childInvites.add(req);
            return new AddChildResponse(ErrorCode.SUCCESS, "Invitation recorded");
        });
    }

    /** The statuses are transient in the DTO, but the app reads them per period from the JSON. */
    private static JsonObject sent(SendDocumentsResponse res) {
        JsonObject o = Json.GSON.toJsonTree(res).getAsJsonObject();
        o.add("statuses", Json.GSON.toJsonTree(res.getStatuses()));
        return o;
    }

    static AccountSettings settings(State st, State.Account account) {
        return settings.computeIfAbsent(account.id, id -> {
            AccountSettings s = new AccountSettings();
            s.setAccountType(account.type);
            s.setCreatedDate(account.created);
            s.setName(account.name);
            // the app's settings pages walk the staff list and read the goal
            s.setAccountStaffAndStatusList(new ArrayList<>());
            s.setGoalAmount(BigDecimal.ZERO);
            // a business's account is the business's own, a customer of its own
            State.Customer customer = st.customers.get(account.ownerId());
            s.setCustomerType(customer == null || "Individual".equals(customer.type) ? CustomerType.INDIVIDUAL : CustomerType.BUSINESS);
            return s;
        });
    }

    /** The card on one of the user's cheque accounts, made on first sight. */
    private static CardState card(State st, State.User user, Long accountId) {
        State.Account account = own(st, user, accountId);
        if (account == null || account.type != AccountType.CHECK) return null;
        return cards.computeIfAbsent(account.id, id -> newCard(st, account));
    }

    /** The card of a cheque account as the profile shows it on the tile, made on first sight. */
    static Card cardOf(State st, State.Account account) {
        return cards.computeIfAbsent(account.id, id -> newCard(st, account)).card;
    }

    private static CardState newCard(State st, State.Account account) {
        CardState c = new CardState();
        c.card = new Card();
        c.card.setCardId(st.newId());
        c.card.setCardFrontPAN(pan(account.id, c.card.getCardId()));
        c.card.setCardExpiry(expiry());
        c.card.setCardLine1(account.name);
        // no second line printed (the app's card page reads both lines)
        c.card.setCardLine2("");
        c.card.setImage(new Image("card" + c.card.getCardId(), plainFace(), false));
        c.settings = new GetCardSettingsResponse();
        c.settings.setLocalPerPurchaseLimit(new BigDecimal("5000.00"));
        c.settings.setGlobalPerPurchaseLimit(new BigDecimal("5000.00"));
        c.settings.setOnlinePerPurchaseLimit(new BigDecimal("3000.00"));
        c.settings.setLocalDailyATMCashLimit(new BigDecimal("2000.00"));
        c.settings.setGlobalDailyATMCashLimit(new BigDecimal("2000.00"));
        c.settings.setLocalPerPuchaseSystemMax(PURCHASE_LIMIT);
        c.settings.setGlobalPerPuchaseSystemMax(PURCHASE_LIMIT);
        c.settings.setOnlinePerPuchaseSystemMax(PURCHASE_LIMIT);
        c.settings.setLocalDailyATMCashSystemMax(ATM_LIMIT);
        c.settings.setGlobalDailyATMCashSystemMax(ATM_LIMIT);
        List<CardSubscription> subscriptions = new ArrayList<>();
        // Merchants that have debited this account's card before: any history line naming a debit order.
        for (State.Transaction t : st.history(account.id)) {
            if (t.description != null && t.description.toLowerCase().startsWith("debit order ")) {
                CardSubscription s = new CardSubscription();
                s.setMerchantSubscriptionId(t.id);
                s.setMerchantName(t.description.substring("debit order ".length()));
                s.setActive(true);
                subscriptions.add(s);
            }
        }
        c.settings.setCardSubscriptions(subscriptions);
        return c;
    }

    /** The bank's plain card face, for a card the customer gave no picture of their own (the app draws the card from it). */
    private static byte[] plainFace() {
        java.awt.image.BufferedImage face = new java.awt.image.BufferedImage(172, 108, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = face.createGraphics();
        g.setColor(new java.awt.Color(0x1F3A5F));
        g.fillRect(0, 0, face.getWidth(), face.getHeight());
        g.dispose();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(face, "png", png);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    /** A 16-digit number with a valid Luhn check digit, from the account and card ids. */
    static String pan(long accountId, long cardId) {
        String body = String.format("4%08d%06d", accountId % 100_000_000L, cardId % 1_000_000L);
        int sum = 0;
        for (int i = 0; i < body.length(); i++) {
            int d = body.charAt(body.length() - 1 - i) - '0';
            if (i % 2 == 0) { d *= 2; if (d > 9) d -= 9; }
            sum += d;
        }
        return body + (10 - sum % 10) % 10;
    }

    private static String expiry() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(new Date());
        c.add(java.util.Calendar.YEAR, 4);
        // yyyyMM: the app shows it as MM/yy
        return String.format("%04d%02d", c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1);
    }

    /** Great-circle distance in km. */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private static State.Account own(State st, State.User user, Long accountId) {
        State.Account a = accountId == null ? null : st.accounts.get(accountId);
        return a != null && a.customerId == user.customerId ? a : null;
    }
}
