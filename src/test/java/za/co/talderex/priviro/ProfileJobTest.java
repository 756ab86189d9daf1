/*
 * Drives the app's profile screens end to end under Robolectric. Each test puts a customer on the
 * dashboard with Customers.dashboard and opens a screen the way a user would: from a tile, or from
 * the toolbar's "Who am I" item and then a row of its options list. It then acts on that screen
 * and polls with Customers.await until the result shows, because the app answers on its own
 * threads. Every test uses its own cell number. The static helpers befriend, friends,
 * proofOfAddress and waitForView are package-visible, while whoAmIOption, tile and status stay
 * private.
 */
package za.co.talderex.priviro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import java.io.File;
import java.nio.file.Files;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import za.co.talderex.priviro.types.AppDocumentVO;
import za.co.torbeto.phoenix.common.global.friend.dto.Friend;

/** Friends, profile (who am I), KYC documents, paired devices and app settings, from the dashboard's tiles and menus. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

    /**
     * StandIns.start runs once for the class, before any test, and every test below relies on it
     * having run.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Test
    public void friendIsAddedAndUnfriended() {
        Activity accounts = Customers.dashboard("Ann", "821170001");
        // The intent the cheque tile starts for FriendsActivity is kept and used twice: once to
        // add the friend and once to reopen the list.
        Intent friendsTile = TileMenuJobTest.fromTile(accounts, "Cheque account", "t_friends", FriendsActivity.class);
        // Bob joins the bank (on this phone, as the fixture registers) while Ann stays logged in
        Customers.register("Bob", "821170002");
        befriend(friendsTile, "Bob", "0821170002");
        // A fresh FriendsActivity built from the same intent loads its list again, so it holds the
        // friend just added.
        Activity again = AppRunner.start(friendsTile);
        ListView friendsList = friends(again, 1);
        assertEquals("Bob", ((Friend) friendsList.getAdapter().getItem(0)).getNickName());

        // The row's view is built from the adapter and clicked at position 0, which selects the
        // only friend before delete is pressed.
        friendsList.performItemClick(friendsList.getAdapter().getView(0, null, friendsList), 0, 0);
        View delete = again.findViewById(R.id.mnu_deleteFriend);
        // The delete item gets a raw ACTION_UP touch, with down time and event time both set to
        // now, instead of performClick.
        long now = SystemClock.uptimeMillis();
        delete.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        // Idling lets the confirmation dialog show before ShadowDialog.getLatestDialog reads it.
        Customers.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The list object from before is polled, and the wait ends when its adapter count drops to
        // 0.
        Customers.await(() -> friendsList.getAdapter().getCount() == 0, "the friend removed", 20);
    }

    @Test
    public void changedEmailIsReadBack() {
        Activity accounts = Customers.dashboard("Cat", "821170011");
        // Row 0 of the options list opens WhoAmINewActivity.
        Activity page = whoAmIOption(accounts, 0, WhoAmINewActivity.class);
        EditText email = waitForView(page, R.id.emailaddress);
        email.setText("cat.new@mail.example");
        Spinner dwelling = page.findViewById(R.id.res_dwelling_option);
        // If the dwelling spinner starts at position 0, it is moved to 1, so the value submitted
        // is not the first entry.
        if (dwelling.getSelectedItemPosition() == 0) dwelling.setSelection(1);
        Customers.idle();
        Button next = page.findViewById(R.id.submit_btn);
        // The same submit button is pressed three times. The first press leaves the email page,
        // which shows as the email field leaving the view tree. The button text then reads Update,
        // and after the next press it reads Finish.
        next.performClick();
        Customers.await(() -> page.findViewById(R.id.emailaddress) == null, "the next page", 20);
        next.performClick();
        Customers.await(() -> "Update".contentEquals(next.getText()), "Update", 20);
        next.performClick();
        Customers.await(() -> "Finish".contentEquals(next.getText()), "Finish", 20);
        // the updated page shown (its fragment reads the screen's request, which the next WhoAmI screen replaces)
        ((FragmentActivity) page).getSupportFragmentManager().executePendingTransactions();

        // The options are opened again for a new WhoAmINewActivity, and its email field must hold
        // the address saved above.
        Activity reread = whoAmIOption(accounts, 0, WhoAmINewActivity.class);
        assertEquals("cat.new@mail.example", ((EditText) waitForView(reread, R.id.emailaddress)).getText().toString());
    }

    @Test
    public void uploadedKycDocumentIsListed() throws Exception {
        Activity accounts = Customers.dashboard("Dan", "821170021");
        // Row 1 of the options list opens FICADocsActivity.
        Activity docs = whoAmIOption(accounts, 1, FICADocsActivity.class);
        GridView grid = docs.findViewById(R.id.documents_grid);
        Customers.await(() -> grid.getAdapter() != null, "the documents", 20);
        // Before any upload, the proof of address tile's status reads Required!.
        assertEquals("Required!", status(grid, tile(grid, "Proof of address")));
        proofOfAddress(docs);
    }

    /** The proof of address's clip, a file chosen in the file browser: listed as received. */
    static void proofOfAddress(Activity docs) throws Exception {
        // The grid's adapter may not be set yet when the screen opens, so it is awaited first.
        GridView grid = docs.findViewById(R.id.documents_grid);
        Customers.await(() -> grid.getAdapter() != null, "the documents", 20);
        // The tile's view is built at the position found by document type, and its attach_clip is
        // clicked, which must start FileBrowser for a result.
        grid.getAdapter().getView(tile(grid, "Proof of address"), null, grid).findViewById(R.id.attach_clip).performClick();
        ShadowActivity.IntentForResult browse = shadowOf(docs).getNextStartedActivityForResult();
        assertEquals(FileBrowser.class.getName(), browse.intent.getComponent().getClassName());
        // A small file that starts with a PDF header line is written to the cache directory, so
        // there is a real path to hand back.
        File file = new File(docs.getCacheDir(), "utility-bill.pdf");
        Files.write(file.toPath(), "%PDF-1.4 utility bill".getBytes());
        // The browser's answer goes back with RESULT_OK and the file's path under selectedFile, as
        // FileBrowser would return a picked file.
        shadowOf(docs).receiveResult(browse.intent, Activity.RESULT_OK, new Intent().putExtra("selectedFile", file.getPath()));
        // The tile position is looked up again on every poll, so a reloaded adapter is still read
        // by document type.
        Customers.await(() -> "Received".equals(status(grid, tile(grid, "Proof of address"))), "the document received", 20);
    }

    @Test
    public void oldDeviceIsUnpairedFromTheNewOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity accounts = Customers.dashboard("Eve", "821170031");
        // The serial is read before the new installation file is written, so it names the old
        // device.
        String oldDevice = ZeroPreferences.getDeviceSerial(app);
        // the customer's new phone: another installation of the app
        new UniqueInstallID().updateInstallationFile(app);

        // Row 3 of the options list opens PairedDevicesActivity, and exactly one entry (the old
        // device) is expected.
        Activity devices = whoAmIOption(accounts, 3, PairedDevicesActivity.class);
        RecyclerView list = devices.findViewById(R.id.paired_devices_list);
        Customers.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1, "the paired device", 20);
        // A RecyclerView makes no child views until it is measured and laid out, and a 1000 by
        // 2000 layout gives it a child at index 0 to click.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performClick();
        // Clicking the device starts PairedUsersActivity, and its deviceSerial extra must be the
        // old device's serial.
        Intent usersIntent = Customers.started(PairedUsersActivity.class);
        assertEquals(oldDevice, usersIntent.getStringExtra("deviceSerial"));
        Activity users = AppRunner.start(usersIntent);
        ListView userList = users.findViewById(R.id.paired_devices_users_list);
        Customers.await(() -> userList.getAdapter() != null && userList.getAdapter().getCount() == 1, "the device's user", 20);
        userList.performItemClick(userList.getAdapter().getView(0, null, userList), 0, 0);
        View unpair = users.findViewById(R.id.unpair_device);
        // Unpair must be visible once the user row is selected, before it is pressed.
        assertEquals(View.VISIBLE, unpair.getVisibility());
        unpair.performClick();
        // Idling lets the confirmation dialog show before it is read.
        Customers.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the old device's list reloads without the user
        Customers.await(() -> userList.getAdapter().getCount() == 0, "the user unpaired", 20);
    }

    @Test
    public void canvasSettingsChange() {
        Application app = RuntimeEnvironment.getApplication();
        Activity accounts = Customers.dashboard("Fay", "821170041");
        // Row 2 of the options list opens AppSettingsActivity.
        Activity settings = whoAmIOption(accounts, 2, AppSettingsActivity.class);
        CheckBox transactions = settings.findViewById(R.id.show_account_transactions);
        // The defaults checked here are that transactions are shown and the daily mail is not
        // suppressed.
        assertTrue(transactions.isChecked());
        transactions.setChecked(false);
        CheckBox dailyEmail = settings.findViewById(R.id.suppress_daily_mail);
        assertFalse(dailyEmail.isChecked());
        dailyEmail.setChecked(true);
        settings.findViewById(R.id.btnSubmit).performClick();
        // The settings screen finishing is what marks the save as done.
        Customers.await(settings::isFinishing, "the settings saved", 20);
        // back on the dashboard, it reloads the profile and reads the settings back
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(accounts);
        Customers.await(() -> !((BZApplication) app).getCustomerProfile().isViewTransactionList()
                && ((BZApplication) app).getCustomerProfile().isDailyEmailSummaryEnabled(), "the settings read back", 20);
    }

    // --- the app's own ways in

    /** Friends from the account's tile: "+", the customer found by name and cell, confirmed and added. */
    static void befriend(Intent friendsTile, String name, String cell) {
        // The list's adapter is awaited first, so the screen has loaded before the add item is
        // pressed.
        Activity friends = AppRunner.start(friendsTile);
        ListView list = friends.findViewById(R.id.friends_list);
        Customers.await(() -> list.getAdapter() != null, "the friends", 20);
        // The add item must start AddFriendPromptActivity, which is then run with that started
        // intent.
        friends.findViewById(R.id.mnu_addFriends).performClick();
        Activity prompt = AppRunner.start(Customers.started(AddFriendPromptActivity.class));
        ((EditText) prompt.findViewById(R.id.invite_friend_name)).setText(name);
        ((EditText) prompt.findViewById(R.id.invite_friend_cellno)).setText(cell);
        Button confirm = prompt.findViewById(R.id.btnConfirm);
        // Confirm is pressed twice: the first press finds the customer by name and cell and turns
        // its text to Confirm, and the second turns it to Finish.
        confirm.performClick();
        Customers.await(() -> "Confirm".contentEquals(confirm.getText()), "Confirm", 20);
        confirm.performClick();
        Customers.await(() -> "Finish".contentEquals(confirm.getText()), "Finish", 20);
    }

    /** The friends screen's list once it holds that many. */
    static ListView friends(Activity friendsScreen, int count) {
        ListView list = friendsScreen.findViewById(R.id.friends_list);
        // Only an adapter count equal to the wanted one ends the wait; any other count keeps
        // polling.
        Customers.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count, count + " friends", 20);
        return list;
    }

    /** "Who am I" from the dashboard's menu, then the option at that row: the screen it opens. */
    private static Activity whoAmIOption(Activity accounts, int row, Class<? extends Activity> screen) {
        Menu menu = ((Toolbar) accounts.findViewById(R.id.accounts_toolbar)).getMenu();
        // The toolbar's menu can still be empty just after the dashboard shows, so its size is
        // awaited.
        Customers.await(() -> menu.size() > 0, "the dashboard's menu", 20);
        for (int i = 0; i < menu.size(); i++) {
            // Every item titled "Who am I" is triggered through performIdentifierAction with its
            // item id.
            if ("Who am I".contentEquals(menu.getItem(i).getTitle())) menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
        }
        Activity options = AppRunner.start(Customers.started(WhoAmIOptionsActivity.class));
        ListView list = options.findViewById(R.id.whoami_options);
        // The row is passed as both the position and the id of the click.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return AppRunner.start(Customers.started(screen));
    }

    /**
     * Returns the first adapter position whose document type equals type, ignoring case. If none
     * matches, it throws an AssertionError that names the type.
     */
    private static int tile(GridView grid, String type) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (type.equalsIgnoreCase(((AppDocumentVO) grid.getAdapter().getItem(i)).getDocumentType())) return i;
        }
        throw new AssertionError("no tile " + type);
    }

    private static String status(GridView grid, int position) {
        return ((AppDocumentVO) grid.getAdapter().getItem(position)).getStatus();
    }

    @SuppressWarnings("unchecked")
    static <V extends View> V waitForView(Activity a, int id) {
        // The view's resource entry name labels the wait, so a timeout names the missing view.
        Customers.await(() -> a.findViewById(id) != null, a.getResources().getResourceEntryName(id), 20);
        // The cast to V is unchecked, so asking for the wrong view type fails only where the
        // caller uses the result.
        return (V) a.findViewById(id);
    }
}
