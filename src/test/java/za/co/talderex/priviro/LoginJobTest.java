package za.co.talderex.priviro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.TypeOfUser;
import za.co.talderex.priviro.types.ZTileListItem;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.MenuOption;

/** Log in, the accounts canvas, a card lock and the history, against the bank's stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginJobTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Test
    public void pinOpensTheAccountsWithTheirBalances() {
        AccountsActivity accounts = (AccountsActivity) Customers.logIn(Customers.register("Lerato", "821310001"));
        View tile = chequeTile(accounts);
        // The tile's title must be the account's name exactly.
        assertEquals(account(tile).getName(), ((TextView) tile.findViewById(R.id.title)).getText().toString());
        // the account's balance, in whole rand
        assertEquals(String.valueOf(account(tile).getBalance().intValue()),
                ((TextView) tile.findViewById(R.id.accountBalance)).getText().toString().replaceAll("\\D", ""));
    }

    @Test
    public void wrongPinShowsTheAppsError() {
        Customers.register("Sipho", "821310002");
        // Clears activities queued by registration, so the final assertNull sees only what this
        // login attempt started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        // The five PIN boxes are filled in order, one character each.
        int[] pins = {R.id.login_pin_0_0_0, R.id.login_pin_0_0_1, R.id.login_pin_0_0_2, R.id.login_pin_0_0_3, R.id.login_pin_0_0_4};
        // The stored PIN reversed, e.g. "12345" gives "54321". Customers.PIN must have at least
        // five characters, or substring throws.
        String wrong = new StringBuilder(Customers.PIN).reverse().toString();
        for (int i = 0; i < pins.length; i++) {
            ((EditText) login.findViewById(pins[i])).setText(wrong.substring(i, i + 1));
        }
        TextView error = login.findViewById(R.id.loginPINErrorMsg);
        Customers.await(() -> error.getVisibility() == View.VISIBLE && error.getText().length() > 0, "the PIN error");
        assertEquals("Invalid PIN", error.getText().toString());
        // No queued activity means the wrong PIN did not move past the login screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The server ends the session (the customer is forgotten); the canvas's next call finds the token refused. */
    @Test
    public void refusedTokenReturnsToLogin() throws Exception {
        TypeOfUser user = Customers.register("Naledi", "821310003");
        AccountsActivity accounts = (AccountsActivity) Customers.logIn(user);
        chequeTile(accounts);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        // ForgetAll is an inner class of LoginActivity, so it is created through a login instance.
        // get() blocks until it returns, and the result must mention "deleted".
        assertTrue(login.new ForgetAll().execute(user.getUserID()).get().toString().contains("deleted"));
        Customers.idle();
        // Triggers the canvas's next server call, which now meets the refused token.
        pullToRefresh(accounts.findViewById(R.id.accounts_refresh));
        Customers.follow(LoginActivity.class);
        assertEquals("You logon timed out - please log on again", ShadowToast.getTextOfLatestToast());
        // The canvas closes itself as login reopens.
        assertTrue(accounts.isFinishing());
    }

    /** The canvas pulled down: its refresh listener runs as the swipe would run it. */
    private static void pullToRefresh(SwipeRefreshLayout pull) throws Exception {
        // Reads the private field "mListener" by reflection. If the library renames it,
        // getDeclaredField throws NoSuchFieldException and the test fails.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
    }

    @Test
    public void lockedCardIsKeptAndShown() {
        AccountsActivity accounts = (AccountsActivity) Customers.logIn(Customers.register("Kagiso", "821310004"));
        View tile = chequeTile(accounts);
        tile.findViewById(R.id.tileMenu).performClick();
        // The tile's popup window holds the tile menu as its content view.
        ListView menu = (ListView) ((TileViewHolder) tile.getTag()).getPopupWindow().getContentView();
        TileMenuJobTest.click(menu, "t_card");
        // After "t_card" is clicked, the card submenu's popup is found as a tag on the tile menu
        // under R.id.menuItemImage.
        ListView cardMenu = (ListView) ((PopupWindow) menu.getTag(R.id.menuItemImage)).getContentView();
        TileMenuJobTest.click(cardMenu, "c_lock");
        Customers.await(() -> "Card is now locked".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), "the lock");
        // the canvas is fetched again: the card on the tile is locked and offers to unlock
        Customers.await(() -> account(chequeTile(accounts)).getCard().isCardLocked(), "the locked card on the tile");
        assertEquals("Locked", account(chequeTile(accounts)).getCard().getCardStatusLine1());
        assertTrue(account(chequeTile(accounts)).getCard().getMenuOptions().stream().anyMatch(m -> m.getFieldName().equals("c_unlock")));
    }

    /** A transaction the customer made (a savings account opened with R250 from the cheque account), listed and opened. */
    @Test
    public void historyListsATransactionAndItsDetail() {
        TypeOfUser user = Customers.register("Zanele", "821310005");
        // Opens a savings account named "Holiday", funded with 250.
        AddAccountJobTest.open(Customers.logIn(user), AccountType.SAVINGS, "Holiday", "250");
        // Logs in again, so the canvas is built from the profile after the new account.
        AccountsActivity accounts = (AccountsActivity) Customers.logIn(user);
        // A tap on the balance opens the account's history.
        chequeTile(accounts).findViewById(R.id.accountBalance).performClick();
        TransactionHistoryActivity history = Customers.follow(TransactionHistoryActivity.class);
        ListView list = history.findViewById(R.id.transactions_list);
        Customers.await(() -> list.getAdapter().getCount() > 0, "the history");
        // the newest first: the first deposit, out of the cheque account into the account the customer named
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.transaction_title)).getText().toString().contains("Holiday"));
        assertEquals("-250.00", ((TextView) row.findViewById(R.id.transaction_amount)).getText().toString());
        // Opens the first row's detail as a real item tap would.
        list.performItemClick(row, 0, list.getItemIdAtPosition(0));
        TransactionHistoryDetailActivity detail = Customers.follow(TransactionHistoryDetailActivity.class);
        ListView details = detail.findViewById(R.id.transaction_details);
        Customers.await(() -> details.getAdapter() != null, "the transaction's detail");
        assertTrue(((TextView) detail.findViewById(R.id.history_line_1)).getText().toString().contains("Holiday"));
        assertEquals("-250.00", ((TextView) detail.findViewById(R.id.transaction_amount)).getText().toString());
        // "(?s)" lets ".*" cross newlines. [^\n]* keeps "Holiday" on the same line as "Reference:
        // " in the label-and-value text rows() builds.
        assertTrue(rows(details).matches("(?s).*Reference: [^\\n]*Holiday.*"));
    }

    /** The screen each menu entry of the canvas opens; null: an action on the canvas itself, no screen. */
    private static final Map<String, Class<? extends Activity>> SCREENS = new HashMap<>();

    static {
        // Pairs of menu field name and screen class. "Who am I" and "Tasks" are options-menu
        // titles, which opened() also looks up by title.
        Object[][] screens = {{"t_pay", PaymentsActivity.class}, {"t_transfer", TransferActivity.class},
                {"t_buy", BuyActivity.class}, {"t_sendmoney", SendMoneyActivity.class}, {"t_friends", FriendsActivity.class},
                {"t_statement", StatementsAndDocumentsActivity.class}, {"t_settings", AccountSettingsActivity.class},
                {"t_authorise", AccountAuthorisationsActivity.class}, {"t_documents", FICADocsActivity.class},
                {"t_dashboard", null}, {"c_settings", CardSettingsActivity.class}, {"c_details", NewCardActivity.class},
                {"c_replace", NewCardActivity.class}, {"c_activate", CardSettingsActivity.class}, {"c_order", NewCardActivity.class},
                {"c_lock", null}, {"c_cancel", null},
                {"Who am I", WhoAmIOptionsActivity.class}, {"Tasks", TasksActivity.class}};
        // Unchecked cast of each second element; a null value marks an entry that opens no screen.
        for (Object[] s : screens) SCREENS.put((String) s[0], (Class<? extends Activity>) s[1]);
    }

    @Test
    public void everyMenuEntryOpensItsScreen() {
        AccountsActivity accounts = (AccountsActivity) Customers.logIn(Customers.register("Thabo", "821310006"));
        ListView menu = tileMenu(accounts);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            String entry = ((MenuOption) menu.getAdapter().getItem(i)).getFieldName();
            // "t_card" opens a submenu, so its entries are walked in place of checking a screen.
            if (entry.equals("t_card")) {
                // The card menu is reopened for each click through a fresh tile menu.
                ListView cards = cardMenu(accounts);
                for (int j = 0; j < cards.getAdapter().getCount(); j++) {
                    String card = ((MenuOption) cards.getAdapter().getItem(j)).getFieldName();
                    // "c_lock" opens no screen and is skipped. "c_cancel" is worked through
                    // because ordering again afterwards does open one.
                    if (opens(card) || card.equals("c_cancel")) {
                        TileMenuJobTest.click(cardMenu(accounts), card);
                        // These two entries ask for confirmation first; the positive button
                        // accepts.
                        if (card.equals("c_activate") || card.equals("c_cancel")) {
                            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                        }
                        if (card.equals("c_cancel")) {
                            // a cancelled card can only be ordered again
                            Customers.await(() -> account(chequeTile(accounts)).getCard().getMenuOptions().size() == 1, "the cancelled card");
                            // Reassigning card makes opened() check the ordering screen in place
                            // of the cancel entry, which has none.
                            TileMenuJobTest.click(cardMenu(accounts), card = "c_order");
                        }
                        opened(card);
                    }
                }
            } else if (opens(entry)) {
                TileMenuJobTest.click(tileMenu(accounts), entry);
                opened(entry);
            }
        }
        // The options menu is built on a RoboMenu, and each item is selected and checked by its
        // title.
        RoboMenu options = new RoboMenu(accounts);
        assertTrue(accounts.onCreateOptionsMenu(options));
        for (int i = 0; i < options.size(); i++) {
            accounts.onOptionsItemSelected(options.getItem(i));
            opened(options.getItem(i).getTitle().toString());
        }
    }

    /**
     * Fails on an unlisted entry; otherwise true when the entry starts a screen.
     */
    private static boolean opens(String entry) {
        assertTrue("unknown menu entry " + entry, SCREENS.containsKey(entry));
        return SCREENS.get(entry) != null;
    }

    /** The entry's screen was started and sets up. */
    private static void opened(String entry) {
        // The entry's class must be the activity that was started.
        Activity screen = Customers.follow(SCREENS.get(entry));
        // one account: nothing to transfer to, so the transfer screen closes at once, saying so
        if (screen instanceof TransferActivity) {
            assertEquals("No valid receiving accounts in legal entity to facilitate money transfer", ShadowToast.getTextOfLatestToast());
        } else {
            // The entry name is the failure message, so a failed assert shows which menu entry
            // closed its screen.
            assertFalse(entry, screen.isFinishing());
        }
    }

    /** The cheque tile's menu, opened from its menu button. */
    private static ListView tileMenu(Activity accounts) {
        View tile = chequeTile(accounts);
        tile.findViewById(R.id.tileMenu).performClick();
        // Each call builds view 0 afresh through getView with no view to reuse, then clicks that
        // view's menu button.
        return (ListView) ((TileViewHolder) tile.getTag()).getPopupWindow().getContentView();
    }

    /** The card menu beside the cheque tile's menu. */
    private static ListView cardMenu(Activity accounts) {
        ListView menu = tileMenu(accounts);
        TileMenuJobTest.click(menu, "t_card");
        return (ListView) ((PopupWindow) menu.getTag(R.id.menuItemImage)).getContentView();
    }

    /** The canvas's cheque tile once the profile has arrived (the first tile). */
    private static View chequeTile(Activity accounts) {
        // Waits for at least one tile, so getView(0, …) below has a position to build.
        GridView grid = accounts.findViewById(R.id.accounts_grid);
        Customers.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, "the account tiles");
        return grid.getAdapter().getView(0, null, grid);
    }

    private static ProfileAccount account(View tile) {
        return ((TileViewHolder) tile.getTag()).getProfileAccount();
    }

    /**
     * One line per row, "label: value" from text1 and text2, each ended by a newline.
     */
    private static String rows(ListView list) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            all.append(((TextView) row.findViewById(android.R.id.text1)).getText()).append(": ")
                    .append(((TextView) row.findViewById(android.R.id.text2)).getText()).append('\n');
        }
        return all.toString();
    }

    /** A notice given: the notice tile lists it in rows of its own, and the cheque tile's rows keep their date and amount. */
    @Test
    public void chequeTileRowsStayBesideAGivenNotice() throws Exception {
        // A customer who already holds a notice account, as built by TransferJobTest.
        TypeOfUser user = TransferJobTest.customerWithNotice("Palesa", "821310007");
        Activity give = AppRunner.start(TileMenuJobTest.fromTile(Customers.shown, "Notice", "t_withdraw", GiveNoticeActivity.class));
        // the form's spinner reports its first selection on a later layout pass
        for (int k = 0; k < 10; k++) Customers.idle();
        Customers.await(() -> give.findViewById(R.id.amount) != null, "the notice form");
        ((EditText) give.findViewById(R.id.amount)).setText("120");
        ((EditText) give.findViewById(R.id.reference)).setText("School fees");
        TextView submit = give.findViewById(R.id.btnSubmit);
        // One button steps through the form: the first click turns it into "Confirm", the second
        // into "Finish".
        submit.performClick();
        Customers.await(() -> "Confirm".contentEquals(submit.getText()), "Confirm");
        submit.performClick();
        Customers.await(() -> "Finish".contentEquals(submit.getText()), "Finish");

        // A fresh login, so the canvas is built from the profile after the notice was given.
        GridView grid = Customers.logIn(user).findViewById(R.id.accounts_grid);
        // A one-element array, so the polling lambda can hand the found list back out.
        ListView[] cheque = new ListView[1];
        Customers.await(() -> {
            boolean noticeListed = false;
            // Reset on every poll, so a list from an earlier pass is not kept.
            cheque[0] = null;
            for (int i = 0; i < grid.getChildCount(); i++) {
                TileViewHolder tile = (TileViewHolder) grid.getChildAt(i).getTag();
                // Children without a holder or account are skipped.
                if (tile == null || tile.getProfileAccount() == null) continue;
                ListView list = tile.getTasksOrTransactionsList();
                // If several tiles are named "Notice", the last one decides.
                if ("Notice".equals(tile.getProfileAccount().getName())) noticeListed = tile.getProfileAccount().getNoticeCount() > 0;
                if ("Cheque account".equals(tile.getProfileAccount().getName()) && list.getAdapter() != null && list.getAdapter().getCount() > 0) cheque[0] = list;
            }
            return noticeListed && cheque[0] != null;
        }, "the cheque tile's rows and the notice listed");
        View row = cheque[0].getAdapter().getView(0, null, cheque[0]);
        // The second column of the first cheque row must show that item's description.
        assertEquals(((ZTileListItem) cheque[0].getAdapter().getItem(0)).getDescription(), ((TextView) row.findViewById(R.id.snd_col)).getText().toString());
        // The first cheque row must still have its third column.
        assertNotNull("the amount column", row.findViewById(R.id.trd_col));
    }
}
