// Stands in for the bank's server: pairing another device to an existing user (PIN check, OTP to
// a recovery destination, OTP check) and the safe-mode biometrics.
package stubs.server;

import com.google.gson.JsonObject;

import za.co.torbeto.phoenix.common.external.pojo.registration.RegistrationDocuments;
import za.co.torbeto.phoenix.common.external.pojo.safemode.SafeModeRequest;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.device.dto.PairDeviceRequest;
import za.co.torbeto.phoenix.common.global.device.dto.PairDeviceResponse;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.otp.PairValidateOTPResponse;
import za.co.torbeto.phoenix.common.global.otp.PairedUser;
import za.co.torbeto.phoenix.common.global.otp.RecoveryOTPRequest;
import za.co.torbeto.phoenix.common.global.otp.SendOtpResponse;
import za.co.torbeto.phoenix.common.global.otp.ValidateOTPRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PairDevice hands the app PIN and card PIN (encrypted with the backend key) to ConfirmRegisterOTP,
 * which posts them (a PairDeviceRequest) to the URL PairDevice gives; when they match the user of that cellphone number an
 * OTP goes to its first recovery destination (a later RecoveryOTPRequest to the same path sends a
 * new one, to the chosen destination). pairOTPOnPhoenixValidate then pairs the device and lists
 * the users paired on it.
 */
final class PairingHandlers {

    /** A pairing waiting for its OTP, by the user's full phone number. */
    private static final class Pending {
        long userId;
        int code, sends;
        String deviceSerial, deviceModel, deviceName;
        double latitude, longitude;
    }

    private final Map<String, Pending> pending = new HashMap<>();

    private PairingHandlers() {}

    static void register(BankServer server) {
        PairingHandlers h = new PairingHandlers();
        State st = server.state;
        BankServer.Handler pairOrResend = call -> {
            JsonObject body = call.body(JsonObject.class);
            return body.has("loginPin") ? h.pair(st, call.body(PairDeviceRequest.class))
                    : h.resend(st, call.body(RecoveryOTPRequest.class));
        };
        server.on("pairOTPOnPhoenixResend", pairOrResend);
        // PairDevice may send the first request to its own path.
        if (server.string("pairOTPOnPhoenixRequest") != null) server.on("pairOTPOnPhoenixRequest", pairOrResend);
        server.on("pairOTPOnPhoenixValidate", call -> h.validate(st, call.body(ValidateOTPRequest.class)));
        server.on("url_biometrics", call -> biometrics(st, call.body(SafeModeRequest.class)));
    }

    private static String phone(DeviceInfo device) {
        return device == null || device.getPhoneNumber() == null ? "" : device.createFullPhoneNumber();
    }

    /** The places an OTP can go, as "kind,destination"; the primary cellphone first. */
    private static List<String> recoveryOptions(State st, State.User user) {
        List<String> options = new ArrayList<>();
        options.add("Cell," + user.fullPhone);
        State.Customer customer = st.customers.get(user.customerId);
        if (customer != null && customer.recoveryPhone != null && !customer.recoveryPhone.isBlank()) {
            options.add("Recovery cell," + customer.recoveryPhone.trim());
        }
        if (customer != null && customer.recoveryEmail != null && !customer.recoveryEmail.isBlank()) {
            options.add("Email," + customer.recoveryEmail.trim());
        }
        return options;
    }

    private PairDeviceResponse pair(State st, PairDeviceRequest req) {
        DeviceInfo device = req.getDeviceInfo();
        String phone = phone(device);
        State.User user = st.userByPhone(phone);
        if (user == null) return new PairDeviceResponse(ErrorCode.CUSTOMER_NOT_FOUND, st.traceId());
        State.Customer customer = st.customers.get(user.customerId);
        if (customer == null || req.getIdNumber() == null || !req.getIdNumber().trim().equals(customer.idNumber)) {
            return new PairDeviceResponse(ErrorCode.CUSTOMER_NOT_FOUND, st.traceId());
        }
        if (!st.pin(req.getLoginPin()).equals(user.pin)) {
            return new PairDeviceResponse(ErrorCode.USER_APP_PIN_INVALID, st.traceId());
        }
        if (!st.pin(req.getCardPin()).matches("\\d{5}")) {
            return new PairDeviceResponse(ErrorCode.INVALID_INPUT_DATA, st.traceId());
        }

        Pending p = pending.computeIfAbsent(phone, k -> new Pending());
        p.userId = user.id;
        p.deviceSerial = device.getDeviceSerialNumber();
        p.deviceModel = device.getDeviceModel();
        p.deviceName = device.getDeviceName();
        p.latitude = device.getLatitude();
        p.longitude = device.getLongitude();

        PairDeviceResponse res;
        if (p.sends >= State.MAX_OTP_SENDS) {
            res = new PairDeviceResponse(ErrorCode.MAX_OTP, st.traceId());
        } else {
            p.code = st.newOtpCode();
            p.sends++;
            // The code is only printed to the console, for whoever runs this stub to read and type
            // into the app, where the bank's server delivers it to the user.
            System.out.println("Pairing OTP for " + phone + ": " + p.code);
            boolean already = p.deviceSerial != null && st.paired(p.deviceSerial, user.id);
            res = new PairDeviceResponse(already ? ErrorCode.DEVICE_ALREADY_PAIRED : ErrorCode.SUCCESS, st.traceId());
        }
        res.setRecoveryOptions(recoveryOptions(st, user));
        res.setBackendPublicKey(st.backendKey());
        return res;
    }

