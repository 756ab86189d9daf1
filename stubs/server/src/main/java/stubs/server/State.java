// Stands in for the bank's server: its in-memory books (customers, users, devices, accounts, money).
package stubs.server;

import za.co.torbeto.phoenix.common.global.account.dto.Address;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.card.dto.Card;
import za.co.torbeto.phoenix.common.global.customer.enums.RiskCategory;

import javax.crypto.Cipher;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Everything the server knows. Handlers run one at a time (the server locks this object), so the
 * maps need no locking of their own. Phone numbers are keyed in full international form
 * (DeviceInfo.createFullPhoneNumber, e.g. 27821234567).
 */
public final class State {

    /** Seconds a login token lives; -Dstubs.server.tokenSeconds=N shortens it for tests. */
    public final int tokenSeconds = Integer.getInteger("stubs.server.tokenSeconds", 300);
    public static final BigDecimal OPENING_BALANCE = new BigDecimal("1000.00");
    static final int MAX_OTP_SENDS = 5;

    public static final class Otp {
        public int code;
        public int sends;
        public String idNumber, preferredName, phone, idd, deviceSerial;
    }

    /** A registration between a validated OTP and the accepted terms (registerOn6). */
    public static final class Registration {
        public long userId;
        public String phone, idd, fullPhone, idNumber, preferredName, deviceSerial;
        public String title, firstName, middleNames, surname, email, recoveryPhone, recoveryEmail;
        public String incomeSource, sourceOfWealth, nationality, pin, photoId;
        public Address address;
        /** The first card: how it reaches the customer (a pickup point's code, or an address). */
        public Card card;
        public boolean identityDocument;
    }

    public static final class Customer {
        public long id;
        public String type = "Individual";
        public String title, firstNames, surname, preferredName, idNumber, email, recoveryPhone, recoveryEmail;
        public String incomeSource, sourceOfWealth, nationality, kycStatus;
        public Address address;
        public RiskCategory risk;
        public Date created = new Date();
    }

    public static final class User {
        public long id, customerId;
        public String phone, idd, fullPhone, name, pin, imageId;
        public Date lastActive = new Date();
        public boolean viewTransactionList = true, dailyEmailSummary;
    }

    /** A user on a device; a device may carry several users (paired users). */
    public static final class Pairing {
        public String deviceSerial, deviceModel, deviceName;
        public long userId;
        public Date paired = new Date(), deactivated;
        public double latitude, longitude;
    }

    public static final class Account {
        public long id, customerId;
        public AccountType type;
        public String name;
        public BigDecimal balance = BigDecimal.ZERO.setScale(2);
        public Date created = new Date();
        /** The account's place on the canvas as the app last set it; 0 until then. */
        public int sequence;
        /** The business (a customer of its own) the account was opened for in its holder's books; 0 for the holder's own. */
        public long business;

        /** The customer whose account it is: the business for a business's, else its holder. */
        public long ownerId() {
            return business > 0 ? business : customerId;
        }
    }

    public static final class Transaction {
        public long id, accountId;
        public Date date = new Date();
        public String description;
        public BigDecimal amount, balance;
    }

    public static final class Task {
        public long id, userId;
        public String description;
        public Date created = new Date();
        public boolean done;
    }

    public static final class Session {
        public long userId, expires;
    }

    public final Map<String, Otp> otps = new HashMap<>();
    public final Map<Long, Registration> registrations = new HashMap<>();
    public final Map<Long, Customer> customers = new LinkedHashMap<>();
    public final Map<Long, User> users = new LinkedHashMap<>();
    public final List<Pairing> pairings = new ArrayList<>();
    public final Map<Long, Account> accounts = new LinkedHashMap<>();
    public final List<Transaction> transactions = new ArrayList<>();
    public final List<Task> tasks = new ArrayList<>();
    public final Map<String, Session> sessions = new HashMap<>();
    /** Images by id (selfies, tile pictures); DTOs carry the id, the bytes on request. */
    public final Map<String, byte[]> images = new HashMap<>();
    /** Card delivery fees by name, as the app's fee screens look them up. */
    public final Map<String, BigDecimal> fees = new LinkedHashMap<>();
    /** Help texts by content id: {header, html}. */
    public final Map<String, String[]> help = new HashMap<>();

    /** The key the app encrypts PINs with: its public half goes out as SendOtpResponse.backendKey. */
    private final KeyPair pinKey;
    private final SecureRandom random = new SecureRandom();
    /** Account numbers lie above 80 000 000 000, the lowest the app's QR pay takes for an account. */
    private long nextId = 1000, nextAccount = 80_000_000_001L;

