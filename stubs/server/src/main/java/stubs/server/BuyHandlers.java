// Stands in for the bank's server: buying (airtime, data, SMS, bundles, electricity), saved buy items and transaction limits.
package stubs.server;

import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;
import za.co.torbeto.phoenix.common.global.buy.dto.AddOrEditBuyItemRequest;
import za.co.torbeto.phoenix.common.global.buy.dto.BuyItem;
import za.co.torbeto.phoenix.common.global.buy.dto.BuyItemRequest;
import za.co.torbeto.phoenix.common.global.buy.dto.BuyProduct;
import za.co.torbeto.phoenix.common.global.buy.dto.BuyProductItem;
import za.co.torbeto.phoenix.common.global.buy.dto.BuyResponse;
import za.co.torbeto.phoenix.common.global.buy.dto.BuyTransaction;
import za.co.torbeto.phoenix.common.global.buy.dto.ListBuyItemResponse;
import za.co.torbeto.phoenix.common.global.buy.enums.BuyProvider;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.limits.dto.LimitDetails;
import za.co.torbeto.phoenix.common.global.limits.dto.external.GeneralLimitsRequest;
import za.co.torbeto.phoenix.common.global.limits.dto.external.GeneralLimitsResponse;
import za.co.torbeto.phoenix.common.global.limits.enums.LimitApplicableType;
import za.co.torbeto.phoenix.common.global.limits.enums.LimitsAccrualType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Product item ids are provider code + product code + a number ("VCDA01"): the app reads the
 * provider from characters 0-1 and the product from 2-3. An amount of zero means "own amount".
 * Limits are kept here for buying, send money and QR pay; spends are counted per account and day.
 */
final class BuyHandlers {

    static final BigDecimal ELECTRICITY_PRICE_PER_KWH = new BigDecimal("2.50");
    static final BuyProvider[] CELL = {BuyProvider.CELL_C, BuyProvider.MTN, BuyProvider.TELKOM, BuyProvider.VODACOM};

    /** {applicable type, accrual type, value}: MINIMUM entries carry the minimum in limitValueMax, as the app reads it. */
    static final Object[][] LIMITS = {
            {LimitApplicableType.BUY, LimitsAccrualType.PER_TRANSACTION, "500.00"},
            {LimitApplicableType.BUY, LimitsAccrualType.DAILY, "5000.00"},
            {LimitApplicableType.BUY_ELECTRICITY, LimitsAccrualType.MINIMUM, "20.00"},
            {LimitApplicableType.BUY_AIRTIME, LimitsAccrualType.MINIMUM, "5.00"},
            {LimitApplicableType.BZ_SEND_MONEY, LimitsAccrualType.PER_TRANSACTION, "3000.00"},
            {LimitApplicableType.BZ_SEND_MONEY, LimitsAccrualType.DAILY, "5000.00"},
            {LimitApplicableType.QR_PAY, LimitsAccrualType.PER_TRANSACTION, "5000.00"},
            {LimitApplicableType.QR_PAY, LimitsAccrualType.DAILY, "10000.00"}};

    static final class Spend {
        long accountId;
        LimitApplicableType type;
        BigDecimal amount;
        LocalDate day;
    }

    static final class Saved {
        long customerId;
        BuyItem item;
    }

    private static final List<BuyProduct> PRODUCTS = new ArrayList<>();
    private static final List<BuyProductItem> PRODUCT_ITEMS = new ArrayList<>();
    private static final List<Spend> spends = new ArrayList<>();
    private static final Map<Long, Saved> saved = new LinkedHashMap<>();

