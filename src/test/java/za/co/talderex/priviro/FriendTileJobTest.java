package za.co.talderex.priviro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import java.math.BigDecimal;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.TypeOfUser;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile;
import za.co.torbeto.phoenix.common.global.recipients.Bank;

/** A friend's account on the dashboard of the customer it was shared with: paid into by a drop, unfriended from its menu. */
@RunWith(RobolectricTestRunner.class)
public class FriendTileJobTest {

    /** The customer who shares a cheque account, the friend it is shared with, the owner's friends screen of that account. */
    private TypeOfUser owner, friend;
    /**
     * Set only by shared(), so a test must call it first. Its long extra "profileAccount" (default
     * 0) is read as the shared account's id.
     */
    private Intent ownersFriends;

    /**
     * Runs once before all tests, so every test meets the same servers; each test therefore
     * registers its own pair of cell numbers.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Test
    public void chequeDroppedOnTheFriendsTilePaysIntoTheirAccount() {
        GridView grid = shared("Ann", "821430001", "Bob", "821430002");
        // The shared tile's image id is read before the drag, so it can later be matched against
        // the owner picture on the payments screen.
        String annsPicture = TileDragJobTest.account(tile(grid, true)).getImage().getImageId();
        Customers.locatedAt(-33.925, 18.424);
        // The source is the friend's own cheque tile (friends=false) and the target is the shared
        // tile, so the friend pays and the owner receives.
        TileDragJobTest.drag(tile(grid, false), tile(grid, true));
        PaymentsActivity payments = Customers.follow(PaymentsActivity.class);
        // not yet one of Bob's recipients: the screen offers to add it, filled in from the friend's tile
        Customers.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(),
                "the offer to add the recipient", 20);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The intent the payments screen started is built by hand, and kept so it can be passed
        // back as the request in receiveResult.
        Intent toAdd = Customers.started(AddPayeeDetailsActivity.class);
        AddPayeeDetailsActivity add = Robolectric.buildActivity(AddPayeeDetailsActivity.class, toAdd).setup().get();
        Customers.await(() -> add.findViewById(R.id.account_code) != null
                && ((EditText) add.findViewById(R.id.account_code)).length() > 0, "the recipient filled in", 20);
        // the friend's bank is this bank
        Spinner banks = add.findViewById(R.id.bank);
        // Scans every spinner item by bank name. With no match the selection stays as it was, and
        // the branch-code wait below times out.
        for (int i = 0; i < banks.getCount(); i++) {
            if ("Priviro".equals(((Bank) banks.getItemAtPosition(i)).getName())) banks.setSelection(i);
        }
        Customers.await(() -> ((TextView) add.findViewById(R.id.branch_input)).length() > 0, "its branch code", 20);
        add.findViewById(R.id.btnSubmit).performClick();
        Customers.await(add::isFinishing, "the recipient added", 20);
        // The finished add screen's result code and intent are delivered to the payments activity
        // by hand.
        shadowOf(payments).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        Spinner recipients = payments.findViewById(R.id._list);
        Customers.await(() -> recipients.getSelectedItem() instanceof PayRecipientDetail, "the recipient chosen", 20);
        // the recipient's account owner is shown with her picture
        TileImageView pip = payments.findViewById(R.id.tile_pip_image);
        Customers.await(() -> annsPicture.equals(pip.getImageId()), "Ann's picture as the account owner", 20);
        Activity confirm = PaymentJobTest.pay(payments, "100");
        Customers.await(() -> confirm.findViewById(R.id.pop_message) != null, "the thank-you page", 20);

        Customers.logIn(owner);
        long cheque = ownersFriends.getLongExtra("profileAccount", 0);
        // compareTo ignores scale, so 1100 and 1100.00 both match. The expected 1100 is 1000
        // already held plus the 100 just paid.
        Customers.await(() -> profileAccount(cheque) != null && profileAccount(cheque).getBalance().compareTo(new BigDecimal("1100")) == 0,
                "Ann's R1000 and Bob's R100", 20);
    }

    @Test
    public void friendUnfriendsThemselfFromTheTilesMenu() {
        GridView grid = shared("Cara", "821430011", "Dumi", "821430012");
        // The old adapter is kept so the wait below can tell when a new adapter instance has
        // replaced it.
        ListAdapter tiles = grid.getAdapter();
        // Opens the menu of the tile whose account is a friend's and picks the "t_unfriend" entry.
        TileMenuJobTest.menu(Customers.shown, pa -> pa.isFriend(), "t_unfriend");
        AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This will remove you as a friend from Cara's account titled \"Cheque account\". Are you sure?",
                ((TextView) sure.findViewById(android.R.id.message)).getText().toString());
        sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the bank took it: the dashboard fetches its tiles again
        Customers.await(() -> grid.getAdapter() != tiles, "the tiles fetched again", 20);

        GridView again = TileDragJobTest.grid(Customers.logIn(friend));
        // After logging in again as the friend, no tile on the fresh grid may still be marked as a
        // friend's account.
        for (int i = 0; i < again.getChildCount(); i++) assertFalse(TileDragJobTest.account(again.getChildAt(i)).isFriend());
        Customers.logIn(owner);
        // Reopens the owner's friends screen from the saved intent and checks it against a count
        // of 0.
        ProfileJobTest.friends(AppRunner.start(ownersFriends), 0);
    }

    /** The owner adds the friend on their cheque account from its friends screen; the friend's dashboard once it shows the friend's tile. */
    private GridView shared(String ownerName, String ownerCell, String friendName, String friendCell) {
        owner = Customers.register(ownerName, ownerCell);
        Activity accounts = Customers.logIn(owner);
        // The profile must be loaded before the tile menu can be reached from the canvas.
        Customers.await(() -> ((BZApplication) accounts.getApplication()).getCustomerProfile() != null, "the owner's profile", 20);
        ownersFriends = TileMenuJobTest.fromTile(accounts, "Cheque account", "t_friends", FriendsActivity.class);
        friend = Customers.register(friendName, friendCell);
        // The cell number is given with a leading "0", e.g. "821430002" becomes "0821430002".
        ProfileJobTest.befriend(ownersFriends, friendName, "0" + friendCell);
        GridView grid = TileDragJobTest.grid(Customers.logIn(friend));
        // Blocks until the shared tile is on the friend's grid, so callers get a grid that already
        // holds it.
        tile(grid, true);
        return grid;
    }

