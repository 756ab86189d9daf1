/*
 * Runs QR payments between two customers end to end, under native graphics so the code's bitmap
 * can really be drawn and read. One customer's QRReceiveActivity code is photographed into a PNG.
 * Another customer then opens QRPayActivity, and BackCamera feeds that PNG to the camera as a
 * frame. Pay is awaited until it is enabled, the confirm page completes the payment, and each
 * customer logs in again to read their cheque balance from the application's profile. Screens are
 * built straight from the tile's intent, because native graphics gives no surface to start a drag.
 */
package za.co.talderex.priviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import java.io.File;
import java.math.BigDecimal;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import za.co.talderex.priviro.types.TypeOfUser;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile;

/** QR receive shows a customer's code; another customer's QR pay scans it and pays. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrJobTest {

    /**
     * StandIns.start runs once for the class, before any test.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Test
    public void codeShownByQrReceiveIsScannedAndPaid() throws Exception {
        TypeOfUser payee = Customers.register("Rita", "821114101");
        Customers.logIn(payee);
        Activity receive = tile(QRReceiveActivity.class);
        // The payee's code is photographed while the payee is logged in, before the payer
        // registers and logs in.
        File code = photograph((ImageView) receive.findViewById(R.id.qrcode_image));

        TypeOfUser payer = Customers.register("Paul", "821114102");
        QRPayActivity pay = scan(payer, code);
        Button submit = pay.findViewById(R.id.btnSubmit);
        // Pay is enabled only once the scanned account's owner is known, so the amount is typed
        // after that wait.
        Customers.await(submit::isEnabled, "the scanned account's owner");
        ((EditText) pay.findViewById(R.id.amount)).setText("50");
        submit.performClick();
        // Pressing submit starts the confirm screen, which is then run from that started intent.
        Activity confirm = AppRunner.start(Customers.started(QRPayConfirmAndThankyouActivity.class));
        Customers.idle();
        confirm.findViewById(R.id.btnConfirm).performClick();
        // The confirm button is read through the activity's static confirmButton field.
        Customers.await(() -> "Finish".contentEquals(QRPayConfirmAndThankyouActivity.confirmButton.getText()), "the thank-you page");

        // Logging each customer in again reloads the profile that cheque() reads. With 1000 to
        // start, the payer's 1000 minus 50 gives 950, and the payee's 1000 plus 50 gives 1050.
        Customers.logIn(payer);
        balanceBecomes("950");
        Customers.logIn(payee);
        balanceBecomes("1050");
    }

    @Test
    public void amountTypedFromItsDecimalPointIsTaken() throws Exception {
        Customers.logIn(Customers.register("Rene", "821114117"));
        File code = photograph((ImageView) tile(QRReceiveActivity.class).findViewById(R.id.qrcode_image));
        QRPayActivity pay = scan(Customers.register("Pat", "821114118"), code);
        Button submit = pay.findViewById(R.id.btnSubmit);
        Customers.await(submit::isEnabled, "the scanned account's owner");
        EditText amount = pay.findViewById(R.id.amount);
        // fifty cents typed as the keyboard gives it: the point first
        amount.setText(".");
        amount.append("5");
        submit.performClick();
        // The amount travels unchanged, so the extra holds ".5" as typed, not a normalised "0.5".
        assertEquals(".5", Customers.started(QRPayConfirmAndThankyouActivity.class).getStringExtra("amount"));
    }

    @Test
    public void unreadablePictureIsNotTakenForACode() throws Exception {
        // A plain light grey 320 by 240 frame contains no code to find.
        Bitmap blank = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.LTGRAY);
        QRPayActivity pay = scan(Customers.register("Pia", "821114103"), BackCamera.png(blank));
        Customers.idle();
        // the scanner finds no code in the frame: it goes on scanning, nobody is looked up, Pay stays off
        assertTrue(BackCamera.scanning(app()));
        assertFalse(((Button) pay.findViewById(R.id.btnSubmit)).isEnabled());
    }

    /** QR pay from the customer's cheque tile, the code tapped to scan, the camera pointed at the picture. */
    private static QRPayActivity scan(TypeOfUser payer, File picture) throws Exception {
        Customers.logIn(payer);
        // A location is set before the pay screen opens.
        Customers.locatedAt(-26.204, 28.047);
        BackCamera.install(app());
        QRPayActivity pay = (QRPayActivity) tile(QRPayActivity.class);
        // An ACTION_DOWN touch on the code image is what starts the scan.
        pay.findViewById(R.id.qrcode_image).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The frame is handed over only after the camera is scanning, so the scanner is ready to
        // receive it.
        Customers.await(() -> BackCamera.scanning(app()), "the camera scanning");
        BackCamera.frame(app(), picture);
        return pay;
    }

    /**
     * The screen as the cheque account's tile opens it, dropped on the screen's fab (TileDragJobTest drops it there):
     * under native graphics, which the pictures here need, Robolectric's window has no valid surface to start a drag.
     */
    private static Activity tile(Class<? extends Activity> screen) {
        // The intent carries the cheque account's id under profileAccount and the fromaccountfab
        // action, as the tile's drop sends them.
        Intent i = new Intent(app(), screen).putExtra("profileAccount", cheque().getAccountid())
                .setAction("za.co.talderex.fromaccountfab");
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    /** A photograph of the code on the screen: the code with the white screen round it. */
    private static File photograph(ImageView view) throws Exception {
        Bitmap code = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // A 40 pixel white border is added on every side, so a 200 by 200 code gives a 280 by 280
        // photo.
        Bitmap photo = Bitmap.createBitmap(code.getWidth() + 80, code.getHeight() + 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(code, 40, 40, null);
        return BackCamera.png(photo);
    }

    /** The logged-in customer's cheque account, once the dashboard has loaded that customer's profile. */
    private static za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount cheque() {
        // A one-element array holds the result, because the lambda cannot assign a local variable.
        za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount[] found = {null};
        Customers.await(() -> {
            CustomerProfile profile = ((BZApplication) app()).getCustomerProfile();
            if (profile == null) return false;
            for (za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount a : profile.getProfileAccounts()) {
                // An account matches when its type equals CHECK's ordinal and its customer name is
                // the logged-in user's nickname. If several match, the last one wins.
                if (a.getAccounttype() == AccountType.CHECK.ordinal()
                        && AccountsActivity.loggedInUser.getNickName().equals(a.getCustomerName())) found[0] = a;
            }
            return found[0] != null;
        }, "the customer's cheque account");
        return found[0];
    }

    private static void balanceBecomes(String expected) {
        // compareTo ignores scale, so a balance of 950.00 equals the expected 950.
        Customers.await(() -> cheque().getBalance().compareTo(new BigDecimal(expected)) == 0, "a balance of " + expected);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void refusedQrPaymentCanBeConfirmedAgain() throws Exception {
        Customers.logIn(Customers.register("Roxy", "821114119"));
        File code = photograph((ImageView) tile(QRReceiveActivity.class).findViewById(R.id.qrcode_image));
        QRPayActivity pay = scan(Customers.register("Piet", "821114120"), code);
        Button submit = pay.findViewById(R.id.btnSubmit);
        Customers.await(submit::isEnabled, "the scanned account's owner");
        // more than the R1000 the payer has
        ((EditText) pay.findViewById(R.id.amount)).setText("5000");
        submit.performClick();
        Activity confirm = AppRunner.start(Customers.started(QRPayConfirmAndThankyouActivity.class));
        Customers.idle();
        confirm.findViewById(R.id.btnConfirm).performClick();
        View mask = confirm.findViewById(R.id.popup_mask);
        // The popup mask going away marks that the bank's answer has arrived.
        Customers.await(() -> mask.getVisibility() == View.GONE, "the bank's answer");
        // refused: still the confirm page, and Confirm can be pressed again
        assertEquals("Confirm", QRPayConfirmAndThankyouActivity.confirmButton.getText().toString());
        assertTrue(QRPayConfirmAndThankyouActivity.confirmButton.isEnabled());
    }
}
