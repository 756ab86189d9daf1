package za.co.talderex.priviro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;
import javax.net.ssl.HttpsURLConnection;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import za.co.priviro.security.CertKeyPairGenerator;
import za.co.talderex.priviro.types.TypeOfUser;
import za.co.torbeto.phoenix.common.external.pojo.registration.RegisterConfirmRequest;
import za.co.torbeto.phoenix.common.external.pojo.registration.RegistrationDocuments;
import za.co.torbeto.phoenix.common.external.pojo.registration.RegistrationRequest;
import za.co.torbeto.phoenix.common.global.customer.enums.DocumentType;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.otp.SendOtpRequest;
import za.co.torbeto.phoenix.common.global.otp.SendOtpResponse;
import za.co.torbeto.phoenix.common.global.otp.ValidateOTPRequest;
import za.co.torbeto.phoenix.common.global.otp.ValidateOTPResponse;

/** Pairing this device to a customer who registered on another phone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PairJobTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    /**
     * Startup with the number of a customer registered on another phone: the bank answers that the number is in use,
     * the pairing screen takes the PINs, the terms and the biometrics, the OTP pairs this device, the customer is
     * stored on it and logs in.
     */
    @Test
    public void thisDeviceIsPairedToACustomerRegisteredElsewhereAndLogsIn() throws Exception {
        Application app = Customers.prepare();
        String cell = "821320001";
        String[] customer = registerElsewhere("Ayanda", cell, "other-phone-" + cell);
        String registrationOtp = StandIns.lastOtp("27" + cell);
        PairDevice pair = pairing(app, "Ayanda", cell, customer[2]);
        assertEquals("0" + cell, ((TextView) pair.findViewById(R.id.pair_cellNoInput_existing)).getText().toString());
        pair.findViewById(R.id.submit_btn).performClick();
        ConfirmRegisterOTP otp = Customers.follow(ConfirmRegisterOTP.class);
        Customers.await(() -> !registrationOtp.equals(StandIns.lastOtp("27" + cell)), "the pairing OTP");
        Customers.type(otp, R.id.otpInput, StandIns.lastOtp("27" + cell));
        TypeOfUser user = stored(Customers.follow(LoginActivity.class), customer[0]);
        assertNotNull("the customer stored on this device", user);
        assertTrue(Customers.logIn(user) instanceof AccountsActivity);
    }

    /** Startup with the number of a customer registered elsewhere: the pairing screen, turned with the phone, keeps its form. */
    @Test
    public void pairingScreenKeepsItsFormWhenThePhoneIsTurned() {
        Application app = Customers.prepare();
        String cell = "821320041";
        String[] customer = registerElsewhere("Lerato", cell, "other-phone-" + cell);
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class,
                new Intent(app, StartupActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
        Customers.type(startup, R.id.editName, "Lerato");
        Customers.type(startup, R.id.editPhone, "0" + cell);
        Customers.type(startup, R.id.editIDNumber, customer[2]);
        startup.findViewById(R.id.btnRegister).performClick();
        ActivityController<PairDevice> pair = Robolectric.buildActivity(PairDevice.class, Customers.started(PairDevice.class)).setup();
        RuntimeEnvironment.setQualifiers("+land");
        pair.configurationChange(app.getResources().getConfiguration());
        Customers.idle();
        assertEquals("0" + cell, ((TextView) pair.get().findViewById(R.id.pair_cellNoInput_existing)).getText().toString());
    }


    /**
     * Startup with a new number; while its OTP screen is open the number's customer registers it on her own phone, so
     * a new OTP asked for is answered that the number is in use and the pairing screen opens with its fields open to
     * typing: there the customer's number with an ID number that isn't hers is refused; back on the pairing screen
     * her own ID number pairs this device with the OTP sent again for it, and the customer is stored on it and logs in.
     */
    @Test
    public void customerWhoRegisteredElsewhereMeanwhileIsPairedFromTheNumberInUseDialogWithHerOwnIdNumberOnly() throws Exception {
        Application app = Customers.prepare();
        String cell = "821320002";
        ConfirmRegisterOTP registration = Customers.requestOtp("Bongani", cell);
        String[] customer = registerElsewhere("Bongani", cell, "other-phone-" + cell);
        String registrationOtp = StandIns.lastOtp("27" + cell);
        registration.findViewById(R.id.btnRequestOTP).performClick();
        // "Number in use": yes, pair this device
        Customers.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(),
                "the number in use");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PairDevice pair = Customers.follow(PairDevice.class);
        Customers.type(pair, R.id.pair_cellNoInput_existing, "0" + cell);
        Customers.type(pair, R.id.pair_idNumber, Customers.idNumber("821329999"));
        pinsTermsAndBiometrics(app, pair);
        pair.findViewById(R.id.submit_btn).performClick();
        ConfirmRegisterOTP otp = Customers.follow(ConfirmRegisterOTP.class);
        Customers.await(otp::isFinishing, "the refusal");
        assertEquals("Customer does not exist", ShadowToast.getTextOfLatestToast());
        assertEquals("CUSTOMER_NOT_FOUND", shadowOf(otp).getResultIntent().getStringExtra("result"));
        Customers.type(pair, R.id.pair_idNumber, customer[2]);
        pair.findViewById(R.id.submit_btn).performClick();
        ConfirmRegisterOTP pairingOtp = Customers.follow(ConfirmRegisterOTP.class);
        Customers.await(() -> !registrationOtp.equals(StandIns.lastOtp("27" + cell)), "the pairing OTP");
        String firstPairingOtp = StandIns.lastOtp("27" + cell);
        View resend = pairingOtp.findViewById(R.id.btnRequestOTP);
        View mask = pairingOtp.findViewById(R.id.loadingPanelonotp); // up while the pairing is asked for
        Customers.await(() -> mask.getVisibility() != View.VISIBLE && resend.getVisibility() == View.VISIBLE, "Resend OTP");
        resend.performClick();
        Customers.await(() -> !firstPairingOtp.equals(StandIns.lastOtp("27" + cell)), "the resent pairing OTP");
        Customers.type(pairingOtp, R.id.otpInput, StandIns.lastOtp("27" + cell));
        TypeOfUser user = stored(Customers.follow(LoginActivity.class), customer[0]);
        assertNotNull("the customer stored on this device", user);
        assertTrue(Customers.logIn(user) instanceof AccountsActivity);
    }

    /**
     * Startup with the number of a customer registered elsewhere and a wrong app PIN: the bank refuses the pairing,
     * and Resend OTP on the OTP screen sends nothing and leaves it open to go back from; back on the pairing screen
     * her own PIN pairs this device.
     */
    @Test
    public void resendOtpAfterARefusedPairingLeavesTheScreenToGoBackFrom() throws Exception {
        Application app = Customers.prepare();
        String cell = "821320043";
        String[] customer = registerElsewhere("Nomsa", cell, "other-phone-" + cell);
        String registrationOtp = StandIns.lastOtp("27" + cell);
        PairDevice pair = pairing(app, "Nomsa", cell, customer[2]);
        View appPin = pair.findViewById(R.id.pair_container).findViewById(R.id.appPinPair);
        Customers.pin(pair, appPin, "36914");
        pair.findViewById(R.id.submit_btn).performClick();
        ConfirmRegisterOTP refused = Customers.follow(ConfirmRegisterOTP.class);
        View mask = refused.findViewById(R.id.loadingPanelonotp);
        Customers.await(() -> mask.getVisibility() != View.VISIBLE, "the refusal");
        refused.findViewById(R.id.btnRequestOTP).performClick();
        Customers.idle();
        assertNotEquals(View.VISIBLE, mask.getVisibility());
        assertEquals(registrationOtp, StandIns.lastOtp("27" + cell));
        refused.onBackPressed();
        assertTrue(refused.isFinishing());
        Customers.pin(pair, appPin, Customers.PIN);
        pair.findViewById(R.id.submit_btn).performClick();
        ConfirmRegisterOTP otp = Customers.follow(ConfirmRegisterOTP.class);
        Customers.await(() -> !registrationOtp.equals(StandIns.lastOtp("27" + cell)), "the pairing OTP");
        Customers.type(otp, R.id.otpInput, StandIns.lastOtp("27" + cell));
        TypeOfUser user = stored(Customers.follow(LoginActivity.class), customer[0]);
        assertNotNull("the customer stored on this device", user);
        assertTrue(Customers.logIn(user) instanceof AccountsActivity);
    }

    /** The customer of that user id among those stored on this device, or null. */
    private static TypeOfUser stored(Activity screen, String userId) {
        TypeOfUser user = null;
        UserDataSource users = new UserDataSource(screen, new UniqueInstallID().id(screen));
        for (TypeOfUser u : users.getAll()) {
            if (u.getUserID() == Long.parseLong(userId)) user = u;
        }
        users.close();
        return user;
    }

    /**
     * Startup with the name, number and ID number of a customer registered elsewhere, Register pressed: the pairing
     * screen it opens, its PINs, terms and biometrics given.
     */
    private static PairDevice pairing(Application app, String name, String cell, String idNumber) {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class,
                new Intent(app, StartupActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
        Customers.type(startup, R.id.editName, name);
        Customers.type(startup, R.id.editPhone, "0" + cell);
        Customers.type(startup, R.id.editIDNumber, idNumber);
        startup.findViewById(R.id.btnRegister).performClick();
        return pinsTermsAndBiometrics(app, Customers.follow(PairDevice.class));
    }

    /** The pairing screen's PINs, terms and biometrics (the customer looks right, left and blinks before the front camera). */
    private static PairDevice pinsTermsAndBiometrics(Application app, PairDevice pair) {
        View form = pair.findViewById(R.id.pair_container);
        Customers.pin(pair, form.findViewById(R.id.appPinPair), Customers.PIN);
        Customers.pin(pair, form.findViewById(R.id.cardPinPair), Customers.PIN);
        ((CheckBox) form.findViewById(R.id.chk_terms_and_conds)).setChecked(true);
        form.findViewById(R.id.recordInstruction).performClick();
        Intent capture = shadowOf(pair).getNextStartedActivityForResult().intent;
        NewCameraXBiometricsActivity camera = Robolectric.buildActivity(NewCameraXBiometricsActivity.class, capture).setup().get();
        Customers.await(() -> BackCamera.scanning(app), "the front camera");
        BackCamera.frames(app, Customers.liveness);
        View submit = camera.findViewById(R.id.submit_btn);
        Customers.await(submit::isEnabled, "the blink picture");
        submit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        submit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        Customers.await(camera::isFinishing, "the biometrics upload");
        shadowOf(pair).receiveResult(capture, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        assertTrue(pair.biometricsDone);
        return pair;
    }

    /**
     * The customer's own phone (another device identity) registers through the bank's API with the app's request
     * types; returns {user id, the bank's key, ID number}.
     */
    static String[] registerElsewhere(String name, String cell, String deviceSerial) {
        Application app = RuntimeEnvironment.getApplication();
        DeviceInfo phone = new DeviceInfo("0" + cell, "27", deviceSerial, "", "Other phone", "14", "1", 0, 0, "Other phone");
        String idNumber = Customers.idNumber(cell);
        String before = StandIns.lastOtp("27" + cell); // one this device asked for
        SendOtpRequest otp = new SendOtpRequest(name, idNumber, "", "");
        otp.setDeviceInfo(phone);
        SendOtpResponse sent = post(app.getString(R.string.fstOTPOnPhoenixRequest), otp, SendOtpResponse.class);
        assertEquals(0, sent.getErrorCode());
        Customers.await(() -> !Objects.equals(before, StandIns.lastOtp("27" + cell)), "the registration OTP");
        ValidateOTPRequest validate = new ValidateOTPRequest(Integer.parseInt(StandIns.lastOtp("27" + cell)));
        validate.setDeviceInfo(phone);
        long userId = post(app.getString(R.string.fstOTPOnPhoenixValidate), validate, ValidateOTPResponse.class).getUserId();
        RegistrationRequest details = new RegistrationRequest();
        details.setUserId(userId);
        details.setDeviceInfo(phone);
        details.setFirstName("Thandi Grace");
        details.setLastName("Mokoena");
        details.setEmail(name.toLowerCase() + "." + cell + "@mail.example");
        details.setPassword(CertKeyPairGenerator.encryptRSAData(Customers.PIN, sent.getBackendKey()));
        RegistrationDocuments id = new RegistrationDocuments();
        id.setDocumentType(DocumentType.ID_DOCUMENT);
        id.setContent(new byte[]{1, 2, 3});
        details.setRegistrationDocuments(List.of(id));
        assertEquals(0, post(app.getString(R.string.url_registerOn5), details, StandardResponse.class).getErrorCode());
        RegisterConfirmRequest confirm = new RegisterConfirmRequest();
        confirm.setUserId(userId);
        confirm.setIdNumber(idNumber);
        confirm.setTermsAndConditionsAccepted(true);
        confirm.setDeviceInfo(phone);
        assertEquals(0, post(app.getString(R.string.url_registerOn6), confirm, StandardResponse.class).getErrorCode());
        return new String[]{String.valueOf(userId), sent.getBackendKey(), idNumber};
    }

    private static <T> T post(String path, Object body, Class<T> type) {
        try {
            HttpsURLConnection c = (HttpsURLConnection) new URL(RuntimeEnvironment.getApplication().getString(R.string.service_prodURL) + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(GsonHelper.customGson.toJson(body).getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return GsonHelper.customGson.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), type);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
