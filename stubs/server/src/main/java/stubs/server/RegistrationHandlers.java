// Stands in for the bank's server: registration (OTP by SMS, e-mail check, screening, sign-up).
package stubs.server;

import za.co.torbeto.phoenix.common.external.pojo.registration.LexisNexisRequest;
import za.co.torbeto.phoenix.common.external.pojo.registration.RegisterConfirmRequest;
import za.co.torbeto.phoenix.common.external.pojo.registration.RegisterConfirmResponse;
import za.co.torbeto.phoenix.common.external.pojo.registration.RegistrationDocuments;
import za.co.torbeto.phoenix.common.external.pojo.registration.RegistrationRequest;
import za.co.torbeto.phoenix.common.external.pojo.registration.RegistrationResponse;
import za.co.torbeto.phoenix.common.external.pojo.user.CheckEmailRequest;
import za.co.torbeto.phoenix.common.external.pojo.user.CheckEmailResponse;
import za.co.torbeto.phoenix.common.global.account.dto.Address;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.card.dto.Card;
import za.co.torbeto.phoenix.common.global.customer.enums.DocumentType;
import za.co.torbeto.phoenix.common.global.customer.enums.RiskCategory;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.fee.dto.FeeInformation;
import za.co.torbeto.phoenix.common.global.fee.enums.PostingFeeType;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.otp.SendOtpRequest;
import za.co.torbeto.phoenix.common.global.otp.SendOtpResponse;
import za.co.torbeto.phoenix.common.global.otp.ValidateOTPRequest;
import za.co.torbeto.phoenix.common.global.otp.ValidateOTPResponse;
import za.co.torbeto.phoenix.common.global.registration.dto.UserDetails;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * StartupActivity/ConfirmRegisterOTP send and check the OTP; RegisterActivity then checks the
 * e-mail, sends the identity for screening (registerOn2), the details with the encrypted PIN
 * (registerOn5) and the accepted terms (registerOn6), which opens the customer, the user with its
 * PIN, the device pairing and a cheque account with the opening balance and the card's delivery.
 */
final class RegistrationHandlers {

    private RegistrationHandlers() {}

    static void register(BankServer server) {
        State st = server.state;
        server.on("fstOTPOnPhoenixRequest", call -> sendOtp(st, call.body(SendOtpRequest.class)));
        server.on("fstOTPOnPhoenixValidate", call -> validateOtp(st, call.body(ValidateOTPRequest.class)));
        server.on("url_register_check_unique_email", call -> checkEmail(st, call.body(CheckEmailRequest.class)));
        server.on("url_registerOn2", call -> screen(st, call.body(LexisNexisRequest.class)));
        server.on("url_registerOn5", call -> details(st, call.body(RegistrationRequest.class),
                call.url(server.string("url_terms_and_conditions"))));
        server.on("url_registerOn6", call -> confirm(st, call.body(RegisterConfirmRequest.class)));
    }

    static SendOtpResponse sendOtp(State st, SendOtpRequest req) {
        DeviceInfo device = req.getDeviceInfo();
        if (device == null || device.getPhoneNumber() == null || device.getPhoneNumber().isBlank()) {
            return new SendOtpResponse(ErrorCode.DEVICEINFO_NOT_POPULATED, st.traceId());
        }
        String phone = device.createFullPhoneNumber();
        if (!phone.matches("\\d{10,15}")) return new SendOtpResponse(ErrorCode.POSSIBLE_INVALID_PHONE, st.traceId());
        SendOtpResponse res;
        State.User existing = st.userByPhone(phone);
        if (existing != null) {
            // The number belongs to a registered user: the app goes on to pair this device.
            res = new SendOtpResponse(ErrorCode.PHONE_ALREADY_INUSE, st.traceId());
            res.setUserId(existing.id);
            res.setBackendKey(st.backendKey());
            return res;
        }
        State.Customer holder = req.getIdNumber() == null ? null : st.customerByIdNumber(req.getIdNumber());
        if (holder != null) return new SendOtpResponse(ErrorCode.ID_NUMBER_ALREADY_IN_USE, st.traceId());

        State.Otp otp = st.otps.computeIfAbsent(phone, p -> new State.Otp());
        otp.idNumber = req.getIdNumber();
        otp.preferredName = req.getPreferredName();
        otp.phone = device.getPhoneNumber().trim();
        otp.idd = device.getPhoneCountryCode();
        otp.deviceSerial = device.getDeviceSerialNumber();
        if (otp.sends >= State.MAX_OTP_SENDS) {
            // No new SMS; the last code stays valid and the app still shows the OTP screen.
            res = new SendOtpResponse(ErrorCode.MAX_OTP, st.traceId());
        } else {
            otp.code = st.newOtpCode();
            otp.sends++;
            System.out.println("OTP for " + phone + ": " + otp.code);
            res = new SendOtpResponse(ErrorCode.SUCCESS, st.traceId());
            res.setOtpDestination(phone);
        }
        res.setBackendKey(st.backendKey());
        return res;
    }

