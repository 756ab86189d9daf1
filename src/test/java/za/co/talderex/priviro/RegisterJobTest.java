package za.co.talderex.priviro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import za.co.talderex.priviro.types.TypeOfUser;
import za.co.torbeto.phoenix.common.global.card.dto.Card;
import za.co.torbeto.phoenix.common.global.card.enums.CardDeliveryMethod;
import za.co.torbeto.phoenix.common.global.general.enums.AddressCategory;

/** A new customer registers through the app's screens (Startup, OTP, the registration pages) and logs in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Runs once per test class; StandIns.start returns at once when a system property shows
        // the server already started in this JVM, so all the test classes share one server.
        StandIns.start();
    }

    @Test
    public void newCustomerRegistersThenLogsInToTheDashboard() {
        // Another customer is registered first on a different number, so the one checked below is
        // not the only customer the server holds.
        Customers.register("Ayanda", "821110005");
        TypeOfUser user = Customers.register("Thandi", "821110001");
        // register leaves the customer on the Login screen, not logged in; logIn below does the
        // login.
        assertTrue(Customers.shown instanceof LoginActivity);
        assertEquals("Thandi", user.getNickName());
        assertEquals("Mokoena", user.getSurName());
        Activity dashboard = Customers.logIn(user);
        assertTrue(dashboard instanceof AccountsActivity);
        // The profile arrives after the dashboard opens, so it is polled for; reading it at once
        // could find null.
        Customers.await(() -> ((BZApplication) dashboard.getApplication()).getCustomerProfile() != null, "the customer's profile");
        // Registration opens exactly one account.
        assertEquals(1, ((BZApplication) dashboard.getApplication()).getCustomerProfile().getProfileAccounts().size());
        // the card goes to the house chosen on page 3
        Card card = ((BZApplication) dashboard.getApplication()).getCustomerProfile().getProfileAccounts().get(0).getCard();
        assertEquals(AddressCategory.HOUSE, card.getDeliveryAddress().getTypeOf());
    }

    @Test
    public void newCustomerRegistersWithTheCardAtAPickupPoint() {
        // The location is set before registering. The last argument below, option 1 on the address
        // page, is the one that opens the collection-point picker, as the next test shows.
        Customers.locatedAt(-33.925, 18.424);
        TypeOfUser user = Customers.register("Zola", "821110006", "zola@mail.example", 1);
        Activity dashboard = Customers.logIn(user);
        Customers.await(() -> ((BZApplication) dashboard.getApplication()).getCustomerProfile() != null, "the customer's profile");
        Card card = ((BZApplication) dashboard.getApplication()).getCustomerProfile().getProfileAccounts().get(0).getCard();
        assertEquals(CardDeliveryMethod.PICKUP, card.getCardDeliveryMethod());
        // The card's point code must be the one Customers recorded as picked.
        assertEquals(Customers.pickupPoint.getPargoPointCode(), card.getDeliveryAddress().getPargoPointCode());
    }

    @Test
    public void pickupWithNoPointChosenIsRefused() {
        // lastOtp takes the number in international form, 27 followed by the local digits, because
        // that is how the server logs the code it sent.
        RegisterActivity reg = Customers.confirmOtp(Customers.requestOtp("Pule", "821110007"), StandIns.lastOtp("27821110007"));
        Customers.details(reg, "pule@mail.example");
        Customers.address(reg, 1);
        // the picker opens; Next pressed with no point chosen from it
        Customers.next();
        // The error sits on the spinner's text1 view, not on the spinner itself.
        TextView option = reg.findViewById(R.id.cardDeliveryOption).findViewById(android.R.id.text1);
        assertEquals("No collection point selected. Please correct", String.valueOf(option.getError()));
        // A hidden popup mask shows the picker is closed, and the fragment still being page 3a
        // shows that Next did not advance.
        assertEquals(View.GONE, reg.findViewById(R.id.popup_mask).getVisibility());
        assertEquals(R.layout.fragment_registercustomer_3a, RegisterActivity.currentFragment);
    }

    @Test
    public void pinConfirmedThenErasedTakesSubmitAway() {
        RegisterActivity reg = Customers.confirmOtp(Customers.requestOtp("Lwazi", "821116001"), StandIns.lastOtp("27821116001"));
        Customers.details(reg, "lwazi@mail.example");
        Customers.address(reg, 2);
        Customers.next();
        // Page 4 loads after Next, so it is awaited before its spinner is touched.
        Customers.await(() -> reg.findViewById(R.id.savings_goal) != null && reg.findViewById(R.id.savings_goal).isShown(), "page 4");
        ((Spinner) reg.findViewById(R.id.savings_goal)).setSelection(1);
        Customers.type(reg, R.id.goal_amount, "5000");
        Customers.next();
        // Page 5 holds the recovery number and the PIN, each entered twice.
        Customers.await(() -> reg.findViewById(R.id.appPinConfirm) != null && reg.findViewById(R.id.appPinConfirm).isShown(), "page 5");
        Customers.type(reg, R.id.recovery_cellno, "0839990000");
        Customers.type(reg, R.id.recovery_cellno_confirm, "0839990000");
        Customers.pin(reg, reg.findViewById(R.id.appPin), Customers.PIN);
        Customers.pin(reg, reg.findViewById(R.id.appPinConfirm), Customers.PIN);
        // With both numbers equal and both PINs equal, Submit is enabled; this is the state the
        // backspace must undo.
        assertTrue(RegisterActivity.submitButton.isEnabled());
        // backspace in the confirming PIN's last box: four digits are left
        View last = reg.findViewById(R.id.appPinConfirm).findViewById(R.id.pin_4);
        // The box is focused first, so the delete key is handled as if it were typed in that box.
        last.requestFocus();
        last.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        // The main looper is idled so any posted change to Submit has run before it is checked.
        Customers.idle();
        assertFalse(RegisterActivity.submitButton.isEnabled());
    }

    @Test
    public void registrationBegunAgainAndStartedAfreshGoesThrough() {
        // The first attempt stops after the OTP, leaving a registration begun for this number.
        RegisterActivity first = Customers.confirmOtp(Customers.requestOtp("Bongi", "821110008"), StandIns.lastOtp("27821110008"));
        // back from the first page to the start screen, and Register pressed again with the same details
        Customers.back(first);
        StartupActivity.thisActivity.findViewById(R.id.btnRegister).performClick();
        ConfirmRegisterOTP otp = Customers.follow(ConfirmRegisterOTP.class);
        // The latest dialog is kept so that the wait below stops only on a dialog shown after the
        // OTP is typed.
        Dialog before = ShadowDialog.getLatestDialog();
        Customers.type(otp, R.id.otpInput, StandIns.lastOtp("27821110008"));
        Customers.await(() -> ShadowDialog.getLatestDialog() != before, "the question on the registration begun");
        // No: the registration starts afresh
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // This register overload carries on from the RegisterActivity already open instead of
        // requesting an OTP. The name is asserted even though it was given only in the first
        // attempt.
        TypeOfUser user = Customers.register(Customers.follow(RegisterActivity.class), "821110008", "bongi@mail.example", 2);
        assertEquals("Bongi", user.getNickName());
    }

    @Test
    public void wrongOtpIsRefused() {
        ConfirmRegisterOTP otp = Customers.requestOtp("Sipho", "821110002");
        String sent = StandIns.lastOtp("27821110002");
        // For a code between 10000 and 99999 this gives the next number, wrapping at the top:
        // 48213 becomes 48214 and 99999 becomes 10000. The typed code therefore always differs
        // from the one sent.
        Customers.type(otp, R.id.otpInput, String.valueOf(10000 + (Integer.parseInt(sent) - 9999) % 90000));
        TextView status = otp.findViewById(R.id.otpRequestStatus);
        Customers.await(status::isShown, "the refusal");
        assertEquals("Invalid OTP", status.getText().toString());
        // No screen was started, so the refusal keeps the customer on the OTP screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void emailInUseIsRefused() {
        // Lerato takes the address first, so Naledi's use of it below clashes.
        Customers.register("Lerato", "821110003", "lerato@mail.example");
        RegisterActivity reg = Customers.confirmOtp(Customers.requestOtp("Naledi", "821110004"), StandIns.lastOtp("27821110004"));
        Customers.details(reg, "lerato@mail.example");
        TextView email = reg.findViewById(R.id.emailaddress);
        Customers.await(() -> email.getError() != null, "the refusal");
        assertEquals("Not unique - please correct", email.getError().toString());
        // The refusal keeps the registration on page 2.
        assertEquals(R.layout.fragment_registercustomer_2, RegisterActivity.currentFragment);
    }
}