    /** The tile of the friend's cheque account, or of the customer's own. */
    private static View tile(GridView grid, boolean friends) {
        // A one-element array, because the lambda may only capture effectively final locals.
        View[] found = new View[1];
        Customers.await(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                ProfileAccount account = TileDragJobTest.account(grid.getChildAt(i));
                // Account type is stored as an int, so it is compared with the CHECK ordinal. If
                // several tiles match, the last one wins.
                if (account.isFriend() == friends && account.getAccounttype() == AccountType.CHECK.ordinal()) found[0] = grid.getChildAt(i);
            }
            // Returning false keeps the await polling until its limit of 20.
            return found[0] != null;
        }, friends ? "the friend's tile" : "the own cheque tile", 20);
        return found[0];
    }

    /** The account in the logged-in customer's profile. */
    private static za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount profileAccount(long id) {
        // Null until the application holds a profile, so the balance wait keeps polling.
        CustomerProfile profile = ((BZApplication) RuntimeEnvironment.getApplication()).getCustomerProfile();
        if (profile == null) return null;
        // Entries marked as friend are skipped, so the owner's own record of the account is found
        // even if a friend entry carries the same id.
        return profile.getProfileAccounts().stream().filter(a -> a.getAccountid() == id && !a.isFriend()).findFirst().orElse(null);
    }
}