    public State() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            pinKey = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        fees.put("Card Retailer Pickup Fee Individual", new BigDecimal("0.00"));
        fees.put("Card Metro Courier Delivery Fee Individual", new BigDecimal("60.00"));
        fees.put("Card Rural Courier Delivery Fee Individual", new BigDecimal("90.00"));
        fees.put("Card Retailer Pickup Business", new BigDecimal("0.00"));
        fees.put("Card Metro Courier Delivery Fee Business", new BigDecimal("60.00"));
        fees.put("Card Rural Courier Delivery Fee Business", new BigDecimal("90.00"));
    }

    public long newId() {
        return ++nextId;
    }

    public String traceId() {
        return UUID.randomUUID().toString();
    }

    /** Five digits: the app's OTP field takes five and ValidateOTPRequest allows 1..99999. */
    int newOtpCode() {
        return 10000 + random.nextInt(90000);
    }

    public String backendKey() {
        return Base64.getEncoder().encodeToString(pinKey.getPublic().getEncoded());
    }

    /**
     * The PIN in a request's password: RSA/ECB/PKCS1 under the backend key, Base64 (how login,
     * refresh and registration send it), or as typed where a caller sends it unencrypted.
     */
    public String pin(String password) {
        if (password == null) return "";
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, pinKey.getPrivate());
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(password)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException notEncrypted) {
            return password;
        }
    }

    public String issueToken(User user) {
        Session session = new Session();
        session.userId = user.id;
        session.expires = System.currentTimeMillis() + tokenSeconds * 1000L;
        String token = UUID.randomUUID().toString().replace("-", "") + Long.toHexString(random.nextLong());
        sessions.put(token, session);
        return token;
    }

    public User userByPhone(String fullPhone) {
        return users.values().stream().filter(u -> u.fullPhone.equals(fullPhone)).findFirst().orElse(null);
    }

    public Customer customerByIdNumber(String idNumber) {
        return customers.values().stream().filter(c -> c.idNumber != null && c.idNumber.equals(idNumber)).findFirst().orElse(null);
    }

    public boolean emailInUse(String email, long exceptCustomerId) {
        return customers.values().stream()
                .anyMatch(c -> c.id != exceptCustomerId && c.email != null && c.email.equalsIgnoreCase(email));
    }

    public List<Pairing> pairingsOn(String deviceSerial) {
        return pairings.stream().filter(p -> p.deactivated == null && p.deviceSerial.equals(deviceSerial))
                .collect(Collectors.toList());
    }

    public boolean paired(String deviceSerial, long userId) {
        return pairingsOn(deviceSerial == null ? "" : deviceSerial).stream().anyMatch(p -> p.userId == userId);
    }

    public List<Account> accountsOf(long customerId) {
        return accounts.values().stream().filter(a -> a.customerId == customerId).collect(Collectors.toList());
    }

    /** The customer in whose books a customer's accounts are kept: a business's holder, else the customer itself. */
    public long books(long customerId) {
        return accounts.values().stream().filter(a -> a.business == customerId).map(a -> a.customerId).findFirst().orElse(customerId);
    }

    public Account openAccount(long customerId, AccountType type, String name) {
        Account a = new Account();
        a.id = nextAccount++;
        a.customerId = customerId;
        a.type = type;
        a.name = name;
        accounts.put(a.id, a);
        return a;
    }

    /** Books an amount (negative = out) on an account and records it in its history. */
    public Transaction post(Account account, BigDecimal amount, String description) {
        account.balance = account.balance.add(amount);
        Transaction t = new Transaction();
        t.id = newId();
        t.accountId = account.id;
        t.description = description;
        t.amount = amount;
        t.balance = account.balance;
        transactions.add(t);
        return t;
    }

    /** An account's transactions, newest first. */
    public List<Transaction> history(long accountId) {
        List<Transaction> list = transactions.stream().filter(t -> t.accountId == accountId).collect(Collectors.toList());
        Collections.reverse(list);
        return list;
    }

    public long openTasks(long userId) {
        return tasks.stream().filter(t -> t.userId == userId && !t.done).count();
    }

    /** Accounts whose transactions feed the customer's Xero organisation (the Xero link). */
    public final java.util.Set<Long> xeroLinked = new java.util.HashSet<>();

    /** A transaction held for its account's authorisers (OwnerHandlers.hold); execute books it once approved. */
    public static final class Held {
        public long accountId;
        public za.co.torbeto.phoenix.common.global.task.dto.TranAuth transaction;
        public za.co.torbeto.phoenix.common.global.pending.enums.PendingIncomingType type;
        public Runnable execute;
        /** Image ids of the files attached to it while it waits. */
        public final List<String> attachments = new ArrayList<>();
        /** The recipient a held payment goes to (its details show it). */
        public za.co.torbeto.phoenix.common.global.recipients.Recipient recipient;
    }

    /** Held transactions by pending id, oldest first. */
    public final Map<Long, Held> held = new LinkedHashMap<>();

    /** Business details as the customer last confirmed them ("who is this"), by customer id (a business's own). */
    public final Map<Long, za.co.torbeto.phoenix.common.external.pojo.whoisthis.dto.WhoIsThis> businessProfiles = new HashMap<>();

    /** The business type of each business account, by account id (set when the business is confirmed). */
    public final Map<Long, za.co.torbeto.phoenix.common.global.customer.enums.BusinessType> businessTypes = new HashMap<>();
}