    static ValidateOTPResponse validateOtp(State st, ValidateOTPRequest req) {
        DeviceInfo device = req.getDeviceInfo();
        String phone = device == null || device.getPhoneNumber() == null ? "" : device.createFullPhoneNumber();
        State.Otp otp = st.otps.get(phone);
        if (otp == null) return new ValidateOTPResponse(ErrorCode.CUSTOMER_NOT_FOUND, st.traceId());
        if (otp.code != req.getOtp()) return new ValidateOTPResponse(ErrorCode.INVALID_OTP, st.traceId());
        st.otps.remove(phone);

        // A registration left half-way on this number carries on under the same user id.
        State.Registration reg = st.registrations.values().stream()
                .filter(r -> r.fullPhone.equals(phone)).findFirst().orElseGet(State.Registration::new);
        if (reg.userId == 0) {
            reg.userId = st.newId();
            st.registrations.put(reg.userId, reg);
        }
        reg.fullPhone = phone;
        reg.phone = otp.phone;
        reg.idd = otp.idd;
        reg.idNumber = otp.idNumber;
        reg.preferredName = otp.preferredName;
        reg.deviceSerial = otp.deviceSerial;
        reg.nationality = nationality(otp.idNumber);

        // No credit bureau here: the details are what the ID number itself tells.
        UserDetails details = new UserDetails();
        details.setIdNumber(otp.idNumber);
        details.setNationality(reg.nationality);
        details.setDeceasedFlag("N");
        details.setVerifiedFlag("N");
        List<FeeInformation> fees = new ArrayList<>();
        st.fees.forEach((name, value) -> {
            if (name.endsWith("Individual")) {
                fees.add(new FeeInformation(fees.size() + 1, name, PostingFeeType.FLAT_VALUE, value, 0L, 0L, BigDecimal.ZERO));
            }
        });
        return new ValidateOTPResponse(ErrorCode.SUCCESS, st.traceId(), details, reg.userId, fees);
    }