    static {
        PRODUCTS.add(new BuyProduct("AT", "Airtime", Arrays.asList(CELL)));
        PRODUCTS.add(new BuyProduct("DA", "Data", Arrays.asList(CELL)));
        PRODUCTS.add(new BuyProduct("SM", "SMS", Arrays.asList(CELL)));
        PRODUCTS.add(new BuyProduct("BU", "Bundles", Arrays.asList(CELL)));
        PRODUCTS.add(new BuyProduct("EL", "Electricity", List.of(BuyProvider.ELECTRICITY)));
        for (BuyProvider p : CELL) {
            PRODUCT_ITEMS.add(new BuyProductItem(p.getCode() + "AT01", "Airtime:- Own amount", BigDecimal.ZERO, true));
            PRODUCT_ITEMS.add(new BuyProductItem(p.getCode() + "DA01", "Data 500MB", new BigDecimal("49.00"), true));
            PRODUCT_ITEMS.add(new BuyProductItem(p.getCode() + "DA02", "Data 1GB", new BigDecimal("85.00"), true));
            PRODUCT_ITEMS.add(new BuyProductItem(p.getCode() + "SM01", "SMS 100", new BigDecimal("25.00"), true));
            PRODUCT_ITEMS.add(new BuyProductItem(p.getCode() + "BU01", "Bundle 30 minutes + 1GB", new BigDecimal("129.00"), true));
        }
        PRODUCT_ITEMS.add(new BuyProductItem("ELEL01", "Prepaid electricity", BigDecimal.ZERO, true));
    }

    private BuyHandlers() {}

