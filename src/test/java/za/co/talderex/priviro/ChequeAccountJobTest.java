/*
 * Robolectric tests that open a cheque account through the dashboard's Add Account tile and walk
 * its wizard page by page. Each test registers a new customer with Customers, logs in, and uses
 * chequePage to reach the first page with a name and an opening amount. next, pickup, cardLine and
 * cardPicture then drive the later pages, and page waits for the fragment in content_frame. The
 * wizard's button, card and current page are read through static members of
 * AddCheckAccountActivity, so the helpers must be called in the wizard's page order. The first
 * test reads the opened account back from a new login; the others check the error text set on a
 * field and that the wizard stayed on its page.
 */
package za.co.talderex.priviro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static za.co.talderex.priviro.Customers.idle;
import static za.co.talderex.priviro.AppRunner.start;
import static za.co.talderex.priviro.Customers.await;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.time.Duration;
import javax.imageio.ImageIO;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import za.co.talderex.priviro.types.TypeOfUser;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.card.enums.CardDeliveryMethod;
import za.co.torbeto.phoenix.common.global.courier.pargo.dto.general.PargoPickupLocation;
import za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount;

/** A cheque account from the dashboard's Add Account tile: its page, its card collected at a courier's pickup point. */
@RunWith(RobolectricTestRunner.class)
public class ChequeAccountJobTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Started once before any test, because every test registers a customer and logs in.
        StandIns.start();
    }

    @Test
    public void chequeAccountIsOpenedWithItsCardAtAPickupPoint() {
        // The location fix must be set before registering so the pickup picker has points to list;
        // the test without a fix gets an empty list.
        Customers.locatedAt(-33.925, 18.424);
        TypeOfUser user = Customers.register("Che", "821180001");
        AddCheckAccountActivity cheque = chequePage(Customers.logIn(user), "Travel", "150");
        // The same static button serves every page, so this reference is kept to watch its text
        // become Confirm and then Finish.
        Button submit = next(cheque, AddCheckAccountFragment2.class);
        ShadowActivity.IntentForResult toPicker = pickup(cheque);
        CourierPickupActivity picker = Robolectric.buildActivity(CourierPickupActivity.class, toPicker.intent).setup().get();
        RecyclerView points = picker.findViewById(R.id.listview);
        // the list laid out as the screen shows it, its first point tapped
        points.measure(0, 0);
        // Without a measure and layout, the RecyclerView creates no view holders and
        // findViewHolderForAdapterPosition(0) returns null; 480 by 800 gives the list room for its
        // first row.
        points.layout(0, 0, 480, 800);
        points.findViewHolderForAdapterPosition(0).itemView.performClick();
        picker.findViewById(R.id.submit_btn).performClick();
        // The chosen point is read from the picker's result before it is passed on, so its code
        // can be compared with the card's delivery address at the end.
        PargoPickupLocation point = (PargoPickupLocation) shadowOf(picker).getResultIntent().getSerializableExtra("location");
        // Hands the picker's result code and intent to the wizard, as the system would on the
        // picker's finish.
        shadowOf(cheque).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        cardPicture(cheque);
        cardLine(cheque, "CHE MOKOENA");
        next(cheque, AddCheckAccountFragment3.class);
        Customers.pin(cheque, cheque.findViewById(R.id.cardPin), Customers.PIN);
        Customers.pin(cheque, cheque.findViewById(R.id.cardPinConfirm), Customers.PIN);
        next(cheque, AddCheckAccountFragment4.class);
        // Confirm appears only once page 4 has loaded; the wait allows 20 seconds for that.
        await(() -> "Confirm".contentEquals(submit.getText()) && submit.isEnabled(), "Confirm", 20);
        submit.performClick();
        await(() -> "Finish".contentEquals(submit.getText()), "Finish", 20);
        assertEquals("Thank you", ((TextView) cheque.findViewById(R.id.toolbar_title)).getText().toString());

        // Logging in again loads a fresh profile, so the new account is read as the server stored
        // it.
        ProfileAccount opened = AddAccountJobTest.named(Customers.logIn(user), "Travel");
        assertEquals(AccountType.CHECK.ordinal(), opened.getAccounttype());
        // compareTo ignores scale, so 150 matches a stored 150.00, which equals would reject.
        assertEquals(0, new BigDecimal("150").compareTo(opened.getBalance()));
        assertEquals("CHE MOKOENA", opened.getCard().getCardLine1());
        assertEquals(CardDeliveryMethod.PICKUP, opened.getCard().getCardDeliveryMethod());
        assertEquals(point.getPargoPointCode(), opened.getCard().getDeliveryAddress().getPargoPointCode());
    }

    @Test
    public void openingAmountBelowTheMinimumOrBeyondTheBalanceIsRefused() {
        AddCheckAccountActivity cheque = chequePage(Customers.logIn(Customers.register("Low", "821180002")), "Small", "40");
        EditText amount = cheque.findViewById(R.id.input_transfer_amount);
        AddCheckAccountActivity.submitButton.performClick();
        idle();
        // String.valueOf turns a null error into "null", so a missing error fails the comparison
        // instead of throwing.
        assertEquals("Amount less than minimum required!", String.valueOf(amount.getError()));
        // R1000 on the customer's cheque account
        amount.setText("1500");
        AddCheckAccountActivity.submitButton.performClick();
        idle();
        assertEquals("Insufficient funds in selected account", String.valueOf(amount.getError()));
        // getCurrentFragment returns the page's layout id, so this shows that neither refused
        // amount moved the wizard past page 1.
        assertEquals(R.layout.fragment_addcheck_page_1, AddCheckAccountActivity.getCurrentFragment());
    }

    @Test
    public void openingAmountLeftEmptyIsAskedFor() {
        // An empty amount is refused with "Required field!" rather than the minimum message.
        AddCheckAccountActivity cheque = chequePage(Customers.logIn(Customers.register("Emp", "821180004")), "Empty", "");
        AddCheckAccountActivity.submitButton.performClick();
        idle();
        assertEquals("Required field!", String.valueOf(((EditText) cheque.findViewById(R.id.input_transfer_amount)).getError()));
        assertEquals(R.layout.fragment_addcheck_page_1, AddCheckAccountActivity.getCurrentFragment());
    }

    @Test
    public void withNoPickupPointChosenTheCardPageRefusesNext() {
        // no location fix on the phone and none for the home: the courier has no points there
        AddCheckAccountActivity cheque = chequePage(Customers.logIn(Customers.register("Nop", "821180003")), "Spare", "100");
        next(cheque, AddCheckAccountFragment2.class);
        ShadowActivity.IntentForResult toPicker = pickup(cheque);
        CourierPickupActivity picker = Robolectric.buildActivity(CourierPickupActivity.class, toPicker.intent).setup().get();
        // With no fix and no points near the home, the picker lists nothing.
        assertEquals(0, ((RecyclerView) picker.findViewById(R.id.listview)).getAdapter().getItemCount());
        // Backing out sets no result, so the wizard receives the Activity default result code,
        // RESULT_CANCELED, with no intent.
        picker.onBackPressed();
        shadowOf(cheque).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        cardLine(cheque, "NOP MOKOENA");
        next(cheque, AddCheckAccountFragment3.class);
        Customers.pin(cheque, cheque.findViewById(R.id.cardPin), Customers.PIN);
        Customers.pin(cheque, cheque.findViewById(R.id.cardPinConfirm), Customers.PIN);
        AddCheckAccountActivity.submitButton.performClick();
        idle();
        // The spinner shows its error on its selected view's text1, not on the spinner itself.
        TextView option = cheque.findViewById(R.id.cardDeliveryOption).findViewById(android.R.id.text1);
        assertEquals("No collection point selected. Please correct", String.valueOf(option.getError()));
        assertEquals(R.layout.fragment_addcheck_page_3, AddCheckAccountActivity.getCurrentFragment());
    }

    /** Add Account, the cheque type, Add: the cheque account's first page, named and with its opening amount. */
    private static AddCheckAccountActivity chequePage(Activity accounts, String name, String amount) {
        // The Add Account flow needs the customer's profile, which arrives after login.
        await(() -> ((BZApplication) accounts.getApplicationContext()).getCustomerProfile() != null, "the customer's profile", 20);
        AddCheckAccountActivity cheque = (AddCheckAccountActivity) start(AddAccountJobTest.chooseType(AddAccountJobTest.addAccount(accounts), AccountType.CHECK, AddCheckAccountActivity.class));
        page(cheque, AddCheckAccountFragment1.class);
        // the page copies the owner's picture on the new tile 600 ms after fetching it
        TileImageView tile = cheque.findViewById(R.id.tile_image);
        // The tile is drawn once onto a 1x1 bitmap, as the screen would draw it, before its
        // picture is awaited.
        tile.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        await(() -> tile.getDrawable() != null, "the tile's picture", 20);
        // 700 ms covers the page's 600 ms delay before it copies the picture onto the tile.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        ((EditText) cheque.findViewById(R.id._inputText)).setText(name);
        ((EditText) cheque.findViewById(R.id.input_transfer_amount)).setText(amount);
        idle();
        return cheque;
    }

    /** "Pickup point" chosen on the card page: the courier's points around the customer, the picker the app opens. */
    private static ShadowActivity.IntentForResult pickup(AddCheckAccountActivity cheque) {
        ((Spinner) cheque.findViewById(R.id.cardDeliveryOption)).setSelection(2);
        // A one-element array lets the lambda store the intent it has just taken from the queue.
        ShadowActivity.IntentForResult[] picker = new ShadowActivity.IntentForResult[1];
        // Each call takes the next started activity off the queue, so any other activity started
        // first is passed over until the picker appears.
        await(() -> (picker[0] = shadowOf(cheque).getNextStartedActivityForResult()) != null
                && picker[0].intent.getComponent().getClassName().equals(CourierPickupActivity.class.getName()), "the pickup point picker", 20);
        return picker[0];
    }

    private static void cardLine(AddCheckAccountActivity cheque, String line) {
        ((EditText) cheque.findViewById(R.id.card_line1_edit)).setText(line);
        idle();
    }

    /** Next pressed: the page it shows. */
    private static Button next(AddCheckAccountActivity cheque, Class<? extends Fragment> page) {
        // The button is static and shared by every page; it is returned so callers can follow its
        // text.
        AddCheckAccountActivity.submitButton.performClick();
        page(cheque, page);
        return AddCheckAccountActivity.submitButton;
    }

    /** The card's picture: the clip opens the gallery and a photo is picked; the page sets it on the card. */
    private static void cardPicture(AddCheckAccountActivity cheque) {
        // The permission is granted first so that touching the clip opens the gallery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        View clip = cheque.findViewById(R.id.image_attach).findViewById(R.id.imgButton);
        // Only the down event is sent; the assertion below checks that it started a GET_CONTENT
        // intent.
        clip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowActivity.IntentForResult gallery = shadowOf(cheque).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        shadowOf(cheque).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        // The page loads the picture in the background; the static cardObject is polled until its
        // image is set.
        await(() -> AddCheckAccountActivity.cardObject.getImage() != null, "the card's picture", 20);
    }

    private static File photo() {
        try {
            File file = File.createTempFile("card", ".jpg");
            file.deleteOnExit();
            // A plain 320 by 200 JPEG is enough for the page to decode; the file is removed when
            // the JVM exits.
            ImageIO.write(new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB), "jpg", file);
            return file;
        } catch (IOException e) {
            // An IOException becomes an AssertionError, which fails the test.
            throw new AssertionError(e);
        }
    }

    /** Waits for the wizard to show that page. */
    private static void page(AddCheckAccountActivity cheque, Class<? extends Fragment> page) {
        await(() -> {
            Fragment shown = cheque.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            // Requiring isResumed as well as the class means the page has finished starting, not
            // just been added.
            return page.isInstance(shown) && shown.isResumed();
        }, "the page", 20);
    }
}