    /** Also asked by a user changing the address (WhoAmI, from their phone): their own address counts as unique. */
    static CheckEmailResponse checkEmail(State st, CheckEmailRequest req) {
        String email = req.getEmail() == null ? "" : req.getEmail().trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return new CheckEmailResponse(ErrorCode.INVALID_INPUT_DATA, ErrorCode.INVALID_INPUT_DATA.getText(), false);
        }
        DeviceInfo device = req.getDeviceInfo();
        State.User asker = device == null || device.getPhoneNumber() == null ? null : st.userByPhone(device.createFullPhoneNumber());
        boolean unique = !st.emailInUse(email, asker == null ? -1 : asker.customerId);
        return new CheckEmailResponse(ErrorCode.SUCCESS, (unique ? ErrorCode.SUCCESS : ErrorCode.EMAIL_NOT_UNIQUE).getText(), unique);
    }

    /** registerOn2: the identity screening; the stand-in checks the ID number and records the names. */
    static StandardResponse screen(State st, LexisNexisRequest req) {
        State.Registration reg = req.getUserId() == null ? null : st.registrations.get(req.getUserId());
        if (reg == null) return new StandardResponse(ErrorCode.PHONE_NOT_VALIDATED, st.traceId());
        String idNumber = req.getIdNumber();
        if (idNumber == null || !idNumber.equals(reg.idNumber) || !validIdNumber(idNumber)) {
            return new StandardResponse(ErrorCode.INVALID_ID_NUMBER, st.traceId());
        }
        reg.firstName = req.getFirstName();
        reg.surname = req.getLastName();
        return new StandardResponse(ErrorCode.SUCCESS, st.traceId());
    }

    /** registerOn5: the customer's details and the PIN (encrypted with the backend key). */
    static RegistrationResponse details(State st, RegistrationRequest req, String termsUrl) {
        State.Registration reg = req.getUserId() == null ? null : st.registrations.get(req.getUserId());
        if (reg == null) return new RegistrationResponse(ErrorCode.PHONE_NOT_VALIDATED, st.traceId());
        String firstName = req.getFirstName(), surname = req.getLastName(), email = req.getEmail();
        if (blank(firstName) || blank(surname) || blank(email)) {
            return new RegistrationResponse(ErrorCode.CUSTREG_NOT_POPULATED, st.traceId());
        }
        if (st.emailInUse(email, -1)) return new RegistrationResponse(ErrorCode.EMAIL_NOT_UNIQUE, st.traceId());
        String pin = st.pin(req.getPassword());
        if (!pin.matches("\\d{5}")) return new RegistrationResponse(ErrorCode.INVALID_INPUT_DATA, st.traceId());

        reg.pin = pin;
        reg.title = req.getTitle();
        reg.firstName = firstName.trim();
        reg.middleNames = req.getMiddleNames();
        reg.surname = surname.trim();
        if (!blank(req.getNickName())) reg.preferredName = req.getNickName();
        reg.email = email.trim();
        reg.recoveryPhone = req.getRecoveryPhone();
        reg.recoveryEmail = req.getRecoveryEmail();
        reg.incomeSource = req.getIncomeSource();
        reg.sourceOfWealth = req.getSourceOfWealth();
        reg.address = req.getAddress();
        reg.card = req.getCard();
        List<RegistrationDocuments> documents = req.getRegistrationDocuments();
        for (RegistrationDocuments doc : documents == null ? List.<RegistrationDocuments>of() : documents) {
            if (doc.getDocumentType() == null || doc.getContent() == null || doc.getContent().length == 0) continue;
            if (DocumentType.isIdDocument(doc.getDocumentType())) reg.identityDocument = true;
            if (doc.getDocumentType() == DocumentType.PHOTO) {
                reg.photoId = "user" + reg.userId + "photo";
                st.images.put(reg.photoId, doc.getContent());
            }
        }

        RegistrationResponse res = new RegistrationResponse(ErrorCode.SUCCESS, st.traceId());
        res.setTitle(reg.title == null ? "" : reg.title);
        res.setFirstNames(blank(reg.middleNames) ? reg.firstName : reg.firstName + " " + reg.middleNames.trim());
        res.setSurname(reg.surname);
        res.setPreferredName(reg.preferredName);
        res.setIdNumber(reg.idNumber);
        res.setResidentialAddress(address(reg.address));
        res.setCellNumber(reg.phone);
        res.setRecoveryCellNumber(reg.recoveryPhone);
        res.setRecoveryEmail(reg.recoveryEmail);
        res.setEmail(reg.email);
        res.setSourcesOfIncome(reg.incomeSource);
        res.setSourcesOfWealth(reg.sourceOfWealth);
        res.setTermsAndConditionsUrl(termsUrl);
        return res;
    }

    /** registerOn6: terms accepted, so the customer, user, pairing and cheque account are opened. */
    static RegisterConfirmResponse confirm(State st, RegisterConfirmRequest req) {
        State.Registration reg = req.getUserId() == null ? null : st.registrations.get(req.getUserId());
        if (reg == null) return new RegisterConfirmResponse(ErrorCode.PHONE_NOT_VALIDATED, st.traceId());
        if (reg.pin == null) return new RegisterConfirmResponse(ErrorCode.CUSTREG_NOT_POPULATED, st.traceId());
        if (!req.isTermsAndConditionsAccepted()) return new RegisterConfirmResponse(ErrorCode.TERMS_NOT_ACCEPTED, st.traceId());
        st.registrations.remove(reg.userId);

        State.Customer customer = new State.Customer();
        customer.id = st.newId();
        customer.title = reg.title;
        customer.firstNames = blank(reg.middleNames) ? reg.firstName : reg.firstName + " " + reg.middleNames.trim();
        customer.surname = reg.surname;
        customer.preferredName = reg.preferredName;
        customer.idNumber = reg.idNumber;
        customer.email = reg.email;
        customer.recoveryPhone = reg.recoveryPhone;
        customer.recoveryEmail = reg.recoveryEmail;
        customer.incomeSource = reg.incomeSource;
        customer.sourceOfWealth = reg.sourceOfWealth;
        customer.nationality = reg.nationality;
        customer.address = reg.address;
        customer.kycStatus = "Pending";
        // Without an identity document on file the customer is high risk until verified.
        customer.risk = reg.identityDocument ? RiskCategory.LOW : RiskCategory.HIGH;
        st.customers.put(customer.id, customer);

        State.User user = new State.User();
        user.id = reg.userId;
        user.customerId = customer.id;
        user.phone = reg.phone;
        user.idd = reg.idd;
        user.fullPhone = reg.fullPhone;
        user.name = reg.preferredName;
        user.pin = reg.pin;
        user.imageId = reg.photoId;
        st.users.put(user.id, user);

        State.Pairing pairing = new State.Pairing();
        DeviceInfo device = req.getDeviceInfo();
        pairing.deviceSerial = device != null && device.getDeviceSerialNumber() != null ? device.getDeviceSerialNumber() : reg.deviceSerial;
        pairing.deviceModel = device == null ? null : device.getDeviceModel();
        pairing.deviceName = device == null ? null : device.getDeviceName();
        pairing.latitude = device == null ? 0 : device.getLatitude();
        pairing.longitude = device == null ? 0 : device.getLongitude();
        pairing.userId = user.id;
        st.pairings.add(pairing);

        State.Account cheque = st.openAccount(customer.id, AccountType.CHECK, "Cheque account");
        st.post(cheque, State.OPENING_BALANCE, "Opening balance");
        if (reg.card != null) {
            // the cheque account's card goes where the customer chose (a pickup point, or an address)
            Card card = AccountHandlers.cardOf(st, cheque);
            card.setCardDeliveryMethod(reg.card.getCardDeliveryMethod());
            card.setDeliveryAddress(reg.card.getDeliveryAddress());
        }

        RegisterConfirmResponse res = new RegisterConfirmResponse(ErrorCode.SUCCESS, st.traceId());
        res.setUserId(user.id);
        res.setAccountNumber(cheque.id);
        res.setRiskScore(customer.risk);
        return res;
    }

    /** South African ID: 13 digits, YYMMDD first, Luhn check digit last. */
    static boolean validIdNumber(String id) {
        if (!id.matches("\\d{13}")) return false;
        int sum = 0;
        for (int i = 0; i < 13; i++) {
            int d = id.charAt(12 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    /** Digit 11 of an SA ID number: 0 citizen, 1 permanent resident. */
    static String nationality(String idNumber) {
        return idNumber != null && idNumber.length() == 13 && idNumber.charAt(10) == '0' ? "South Africa" : null;
    }

    static String address(Address a) {
        if (a == null) return "";
        return Stream.of(a.getComplex(), a.getStreet(), a.getSuburb(), a.getProvince(), a.getCode())
                .filter(Objects::nonNull).map(String::trim).filter(s -> !s.isEmpty())
                .collect(Collectors.joining(", "));
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }
}