    static void register(BankServer server) {
        State st = server.state;

        server.on("url_buy_list", call -> {
            State.User user;
            try {
                user = call.user();
            } catch (Call.Unauthorised e) {
                return e.body();
            }
            GenericAccountRequest req = call.body(GenericAccountRequest.class);
            if (account(st, user, req.getAccountId()) == null)
                return new ListBuyItemResponse(ErrorCode.INVALID_ACCOUNT, st.traceId());
            ListBuyItemResponse res = new ListBuyItemResponse(ErrorCode.SUCCESS, st.traceId());
            List<BuyItem> items = new ArrayList<>();
            for (Saved s : saved.values()) if (s.customerId == user.customerId) items.add(s.item);
            res.setBuyItems(items);
            res.setBuyProducts(PRODUCTS);
            res.setBuyProductItems(PRODUCT_ITEMS);
            List<BuyProvider> providers = new ArrayList<>(Arrays.asList(CELL));
            providers.add(BuyProvider.ELECTRICITY);
            res.setBuyProviders(providers);
            res.setFeeInformation(new ArrayList<>());
            res.setStaffAndAccountList(new ArrayList<>());
            res.setAvailableStaffRoleTypes(new ArrayList<>());
            return res;
        });

        // Adds an item (no buyItemId) or replaces the caller's item with that id.
        server.on("url_buy_additem", call -> {
            State.User user;
            try {
                user = call.user();
            } catch (Call.Unauthorised e) {
                return e.body();
            }
            AddOrEditBuyItemRequest req = call.body(AddOrEditBuyItemRequest.class);
            BuyItem item = req.getBuyItem();
            if (item == null || !item.valid() || productItem(item.getBuyProductItemId()) == null)
                return new StandardResponse(ErrorCode.INVALID_INPUT_DATA, st.traceId());
            Long id = req.getBuyItemId() != null && req.getBuyItemId() != 0 ? req.getBuyItemId() : item.getBuyItemId();
            if (id != null && id != 0) {
                Saved existing = saved.get(id);
                if (existing == null || existing.customerId != user.customerId)
                    return new StandardResponse(ErrorCode.BUY_ITEM_NOT_FOUND, st.traceId());
                item.setLastTransaction(existing.item.getLastTransaction());
            } else {
                id = st.newId();
            }
            item.setBuyItemId(id);
            item.setActive(true);
            if (item.getNotifyEmail() == null) item.setNotifyEmail("");
            if (item.getNotifyPhoneNumber() == null) item.setNotifyPhoneNumber("");
            if (item.getNotifyPhoneCountryCode() == null) item.setNotifyPhoneCountryCode("");
            if (item.getRoles() == null) item.setRoles(new ArrayList<>());
            Saved s = new Saved();
            s.customerId = user.customerId;
            s.item = item;
            saved.put(id, s);
            return new StandardResponse(ErrorCode.SUCCESS, st.traceId());
        });

        // Buys a saved item: debits the account and answers with what was bought.
        server.on("url_buy_item", call -> {
            State.User user;
            try {
                user = call.user();
            } catch (Call.Unauthorised e) {
                return e.body();
            }
            BuyItemRequest req = call.body(BuyItemRequest.class);
            Saved s = req.getBuyItemId() == null ? null : saved.get(req.getBuyItemId());
            if (s == null || s.customerId != user.customerId)
                return new BuyResponse(ErrorCode.BUY_ITEM_NOT_FOUND, st.traceId());
            State.Account account = account(st, user, req.getAccountId());
            if (account == null) return new BuyResponse(ErrorCode.INVALID_ACCOUNT, st.traceId());
            String productItemId = req.isOverideBuyProductItem() || s.item.getBuyProductItemId() == null
                    ? req.getBuyProductItemId() : s.item.getBuyProductItemId();
            BuyProductItem productItem = productItem(productItemId);
            if (productItem == null) return new BuyResponse(ErrorCode.INVALID_INPUT_DATA, st.traceId());
            String productCode = productItemId.substring(2, 4);
            // A priced product costs its price; an own-amount product what was asked (or saved).
            BigDecimal amount = productItem.getAmount().signum() > 0 ? productItem.getAmount()
                    : req.getAmount() != null ? req.getAmount() : s.item.getAmount();
            if (amount == null || amount.signum() <= 0)
                return new BuyResponse(ErrorCode.INVALID_AMOUNT, st.traceId());
            amount = amount.setScale(2, RoundingMode.HALF_UP);
            LimitApplicableType minimumType = productCode.equals("EL") ? LimitApplicableType.BUY_ELECTRICITY
                    : productCode.equals("AT") ? LimitApplicableType.BUY_AIRTIME : null;
            if (minimumType != null && amount.compareTo(limit(minimumType, LimitsAccrualType.MINIMUM)) < 0)
                return new BuyResponse(ErrorCode.INVALID_AMOUNT, st.traceId());
            ErrorCode refused = spend(st, account, LimitApplicableType.BUY, amount);
            if (refused != null) return new BuyResponse(refused, st.traceId());
            BuyProvider provider = BuyProvider.fromCode(productItemId.substring(0, 2));
            BuyProduct product = PRODUCTS.stream().filter(p -> p.getProductCode().equals(productCode)).findFirst().orElse(null);
            String reference = req.getReference() == null || req.getReference().isEmpty() ? s.item.getName() : req.getReference();
            st.post(account, amount.negate(), product.getName() + " " + provider.getText() + ": " + reference);

            BuyResponse res = new BuyResponse(ErrorCode.SUCCESS, st.traceId());
            res.setProductCode(productCode);
            res.setProductName(product.getName());
            res.setProductItemName(productItem.getName());
            res.setProvider(provider.getText());
            res.setAmount(amount);
            res.setBzOrderReference("BZ" + st.newId());
            res.setVpsOrderReference("VPS" + st.newId());
            res.setStampRotation((long) (Math.random() * 30 - 15));
            res.setStampTimestamp(System.currentTimeMillis());
            if (productCode.equals("EL")) {
                BigDecimal units = amount.divide(ELECTRICITY_PRICE_PER_KWH, 1, RoundingMode.FLOOR);
                res.setUnits(units.toPlainString());
                res.setToken(electricityToken(s.item.getMeterNumber(), amount, res.getBzOrderReference()));
                res.setSlip("Meter " + s.item.getMeterNumber() + ", " + units.toPlainString() + " kWh, token " + res.getToken());
            }
            s.item.setLastTransaction(new BuyTransaction(productItemId, account.id, System.currentTimeMillis(), amount, reference, false));
            return res;
        });

        server.on("url_transactionlimits_phoenix", call -> {
            try {
                call.user();
            } catch (Call.Unauthorised e) {
                return e.body();
            }
            GeneralLimitsRequest req = call.body(GeneralLimitsRequest.class);
            LimitApplicableType type = null;
            for (LimitApplicableType t : LimitApplicableType.values())
                if (req.getTransactionProductType() != null && t.name().equals(req.getTransactionProductType().name())) type = t;
            long accountId = req.getAccountNumber() == null ? 0 : req.getAccountNumber();
            List<LimitDetails> list = new ArrayList<>();
            for (Object[] l : LIMITS) {
                LimitApplicableType t = (LimitApplicableType) l[0];
                boolean buying = type == LimitApplicableType.BUY && t.name().startsWith("BUY");
                if (t != type && !buying) continue;
                LimitsAccrualType accrual = (LimitsAccrualType) l[1];
                BigDecimal value = new BigDecimal((String) l[2]);
                boolean daily = accrual == LimitsAccrualType.DAILY;
                list.add(new LimitDetails(t, accrual, true, value, value, daily, daily ? spentToday(accountId, t) : BigDecimal.ZERO));
            }
            return new GeneralLimitsResponse(ErrorCode.SUCCESS, st.traceId(), list);
        });
    }