    private SendOtpResponse resend(State st, RecoveryOTPRequest req) {
        String phone = phone(req.getDeviceInfo());
        Pending p = pending.get(phone);
        if (p == null) return new SendOtpResponse(ErrorCode.PHONE_NOT_VALIDATED, st.traceId());
        String dest = req.getRecoveryDestination() == null ? "" : req.getRecoveryDestination();
        boolean known = recoveryOptions(st, st.users.get(p.userId)).stream().anyMatch(o -> o.endsWith("," + dest) || o.equals(dest));
        if (!known) return new SendOtpResponse(ErrorCode.NO_RECOVERY_INFO, st.traceId());
        if (p.sends >= State.MAX_OTP_SENDS) return new SendOtpResponse(ErrorCode.MAX_OTP, st.traceId());
        p.code = st.newOtpCode();
        p.sends++;
        System.out.println("Pairing OTP for " + phone + ": " + p.code + " (sent to " + dest + ")");
        SendOtpResponse res = new SendOtpResponse(ErrorCode.SUCCESS, st.traceId());
        res.setOtpDestination(dest);
        return res;
    }

    private PairValidateOTPResponse validate(State st, ValidateOTPRequest req) {
        String phone = phone(req.getDeviceInfo());
        Pending p = pending.get(phone);
        if (p == null) return new PairValidateOTPResponse(ErrorCode.CUSTOMER_NOT_FOUND);
        if (p.code != req.getOtp()) return new PairValidateOTPResponse(ErrorCode.INVALID_OTP);
        pending.remove(phone);

        if (p.deviceSerial != null && !st.paired(p.deviceSerial, p.userId)) {
            State.Pairing pairing = new State.Pairing();
            pairing.deviceSerial = p.deviceSerial;
            pairing.deviceModel = p.deviceModel;
            pairing.deviceName = p.deviceName;
            pairing.latitude = p.latitude;
            pairing.longitude = p.longitude;
            pairing.userId = p.userId;
            st.pairings.add(pairing);
        }

        List<PairedUser> users = new ArrayList<>();
        for (State.Pairing pairing : st.pairingsOn(p.deviceSerial == null ? "" : p.deviceSerial)) {
            State.User user = st.users.get(pairing.userId);
            if (user == null) continue;
            PairedUser paired = new PairedUser();
            paired.setUserId(user.id);
            paired.setName(user.name);
            paired.setPhoneCountryCode(user.idd == null || user.idd.isBlank() ? "27" : user.idd);
            paired.setPhoneNumber(user.phone);
            byte[] picture = user.imageId == null ? null : st.images.get(user.imageId);
            paired.setImage(new Image(user.imageId == null ? "" : user.imageId, picture == null ? new byte[0] : picture, picture != null));
            users.add(paired);
        }
        PairValidateOTPResponse res = new PairValidateOTPResponse(ErrorCode.SUCCESS, st.traceId(), users);
        res.setUserId(p.userId);
        res.setCustomerId(st.users.get(p.userId).customerId);
        return res;
    }

    /** Safe mode: the face pictures taken while pairing; at least one must be there. */
    static StandardResponse biometrics(State st, SafeModeRequest req) {
        State.User user = req.getUserId() == null ? null : st.users.get(req.getUserId());
        if (user == null) user = st.userByPhone(phone(req.getDeviceInfo()));
        if (user == null) return new StandardResponse(ErrorCode.USER_NOT_FOUND, st.traceId());
        int faces = 0;
        List<RegistrationDocuments> documents = req.getRegistrationDocuments();
        for (RegistrationDocuments doc : documents == null ? List.<RegistrationDocuments>of() : documents) {
            if (doc.getContent() != null && doc.getContent().length > 0 && doc.getDocumentType() != null) {
                st.images.put("user" + user.id + doc.getDocumentType().name().toLowerCase(), doc.getContent());
                faces++;
            }
        }
        if (faces == 0) return new StandardResponse(ErrorCode.FACE_NOT_RECOGNIZED, st.traceId());
        return new StandardResponse(ErrorCode.SUCCESS, st.traceId());
    }
}
