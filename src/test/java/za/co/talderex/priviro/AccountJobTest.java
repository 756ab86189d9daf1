/*
 * Runs the dashboard's account jobs end to end under Robolectric, with StandIns started once for
 * the whole class. Each test registers a new customer with its own number, logs in, and reaches a
 * screen through fromTile. fromTile opens the first tile's popup menu, taps the named line and,
 * for card jobs, a line of the card submenu, then returns the intent the dashboard started.
 * AppRunner.start runs that intent, and Customers.await polls until the page's button reads
 * Confirm or Finish. Several tests then log in again or restart the screen, so the saved change is
 * read back from fresh data.
 */
package za.co.talderex.priviro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import za.co.talderex.priviro.types.TypeOfUser;
import za.co.torbeto.phoenix.common.external.enums.AccountDocumentType;

/** Statements, card settings, a new card and account settings, from the dashboard's tiles and card menu. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Runs once before any test in the class, so every test shares the same StandIns.
        StandIns.start();
    }

    @Test
    public void statementIsListedAndSent() {
        // The number passed to register differs in each test, so no test meets another test's
        // customer.
        Activity accounts = Customers.logIn(Customers.register("Sue", "821160001"));
        Activity docs = AppRunner.start(fromTile(accounts, StatementsAndDocumentsActivity.class, "t_statement"));
        Spinner type = docs.findViewById(R.id.documenttype);
        // The spinner's adapter is set only after the document types arrive, so the test waits for
        // it before reading items.
        Customers.await(() -> type.getAdapter() != null, "the document types", 20);
        // Each matching item sets the selection, so if the enum appeared twice the later position
        // would win; if it never appears, the selection stays where it was.
        for (int i = 0; i < type.getAdapter().getCount(); i++)
            if (type.getAdapter().getItem(i) == AccountDocumentType.ACCOUNT_STATEMENTS) type.setSelection(i);
        Spinner period = docs.findViewById(R.id.period);
        // Requires more than one period so that position 1 exists; the line below picks that
        // second period.
        Customers.await(() -> period.getAdapter() != null && period.getAdapter().getCount() > 1, "the periods", 20);
        period.setSelection(1);
        // Lets the spinner's selection callbacks run on the main looper before the button is
        // pressed.
        Customers.idle();
        Button email = docs.findViewById(R.id.btnConfirm);
        email.performClick();
        // The button's text turning to Finish is the signal that the request completed; only after
        // that is the status text read.
        Customers.await(() -> "Finish".contentEquals(email.getText()), "Finish", 20);
        String status = ((TextView) docs.findViewById(R.id.status)).getText().toString();
        // The status is passed as the assertion message, so a failure shows what the page actually
        // said.
        assertTrue(status, status.contains(docs.getString(R.string.statements_and_letters_success)));
    }

    @Test
    public void cardAuthoriserIsChangedAndReadBack() {
        Activity accounts = Customers.logIn(Customers.register("Cas", "821160002"));
        Intent intent = fromTile(accounts, CardSettingsActivity.class, "t_card", "c_settings");
        CardSettingsActivity settings = (CardSettingsActivity) AppRunner.start(intent);
        Customers.await(() -> settings.findViewById(R.id.support1) != null, "the card settings", 20);
        settings.findViewById(R.id.support1).performClick();
        Customers.idle();
        // The add-designate dialog is looked up by its fragment tag after the click has been
        // idled; its views live in the dialog, not in the activity.
        DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("add_2fa_designate");
        ((EditText) dialog.getDialog().findViewById(R.id.staff_name)).setText("Dee");
        // without a cell number Add is refused: the field says so
        EditText cell = dialog.getDialog().findViewById(R.id.staff_phone);
        // This first Add, with the cell field still empty, is expected to be refused and to set
        // the field's error.
        dialog.getDialog().findViewById(R.id.btnConfirm).performClick();
        assertEquals("Invalid number", String.valueOf(cell.getError()));
        cell.setText("0821160099");
        dialog.getDialog().findViewById(R.id.btnConfirm).performClick();
        Button submit = settings.findViewById(R.id.submit_btn);
        // The page's button turns to Update once the designate is accepted; a second press sends
        // the change.
        Customers.await(() -> "Update".contentEquals(submit.getText()), "Update", 20);
        submit.performClick();
        Customers.await(() -> "Finish".contentEquals(submit.getText()), "Finish", 20);

        // The same intent is started again, which makes a new activity that loads the settings
        // afresh instead of reusing the first screen's state.
        Activity again = AppRunner.start(intent);
        Customers.await(() -> again.findViewById(R.id.support1_title) != null, "the card settings read back", 20);
        assertEquals("Dee", ((TextView) again.findViewById(R.id.support1_title)).getText().toString());
    }

    @Test
    public void renamedAccountShowsOnTheDashboard() {
        TypeOfUser user = Customers.register("Ren", "821160003");
        Activity accounts = Customers.logIn(user);
        Activity settings = AppRunner.start(fromTile(accounts, AccountSettingsActivity.class, "t_settings"));
        Customers.await(() -> settings.findViewById(R.id.title_check) != null, "the account settings", 20);
        ((EditText) settings.findViewById(R.id._inputText)).setText("Holiday cheque");
        Button submit = settings.findViewById(R.id.submit_btn);
        submit.performClick();
        Customers.await(() -> "Confirm".contentEquals(submit.getText()), "Confirm", 20);
        submit.performClick();
        Customers.await(() -> "Finish".contentEquals(submit.getText()), "Finish", 20);

        // A fresh login fetches the profile again, so the tile shows the name as the server now
        // holds it.
        Activity dashboard = Customers.logIn(user);
        // The tile view's tag holds its TileViewHolder, which carries the ProfileAccount the tile
        // was built from.
        Customers.await(() -> "Holiday cheque".equals(((TileViewHolder) chequeTile(dashboard).getTag()).getProfileAccount().getName()),
                "the new name on the tile", 20);
    }

    @Test
    public void backAfterAnEditAsksBeforeDroppingIt() {
        Activity accounts = Customers.logIn(Customers.register("Abe", "821160005"));
        Activity settings = AppRunner.start(fromTile(accounts, AccountSettingsActivity.class, "t_settings"));
        Customers.await(() -> settings.findViewById(R.id.autopay_checkbox) != null, "the account settings", 20);
        settings.findViewById(R.id.autopay_checkbox).performClick();
        // A single autopay toggle is enough to count as an unsaved edit for the back press.
        settings.onBackPressed();
        // the unsaved-changes dialog asks first; the screen stays
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // The back press must not have finished the activity while the dialog is up.
        assertFalse(settings.isFinishing());
    }

    @Test
    public void settingsToConfirmShowTheNewNameAndTheSettings() {
        Activity accounts = Customers.logIn(Customers.register("Tau", "821160041"));
        AccountSettingsActivity settings = (AccountSettingsActivity) AppRunner.start(fromTile(accounts, AccountSettingsActivity.class, "t_settings"));
        Customers.await(() -> settings.findViewById(R.id.title_check) != null, "the account settings", 20);
        ((EditText) settings.findViewById(R.id._inputText)).setText("Rainy day cheque");
        Button submit = settings.findViewById(R.id.submit_btn);
        submit.performClick();
        Customers.await(() -> "Confirm".contentEquals(submit.getText()), "Confirm", 20);
        // the summary to confirm, for an account without a picture of its own: its new name and its settings
        Fragment[] summary = new Fragment[1];
        // A one-slot array lets the lambda store the fragment it found, since a lambda may only
        // capture effectively final locals; it also waits for isResumed so the view exists.
        Customers.await(() -> (summary[0] = settings.getSupportFragmentManager().findFragmentById(R.id.container)) instanceof CheckAccountSettingsFragment2
                && summary[0].isResumed(), "the summary", 20);
        assertEquals("Rainy day cheque", ((TextView) summary[0].requireView().findViewById(R.id.title_check)).getText().toString());
        // BuyJobTest.texts is applied to the settings list view, and its result must include the
        // autopay line.
        assertTrue(BuyJobTest.texts(summary[0].requireView().findViewById(R.id.account_settings)).contains("Autopay not selected"));
    }

    @Test
    public void replacementCardIsOrdered() {
        TypeOfUser user = Customers.register("Nia", "821160004");
        Activity accounts = Customers.logIn(user);
        // The card number is read before ordering so it can be compared with the number after the
        // replacement.
        String pan = ((TileViewHolder) chequeTile(accounts).getTag()).getProfileAccount().getCard().getCardFrontPAN();
        Activity order = AppRunner.start(fromTile(accounts, NewCardActivity.class, "t_card", "c_replace"));
        Button submit = order.findViewById(R.id.submit_btn);
        // Submit is enabled only once the order form is ready, so the wait is on isEnabled rather
        // than on a view's presence.
        Customers.await(submit::isEnabled, "the order form", 20);
        submit.performClick();
        Customers.await(() -> "Finish".contentEquals(submit.getText()), "Finish", 20);

        View again = chequeTile(Customers.logIn(user));
        // Only a changed front PAN is checked; the new number itself is not known ahead of time.
        assertNotEquals(pan, ((TileViewHolder) again.getTag()).getProfileAccount().getCard().getCardFrontPAN());
    }

    /** The canvas's cheque tile once the profile has arrived (the first tile). */
    private static View chequeTile(Activity accounts) {
        GridView grid = accounts.findViewById(R.id.accounts_grid);
        Customers.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, "the account tiles", 20);
        // getView with a null convertView inflates a fresh tile for position 0 instead of reusing
        // a visible one; its tag is the holder the callers cast.
        return grid.getAdapter().getView(0, null, grid);
    }

    /** The cheque tile's menu line, then the card menu's line when given: the screen it starts. */
    private static Intent fromTile(Activity accounts, Class<? extends Activity> screen, String item, String... cardItem) {
        View tile = chequeTile(accounts);
        // Tapping the tile's menu icon builds the popup that the holder then returns.
        tile.findViewById(R.id.tileMenu).performClick();
        ListView menu = (ListView) ((TileViewHolder) tile.getTag()).getPopupWindow().getContentView();
        TileMenuJobTest.click(menu, item);
        // The card submenu's PopupWindow is stored on the first menu's ListView under the
        // menuItemImage key, so the second tap reaches it through that tag.
        if (cardItem.length > 0) TileMenuJobTest.click((ListView) ((PopupWindow) menu.getTag(R.id.menuItemImage)).getContentView(), cardItem[0]);
        // Returns the intent the last tap started, for the caller to run with AppRunner.start.
        return Customers.started(screen);
    }
}
