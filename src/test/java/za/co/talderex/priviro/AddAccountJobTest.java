/*
 * Adds accounts and a child through the dashboard's Add Account flow under Robolectric, with
 * StandIns started once per class. addAccount taps the first blank tile and waits for the account
 * types; chooseType picks a type and opens that type's page; open, confirm and chequePage fill and
 * submit it. The other test class AddBusinessJobTest reuses addAccount and named. named polls the
 * application's customer profile after a new login, so assertions read what the server returned
 * rather than what the form held. Picture handling is timed: drawing the tile once starts its
 * download, and idling the main looper past the page's copy delay lets that copy run before fields
 * are typed.
 */
package za.co.talderex.priviro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;
import java.math.BigDecimal;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import za.co.talderex.priviro.types.TypeOfUser;
import za.co.torbeto.phoenix.common.global.account.dto.add_account.AccountTypeAndFee;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.general.enums.Title;
import za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount;

/** Adding accounts and a child from the dashboard's Add Account tile (a business: AddBusinessJobTest). */
@RunWith(RobolectricTestRunner.class)
public class AddAccountJobTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Runs once before any test in the class, so all its tests share these servers.
        StandIns.start();
    }

    @Test
    public void savingsAccountIsOpenedAndShownOnTheDashboard() {
        TypeOfUser user = Customers.register("Sam", "821170101");
        // Uses open, the same helper other tests call, with the deposit given as a string and
        // typed into the amount field.
        open(Customers.logIn(user), AccountType.SAVINGS, "Rainy day", "200");
        ProfileAccount opened = named(Customers.logIn(user), "Rainy day");
        // The profile stores the account type as an int, so it is compared with the enum's
        // ordinal.
        assertEquals(AccountType.SAVINGS.ordinal(), opened.getAccounttype());
        // compareTo is used rather than equals, so a balance such as 200.00 still matches 200;
        // equals would also compare the scale.
        assertEquals(0, new BigDecimal("200").compareTo(opened.getBalance()));
    }

    @Test
    public void childIsInvitedOnce() {
        Activity accounts = Customers.logIn(Customers.register("Pam", "821170102"));
        // Both invites use this same ID, so the second one must be refused.
        String id = childId("150615", "5123");
        assertEquals("Thank you", inviteChild(accounts, id));
        // the same child again: the server has the invite already
        assertEquals("Error", inviteChild(accounts, id));
    }

    @Test
    public void savingsAccountIsOpenedBeforeTheOwnersPictureHasArrived() {
        TypeOfUser user = Customers.register("Sue", "821170103");
        // Goes straight from the dashboard to the savings page without waiting for the customer
        // profile first, unlike chequePage.
        Activity savings = AppRunner.start(chooseType(addAccount(Customers.logIn(user)), AccountType.SAVINGS, AddSavingsOrNoticeAccountActivity.class));
        // the screen's first frame starts the picture's download; the user goes on at once, before the page copies it
        ((ImageView) savings.findViewById(R.id.tile_image)).draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        ((EditText) savings.findViewById(R.id._inputText)).setText("Quick day");
        ((EditText) savings.findViewById(R.id.input_transfer_amount)).setText("200");
        // Confirm is pressed here without waiting for the tile's drawable or idling the main
        // looper, so the copy of the picture may not have run yet.
        confirm(savings);
        // The amount is read back after a new login, from the profile the server sent.
        assertEquals(0, new BigDecimal("200").compareTo(named(Customers.logIn(user), "Quick day").getBalance()));
    }

    @Test
    public void savingsGoalWithCentsIsKeptAsTyped() {
        TypeOfUser user = Customers.register("Gia", "821170104");
        Activity savings = AppRunner.start(chooseType(addAccount(Customers.logIn(user)), AccountType.SAVINGS, AddSavingsOrNoticeAccountActivity.class));
        ImageView tile = savings.findViewById(R.id.tile_image);
        tile.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        // Waits for the picture to arrive, then idles past the page's copy delay before the fields
        // are typed.
        Customers.await(() -> tile.getDrawable() != null, "the tile's picture", 20);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
        ((EditText) savings.findViewById(R.id._inputText)).setText("Car");
        ((EditText) savings.findViewById(R.id.input_transfer_amount)).setText("200");
        ((EditText) savings.findViewById(R.id.goal_amount)).setText("1234.56");
        confirm(savings);
        BigDecimal goal = named(Customers.logIn(user), "Car").getSavingsgoalamount();
        // The goal's string form is the assertion message, so a rounded or rescaled value shows in
        // the failure; compareTo ignores scale, so 1234.560 would still pass.
        assertEquals(String.valueOf(goal), 0, new BigDecimal("1234.56").compareTo(goal));
    }

    @Test
    public void chequeOpeningAmountOfTwoDigitsIsTaken() {
        Activity cheque = chequePage(Customers.logIn(Customers.register("Duo", "821170105")));
        ((EditText) cheque.findViewById(R.id._inputText)).setText("Duo");
        // R50 is the least an individual opens a cheque account with
        ((EditText) cheque.findViewById(R.id.input_transfer_amount)).setText("80");
        // Runs the main looper so the amount's text watcher can update the tile's balance before
        // it is read.
        Customers.idle();
        // the new tile shows the opening amount as its balance
        assertEquals("R80", ((TextView) cheque.findViewById(R.id.accountBalance_check)).getText().toString());
    }

    @Test
    public void chequeAccountIsNamedAfterALoneDecimalPointInItsAmount() {
        Activity cheque = chequePage(Customers.logIn(Customers.register("Dot", "821170106")));
        ((EditText) cheque.findViewById(R.id.input_transfer_amount)).setText(".");
        ((EditText) cheque.findViewById(R.id._inputText)).setText("Dot");
        Customers.idle();
        // The amount is typed before the name here, which is the reverse of the other tests; the
        // title must still show the name.
        assertEquals("Dot", ((TextView) cheque.findViewById(R.id.title_check)).getText().toString());
    }

    /** Add Account, the cheque type, Add: the cheque account's first page, its tile's picture drawn. */
    private static Activity chequePage(Activity accounts) {
        // Waits for the customer profile before Add Account is opened; the flow reads from it.
        Customers.await(() -> ((BZApplication) accounts.getApplicationContext()).getCustomerProfile() != null, "the customer's profile", 20);
        Activity cheque = AppRunner.start(chooseType(addAccount(accounts), AccountType.CHECK, AddCheckAccountActivity.class));
        Customers.await(() -> cheque.findViewById(R.id.accountBalance_check) != null, "the cheque account's page", 20);
        TileImageView tile = cheque.findViewById(R.id.tile_image);
        // Drawing once onto a 1x1 bitmap stands for the first frame, which starts the picture's
        // fetch.
        tile.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        Customers.await(() -> tile.getDrawable() != null, "the tile's picture", 20);
        // 700 ms of looper time covers the 600 ms delay stated in open's comment.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
        return cheque;
    }

    /** A savings or notice account opened from the "+" tile with its first deposit: done once the page says Finish. */
    static void open(Activity accounts, AccountType type, String name, String amount) {
        Activity savings = AppRunner.start(chooseType(addAccount(accounts), type, AddSavingsOrNoticeAccountActivity.class));
        // the page draws the owner's picture on the new tile and copies it 600 ms later, before the user goes on
        ImageView tile = savings.findViewById(R.id.tile_image);
        // the screen's first frame: the picture is fetched when the view is first drawn
        tile.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        // Polls at most 200 times: each round advances main-looper time by 2 ms and then sleeps 50
        // ms of real time, giving the download other threads run time to finish. It stops as soon
        // as the drawable is set. If the drawable never arrives, the loop simply ends and the test
        // goes on.
        for (int step = 0; step < 200 && tile.getDrawable() == null; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt turns into an AssertionError, so the test fails rather than going
                // on with the flag cleared.
                throw new AssertionError(e);
            }
        }
        // Advances 700 ms so the delayed copy of the picture has run before the fields are typed.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
        ((EditText) savings.findViewById(R.id._inputText)).setText(name);
        ((EditText) savings.findViewById(R.id.input_transfer_amount)).setText(amount);
        // Returns only once the page says Finish, so a caller may log in again and read the new
        // account.
        confirm(savings);
    }

    /** The savings or notice page's Submit, its terms ticked, then Confirm: done once the page says Finish. */
    private static void confirm(Activity savings) {
        Button submit = savings.findViewById(R.id.submit_btn);
        // The first press moves the page to its Confirm step; the terms box must be ticked before
        // the second press.
        submit.performClick();
        Customers.await(() -> "Confirm".contentEquals(submit.getText()), "Confirm", 20);
        ((CheckBox) savings.findViewById(R.id.termsandConditions_checkbox)).setChecked(true);
        submit.performClick();
        // Finish is the sign that the account was opened.
        Customers.await(() -> "Finish".contentEquals(submit.getText()), "Finish", 20);
    }

    /** Add Account's child option, the child's details and ID document, Next and Confirm: the toolbar's outcome. */
    private static String inviteChild(Activity accounts, String id) {
        Activity add = addAccount(accounts);
        add.findViewById(R.id.add_child_option).performClick();
        // The intent that the child option started is run as a new activity, and the test waits
        // for the ID field.
        Activity child = AppRunner.start(Customers.started(AddChildActivity.class));
        Customers.await(() -> child.findViewById(R.id.rsa_idNo) != null, "the child's form", 20);
        ((EditText) child.findViewById(R.id.fullNames)).setText("Thabo");
        ((EditText) child.findViewById(R.id.surname)).setText("Mokoena");
        ((EditText) child.findViewById(R.id.rsa_idNo)).setText(id);
        // Spinners are set by matching each item's toString to the given text.
        select(child.findViewById(R.id.title), Title.MR.toString());
        select(child.findViewById(R.id.countryofbirth), "South Africa");
        idDocument(child);
        Button submit = child.findViewById(R.id.submit_btn);
        submit.performClick();
        Customers.await(() -> "Confirm".contentEquals(submit.getText()), "Confirm", 20);
        submit.performClick();
        Customers.await(() -> "Finish".contentEquals(submit.getText()), "Finish", 20);
        // The toolbar title after Finish holds the outcome, which callers compare with Thank you
        // or Error.
        return ((TextView) child.findViewById(R.id.toolbarTitle)).getText().toString();
    }

    /** The clip opens the document camera; the birth certificate is picked from the gallery; the page gets it back. */
    private static void idDocument(Activity a) {
        long now = SystemClock.uptimeMillis();
        // The clip receives a single ACTION_DOWN touch at 0,0 built with the current uptime, not a
        // click.
        a.findViewById(R.id.attach_clip).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The page is expected to have started the camera for a result; its intent is kept to
        // answer the request later.
        ShadowActivity.IntentForResult toCamera = shadowOf(a).getNextStartedActivityForResult();
        // The camera activity is built from the very intent the page sent, so it sees the same
        // extras.
        NewCameraXActivity camera = Robolectric.buildActivity(NewCameraXActivity.class, toCamera.intent).setup().get();
        ListView kinds = camera.findViewById(R.id.camerax_doc_type);
        // The first document type in the list is chosen.
        kinds.performItemClick(null, 0, kinds.getItemIdAtPosition(0));
        camera.findViewById(R.id.camerax_attach).performClick();
        ShadowActivity.IntentForResult toGallery = shadowOf(camera).getNextStartedActivityForResult();
        // The gallery request is answered with RESULT_OK and the temporary JPEG's file Uri.
        shadowOf(camera).receiveResult(toGallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        // The camera's own result code and intent are handed back to the page against the original
        // camera request, closing the round trip.
        shadowOf(a).receiveResult(toCamera.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // The attachment list's adapter being set shows the page has taken the document.
        Customers.await(() -> ((RecyclerView) a.findViewById(R.id.idAttachmentView)).getAdapter() != null, "the ID document", 20);
    }

    private static File photo() {
        try {
            // A new temporary file each call; deleteOnExit removes it when the JVM ends.
            File file = File.createTempFile("idbook", ".jpg");
            file.deleteOnExit();
            // A 320 by 200 RGB image with no drawing on it, enough for a readable JPEG.
            BufferedImage image = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
            ImageIO.write(image, "jpg", file);
            return file;
        } catch (IOException e) {
            // An IOException fails the test as an AssertionError instead of being declared.
            throw new AssertionError(e);
        }
    }

    private static void select(Spinner spinner, String item) {
        // Every item whose text matches sets the selection, so the last match wins; with no match
        // the spinner is left as it was.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            if (item.equals(spinner.getAdapter().getItem(i).toString())) spinner.setSelection(i);
        // Idles so the selection's listeners run before the next field is filled.
        Customers.idle();
    }

    /** A child's South African ID number: birth date, sequence, citizen, 8, Luhn check digit. */
    private static String childId(String yymmdd, String sequence) {
        // For example 150615 plus 5123 plus 08 gives the 12 digits 150615512308, to which
        // withCheckDigit adds the last digit.
        return Customers.withCheckDigit(yymmdd + sequence + "08");
    }

    /** The dashboard's "+" (its first blank tile) tapped: Add Account, its query answered. */
    static Activity addAccount(Activity accounts) {
        GridView grid = accounts.findViewById(R.id.accounts_grid);
        // Needs more than one tile, so the profile's accounts and a blank tile are both present.
        Customers.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1, "the account tiles", 20);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            // Every tile whose account is marked as the first blank gets its background clicked;
            // other tiles are skipped.
            if (((TileViewHolder) tile.getTag()).getProfileAccount().isFirstBlank()) ((TileViewHolder) tile.getTag()).getTileBackground().performClick();
        }
        // The intent the tap started is run as the Add Account screen.
        Activity add = AppRunner.start(Customers.started(AddAccountActivity.class));
        Spinner types = add.findViewById(R.id.entityAccount);
        // The types spinner gets its adapter only after the query is answered, which is what the
        // caller relies on.
        Customers.await(() -> types.getAdapter() != null, "the account types", 20);
        return add;
    }

    /** "Add account", the type chosen, Add pressed: the screen it opens. */
    static Intent chooseType(Activity add, AccountType type, Class<? extends Activity> screen) {
        // The Add Account option must be chosen before the types spinner is used.
        add.findViewById(R.id.add_account_option).performClick();
        Spinner types = add.findViewById(R.id.entityAccount);
        for (int i = 0; i < types.getAdapter().getCount(); i++)
            if (((AccountTypeAndFee) types.getAdapter().getItem(i)).getAccountType() == type) types.setSelection(i);
        // Lets the selection settle before Add is pressed.
        Customers.idle();
        add.findViewById(R.id.add_existing_account).performClick();
        // Returns the intent for the screen that type opens, which the caller starts.
        return Customers.started(screen);
    }

    /** The dashboard's account of that name, once the profile the login fetched has arrived. */
    static ProfileAccount named(Activity accounts, String name) {
        // A one-slot array lets the polling lambda hand back the account it found.
        ProfileAccount[] found = new ProfileAccount[1];
        Customers.await(() -> {
            // The profile is read again from the application on each poll, so a profile that
            // arrives or is replaced later is still seen.
            for (ProfileAccount pa : ((BZApplication) accounts.getApplicationContext()).getCustomerProfile().getProfileAccounts())
                if (name.equals(pa.getName())) found[0] = pa;
            return found[0] != null;
        }, "the account " + name, 20);
        // The await has already returned, so the slot holds an account whose name matches.
        return found[0];
    }
}