    /** The account, when it belongs to the user's customer. */
    static State.Account account(State st, State.User user, Long accountId) {
        State.Account account = accountId == null ? null : st.accounts.get(accountId);
        return account != null && account.customerId == user.customerId ? account : null;
    }

    static BigDecimal limit(LimitApplicableType type, LimitsAccrualType accrual) {
        for (Object[] l : LIMITS) if (l[0] == type && l[1] == accrual) return new BigDecimal((String) l[2]);
        return null;
    }

    static BigDecimal spentToday(long accountId, LimitApplicableType type) {
        LocalDate today = LocalDate.now(ZoneId.systemDefault());
        return spends.stream().filter(s -> s.accountId == accountId && s.type == type && s.day.equals(today))
                .map(s -> s.amount).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * Checks an amount (plus fee, for the balance) against the type's limits and the balance; when it
     * passes, counts it towards today's limit. Returns the refusal, or null.
     */
    static ErrorCode spend(State st, State.Account account, LimitApplicableType type, BigDecimal amount, BigDecimal... fee) {
        BigDecimal perTransaction = limit(type, LimitsAccrualType.PER_TRANSACTION);
        BigDecimal daily = limit(type, LimitsAccrualType.DAILY);
        if (perTransaction != null && amount.compareTo(perTransaction) > 0) return ErrorCode.SYSTEM_TRANSACTION_LIMIT_EXCEEDED;
        if (daily != null && spentToday(account.id, type).add(amount).compareTo(daily) > 0)
            return ErrorCode.CUSTOMER_LIMIT_OR_AVAILABLE_BALANCE_EXCEEDED;
        BigDecimal total = amount;
        for (BigDecimal f : fee) total = total.add(f);
        if (account.balance.compareTo(total) < 0) return ErrorCode.INSUFFICIENT_FUNDS;
        Spend s = new Spend();
        s.accountId = account.id;
        s.type = type;
        s.amount = amount;
        s.day = LocalDate.now(ZoneId.systemDefault());
        spends.add(s);
        return null;
    }

    static BuyProductItem productItem(String id) {
        return id == null ? null : PRODUCT_ITEMS.stream().filter(p -> p.getBuyProductItemId().equals(id)).findFirst().orElse(null);
    }

    /** A 20-digit token from the meter number, the amount and the order, in groups of four. */
    static String electricityToken(String meter, BigDecimal amount, String order) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256")
                .digest((meter + "|" + amount.toPlainString() + "|" + order).getBytes(StandardCharsets.UTF_8));
        String digits = String.format("%020d", new BigInteger(1, hash).mod(BigInteger.TEN.pow(20)));
        return String.join(" ", digits.split("(?<=\\G.{4})"));
    }
}
