package za.co.talderex.priviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.TypeOfUser;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;

/** Pay a recipient from the Payments tile: add the recipient, pay it, email the proof of payment. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentJobTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Test
    public void addedRecipientIsPaidAndTheProofOfPaymentVerifies() throws Exception {
        TypeOfUser user = customer("Pam", "821114001");
        Activity confirm = pay(addRecipient("Plumber", "pam.plumber@mail.example"), "100");
        // The page's pop_message view and its shield, a static field of the activity, both appear
        // only once the payment has gone through.
        Customers.await(() -> confirm.findViewById(R.id.pop_message) != null && PaymentsConfirmAndThankyouActivity.authButton.isShown(),
                "the thank-you page");
        // the shield on the thank-you page e-mails the proof of payment to the recipient
        View shield = PaymentsConfirmAndThankyouActivity.authButton;
        // Only the down touch is sent; the wait below watches the mail gateway's log, not the
        // screen.
        shield.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Customers.await(() -> mailed("pam.plumber@mail.example") != null, "the proof of payment e-mailed");
        // The mail is looked up again to get the QR text that was sent to the recipient.
        Activity pop = verify(Customers.logIn(user), mailed("pam.plumber@mail.example"));
        Customers.await(() -> pop.findViewById(R.id.paidto_textview) != null, "the verified payment");
        assertEquals("Plumber", ((TextView) pop.findViewById(R.id.paidto_textview)).getText().toString());
        // R1000 opening balance, R100 paid, R0.30 to notify the recipient by e-mail
        balanceBecomes("899.70");
    }

    @Test
    public void unknownProofOfPaymentDoesNotVerify() throws Exception {
        // A random UUID between fixed markers, Base64-encoded, gives a code the bank never issued
        // on any run.
        String neverIssued = Base64.getEncoder().encodeToString(("BZt#" + UUID.randomUUID() + "!iZA").getBytes(StandardCharsets.UTF_8));
        // With no logged-in screen, verify starts from the launch screen, as on a new device.
        Activity pop = verify(null, neverIssued);
        Customers.await(() -> pop.findViewById(R.id.invalid_qr).isShown(), "the code reported invalid");
        // The paid-to view is never added when the code is refused.
        assertNull(pop.findViewById(R.id.paidto_textview));
    }

    @Test
    public void paymentAboveTheBalanceIsRefused() {
        TypeOfUser user = customer("Pete", "821114002");
        // R5000 is above the R1000 opening balance; the empty e-mail leaves the recipient without
        // notification.
        Activity confirm = pay(addRecipient("Landlord", ""), "5000");
        Customers.await(() -> snackbar(confirm) != null, "the refusal");
        // The snackbar text is also the assertion message, so a failure shows what was shown
        // instead of the error code.
        assertTrue(snackbar(confirm), snackbar(confirm).contains(String.valueOf(
                za.co.torbeto.phoenix.common.global.general.enums.ErrorCode.INSUFFICIENT_FUNDS.getCode())));
        Customers.logIn(user);
        // A refused payment leaves the opening balance whole.
        balanceBecomes("1000.00");
    }

    /** A new customer, logged in, with a location fix on the phone (payments are stamped with it). */
    private static TypeOfUser customer(String name, String cell) {
        TypeOfUser user = Customers.register(name, cell);
        Customers.logIn(user);
        // Set after login, before any payment is made, so the payment can be stamped with this
        // fix.
        Customers.locatedAt(-33.925, 18.424);
        return user;
    }

    /** Payments from the cheque tile's menu; "+" opens Add recipient, filled in and added; back on Payments with it chosen. */
    private static PaymentsActivity addRecipient(String name, String email) {
        PaymentsActivity payments = (PaymentsActivity) AppRunner.start(
                TileMenuJobTest.fromTile(Customers.shown, "Cheque account", "t_pay", PaymentsActivity.class));
        // Fees are held in a static field; the "+" button gets its listener only after loading, so
        // clicking earlier would do nothing.
        Customers.await(() -> PaymentsActivity.transactionFees != null && payments.findViewById(R.id.mnu_top_1).hasOnClickListeners(),
                "recipients and fees");
        payments.findViewById(R.id.mnu_top_1).performClick();
        // The "+" starts Add recipient for a result; Robolectric only records it, so the test
        // builds that screen from the recorded intent.
        ShadowActivity.IntentForResult toAdd = shadowOf(payments).getNextStartedActivityForResult();
        AddPayeeDetailsActivity add = Robolectric.buildActivity(AddPayeeDetailsActivity.class, toAdd.intent).setup().get();
        Customers.await(() -> add.findViewById(R.id.account_code) != null, "the recipient form");
        Customers.type(add, R.id._inputText, name);
        Spinner banks = add.findViewById(R.id.bank);
        // If the bank is listed more than once the last match is chosen; if it is absent the
        // spinner keeps its default.
        for (int i = 0; i < banks.getCount(); i++) {
            if ("First Coastal Bank".equals(((za.co.torbeto.phoenix.common.global.recipients.Bank) banks.getItemAtPosition(i)).getName())) {
                banks.setSelection(i);
            }
        }
        // Lets the bank selection's handling run before the account number is typed.
        Customers.idle();
        Customers.type(add, R.id.account_code, "62012345678");
        Customers.type(add, R.id.notify_email, email);
        add.findViewById(R.id.btnSubmit).performClick();
        Customers.await(add::isFinishing, "the recipient added");
        // Hands Add recipient's result back to Payments, as the system would on return.
        shadowOf(payments).receiveResult(toAdd.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        Spinner recipients = payments.findViewById(R.id._list);
        // Waits until the newly added recipient, matched by name, is the selected one.
        Customers.await(() -> recipients.getSelectedItem() instanceof PayRecipientDetail
                && name.equals(((ListItem) recipients.getSelectedItem()).getRecipient().getName()), "the recipient chosen");
        return payments;
    }

    /** The amount typed and Pay pressed; Confirm pressed on the screen that opens. */
    static Activity pay(PaymentsActivity payments, String amount) {
        ((EditText) payments.findViewById(R.id.amount)).setText(amount);
        payments.findViewById(R.id.btnSubmit).performClick();
        Intent toConfirm = Customers.started(PaymentsConfirmAndThankyouActivity.class);
        Activity confirm = Robolectric.buildActivity(PaymentsConfirmAndThankyouActivity.class, toConfirm).setup().get();
        // Lets the confirm screen finish loading before Confirm is pressed.
        Customers.idle();
        confirm.findViewById(R.id.btnConfirm).performClick();
        return confirm;
    }

    /**
     * Validate PoP from the Login screen's menu (from Startup's on a new device); the camera pointed at the proof of
     * payment's QR code.
     */
    private static Activity verify(Activity loggedIn, String qr) throws Exception {
        Activity from;
        if (loggedIn != null) {
            loggedIn.finish();
            // A fresh Login screen replaces the finished one, and its menu opens Validate PoP.
            from = Robolectric.buildActivity(LoginActivity.class, new Intent(app(), LoginActivity.class)).setup().get();
            shadowOf(from).clickMenuItem(R.id.mnu_login_validate);
        } else {
            from = AppRunner.launch();
            from.findViewById(R.id.func_button).performClick();
        }
        Intent toPop = Customers.started(ProofOfPaymentActivity.class);
        Activity pop = Robolectric.buildActivity(ProofOfPaymentActivity.class, toPop).setup().get();
        // The fake camera must be installed before scanning starts, or the scan would not use it.
        BackCamera.install(app());
        pop.findViewById(R.id.scan_text).performClick();
        Customers.await(() -> BackCamera.scanning(app()), "the camera scanning");
        // The printed QR picture is fed to the camera as a frame.
        BackCamera.frame(app(), qrPicture(qr));
        return pop;
    }

    /** A printed QR code: the text, black on white with its quiet zone. */
    private static File qrPicture(String text) throws Exception {
        // 400 by 400 pixels; the writer's default margin supplies the quiet zone.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            // Set modules become black (0), all other pixels white (0xFFFFFF).
            for (int y = 0; y < m.getHeight(); y++) image.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        }
        File file = File.createTempFile("pop", ".png");
        // Removed when the test JVM exits.
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file;
    }

    /** The QR code of the last proof of payment the bank's mail gateway (its stand-in) sent to the address. */
    private static String mailed(String to) {
        // The address is quoted so its dots match literally; the non-space text after "QR " is the
        // code.
        return StandIns.lastMatch("Proof of payment emailed to " + Pattern.quote(to) + ": QR (\\S+)");
    }

    private static String snackbar(Activity a) {
        // Searches the whole window, since the Material snackbar is attached outside the
        // activity's own layout.
        View bar = find(a.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
        return bar == null ? null : ((TextView) bar).getText().toString();
    }

    /**
     * Depth-first; returns the view itself if it matches, otherwise the first match among its
     * descendants, or null.
     */
    private static View find(View v, int id) {
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The cheque account's balance, as the dashboard's profile (loaded after login) shows it. */
    private static void balanceBecomes(String expected) {
        // compareTo ignores scale, so a balance of 899.7 matches "899.70".
        Customers.await(() -> cheque().getBalance().compareTo(new BigDecimal(expected)) == 0, "a balance of " + expected);
    }

    private static ProfileAccount cheque() {
        Customers.await(() -> ((BZApplication) app()).getCustomerProfile() != null, "the customer's profile");
        for (za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount a
                : ((BZApplication) app()).getCustomerProfile().getProfileAccounts()) {
            // The entity stores its account type as an int, so it is matched against CHECK's
            // ordinal and wrapped with an empty byte array and the logged-in user's id.
            if (a.getAccounttype() == AccountType.CHECK.ordinal()) return new ProfileAccount(a, new byte[0], AccountsActivity.loggedInUser.getUserID());
        }
        // Fails the test when the profile holds no cheque account.
        throw new AssertionError("no cheque account");
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
