/*
 * Robolectric tests that drive the own-account transfer, scheduled-transfer and give-notice
 * screens as a customer would, then log in again and check the results against the refreshed
 * customer profile. Each test first builds its own customer through customerWithNotice, which
 * leaves a cheque account at 800 and a 32-day notice account at 200. Screens are opened through
 * start(), which goes via the account tile's menu and then idles so the spinners settle. Balances
 * and accounts are read through account(), which scans whatever CustomerProfile the application
 * currently holds, so a value is only fresh after a login has replaced that profile.
 */
package za.co.talderex.priviro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import java.math.BigDecimal;
import java.util.Calendar;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import za.co.talderex.priviro.types.TypeOfUser;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile;
import za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount;

/** Transfers between own accounts, scheduled transfers and notice on a notice account, from the tiles' menus. */
@RunWith(RobolectricTestRunner.class)
public class TransferJobTest {

    /**
     * Runs once for the whole class, before any test; every test depends on StandIns.start()
     * having been called.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Test
    public void transferMovesTheAmount() throws Exception {
        TypeOfUser user = customerWithNotice("Tara", "821110501");
        // The transfer goes from the cheque account to the notice account, the destination the
        // spinner offers by default.
        Activity confirm = confirmTransfer(start(TransferActivity.class, cheque()), "150");
        Customers.await(() -> "Thank you".equals(text(confirm, R.id.toolbar_title)), "the thank-you page", 20);
        Customers.logIn(user);
        // This polls the profile that the new login loads. After funding, the cheque account holds
        // 800, and 800 less 150 leaves 650.
        Customers.await(() -> new BigDecimal("650").compareTo(cheque().getBalance()) == 0, "a balance of 650", 20);
        // compareTo is used rather than equals, since BigDecimal.equals also compares scale, so
        // 350.00 would not equal 350. The notice account's 200 plus 150 gives 350.
        assertEquals(0, new BigDecimal("350").compareTo(notice().getBalance()));
    }

    @Test
    public void transferOverTheBalanceIsRefused() throws Exception {
        TypeOfUser user = customerWithNotice("Tumi", "821110502");
        BigDecimal balance = cheque().getBalance();
        // 5000 is more than the cheque balance of 800, so a toast is awaited instead of the
        // thank-you page.
        Activity confirm = confirmTransfer(start(TransferActivity.class, cheque()), "5000");
        Customers.await(() -> ShadowToast.getTextOfLatestToast() != null, "the refusal", 20);
        assertNotEquals("Thank you", text(confirm, R.id.toolbar_title));
        // nothing moved: the next login's profile holds both balances as they were
        CustomerProfile before = ((BZApplication) app()).getCustomerProfile();
        Customers.logIn(user);
        Customers.await(() -> ((BZApplication) app()).getCustomerProfile() != before, "the profile after login", 20);
        assertEquals(0, balance.compareTo(cheque().getBalance()));
        // The notice account still holds only the 200 it was funded with.
        assertEquals(0, new BigDecimal("200").compareTo(notice().getBalance()));
    }

    @Test
    public void scheduleIsAddedAndListed() throws Exception {
        customerWithNotice("Thandi", "821110503");
        TransferActivity transfer = (TransferActivity) start(TransferActivity.class, cheque());
        transfer.findViewById(R.id.edit_note).performClick();
        Customers.idle();
        // This is read from the static field only after idling, so the fragment opened by the tap
        // has been created.
        ScheduleTransferFragment schedule = ScheduleTransferFragment.fragment;
        ((Spinner) schedule.requireView().findViewById(R.id.schedule_type)).setSelection(3); // ONCE_OFF
        Customers.idle();
        schedule.requireView().findViewById(R.id.fromdate).performClick();
        Customers.idle();
        // The date is three days ahead, because a once-off schedule for today is refused (see
        // onceOffScheduleForTodayIsNotSent).
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        // The picker is found by the tag the date field shows it under, and its platform
        // DatePickerDialog is driven directly.
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) transfer.getSupportFragmentManager()
                .findFragmentByTag("za.co.talderex.addpayee.fromdatepicker")).getDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button hands the picked date back to the form's field.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Customers.idle();
        ((EditText) schedule.requireView().findViewById(R.id.amount)).setText("1250");
        schedule.requireView().findViewById(R.id.btnConfirm).performClick();
        // en-ZA groups the listed amount's thousands with a no-break space
        Customers.await(() -> text(transfer, R.id.product_type).replace("\u00a0", "").contains("1250.00"), "the schedule listed", 20);
        // The listed entry also names the schedule's type.
        assertTrue(text(transfer, R.id.product_type).contains("once-off"));

        // reopened to edit, only its reference changed, and updated
        transfer.findViewById(R.id.edit_note).performClick();
        Customers.idle();
        ScheduleTransferFragment edit = ScheduleTransferFragment.fragment;
        ((EditText) edit.requireView().findViewById(R.id.reference)).setText("Rent");
        edit.requireView().findViewById(R.id.btnConfirm).performClick();
        // The fragment leaving the activity is the sign that the update call has answered.
        Customers.await(() -> !edit.isAdded(), "the update answered", 20);
        // the transfer screen opened again reads the edit back: the new reference, the amount as it was
        TransferActivity again = (TransferActivity) start(TransferActivity.class, cheque());
        Customers.await(() -> !text(again, R.id.product_type).isEmpty(), "the schedule listed again", 20);
        again.findViewById(R.id.edit_note).performClick();
        Customers.idle();
        View kept = ScheduleTransferFragment.fragment.requireView();
        assertEquals("Rent", ((EditText) kept.findViewById(R.id.reference)).getText().toString());
        assertEquals("1250", ((EditText) kept.findViewById(R.id.amount)).getText().toString());
    }

    @Test
    public void noticeIsGivenAndListed() throws Exception {
        TypeOfUser user = customerWithNotice("Thabo", "821110504");
        Activity give = start(GiveNoticeActivity.class, notice());
        // The same Button is reused across steps; only its label changes as the flow moves from
        // submit to Confirm to Finish.
        Button submit = give.findViewById(R.id.btnSubmit);
        Customers.await(() -> give.findViewById(R.id.amount) != null, "the notice form", 20);
        ((EditText) give.findViewById(R.id.amount)).setText("120");
        ((EditText) give.findViewById(R.id.reference)).setText("School fees");
        // The first press moves the flow to its confirm step, the second sends the notice.
        submit.performClick();
        Customers.await(() -> "Confirm".contentEquals(submit.getText()), "Confirm", 20);
        submit.performClick();
        Customers.await(() -> "Finish".contentEquals(submit.getText()), "Finish", 20);
        Customers.logIn(user);
        // The count is polled because the new login's profile may not list the notice at first.
        Customers.await(() -> notice().getNoticeCount() > 0, "the notice listed", 20);
        ProfileAccount notice = notice();
        assertEquals(1, notice.getNoticeCount());
        assertTrue(notice.getTransactions().get(0).getDescription().endsWith("School fees"));
        // The notice is recorded as a negative amount on the notice account's first transaction.
        assertEquals(0, new BigDecimal("-120").compareTo(notice.getTransactions().get(0).getAmount()));
    }

    /**
     * A new customer (cheque account, R1000) who opens a 32-day notice account with R200 from the cheque account through
     * Add Account's screens; then logged in again, so that the profile holds both.
     */
    static TypeOfUser customerWithNotice(String name, String cell) throws Exception {
        TypeOfUser user = Customers.register(name, cell);
        // logIn returns the screen that AddAccountJobTest.open works from; the notice account is
        // funded with 200 of the cheque account's 1000.
        AddAccountJobTest.open(Customers.logIn(user), AccountType.NOTICE_DEPOSIT_32DAY, "Notice", "200");
        // The profile loaded at the first login lacks the new account, so a second login is needed
        // before notice() can find it.
        Customers.logIn(user);
        Customers.await(() -> notice() != null, "the notice account", 20);
        return user;
    }

    /** Fills the amount, submits, and opens the confirm screen the fees answer leads to; confirms there. */
    private static Activity confirmTransfer(Activity transfer, String amount) throws Exception {
        Customers.locatedAt(-33.92, 18.42);
        // The notice account is the only other account, so the destination spinner must already be
        // on it.
        assertEquals("Notice", ((za.co.talderex.priviro.types.ProfileAccount) ((Spinner) transfer.findViewById(R.id._list)).getSelectedItem()).getName());
        ((EditText) transfer.findViewById(R.id.amount)).setText(amount);
        transfer.findViewById(R.id.btnSubmit).performClick();
        // The confirm screen is started from the intent the submit launched, and is confirmed
        // straight away.
        Activity confirm = AppRunner.start(Customers.started(TransferConfirmActivity.class));
        confirm.findViewById(R.id.btnConfirm).performClick();
        return confirm;
    }

    /** The screen as the account's tile menu opens it: Transfer, or Give notice on the notice account. */
    private static Activity start(Class<? extends Activity> screen, ProfileAccount account) {
        // TransferActivity is opened from the tile menu's "t_transfer" entry; any other screen is
        // opened from "t_withdraw".
        String entry = screen == TransferActivity.class ? "t_transfer" : "t_withdraw";
        Activity a = AppRunner.start(TileMenuJobTest.fromTile(Customers.shown, account.getName(), entry, screen));
        // the spinner reports its first selection on a later layout pass
        for (int k = 0; k < 10; k++) Customers.idle();
        return a;
    }

    private static ProfileAccount cheque() {
        return account(AccountType.CHECK);
    }

    private static ProfileAccount notice() {
        return account(AccountType.NOTICE_DEPOSIT_32DAY);
    }

    private static ProfileAccount account(AccountType type) {
        // Before any login there is no profile; callers such as customerWithNotice wait for a
        // non-null result.
        if (((BZApplication) app()).getCustomerProfile() == null) return null;
        for (ProfileAccount a : ((BZApplication) app()).getCustomerProfile().getProfileAccounts()) {
            // The stored account type is an int matched against the enum's ordinal. The first
            // account of that type wins.
            if (a.getAccounttype() == type.ordinal()) return a;
        }
        return null;
    }

    private static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        // A view not yet laid out yields "", so the polling conditions that call this never throw.
        return v == null ? "" : v.getText().toString();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void monthlyScheduleCountsThePaymentOnItsEndDate() throws Exception {
        customerWithNotice("Themba", "821110505");
        TransferActivity transfer = (TransferActivity) start(TransferActivity.class, cheque());
        transfer.findViewById(R.id.edit_note).performClick();
        Customers.idle();
        View form = ScheduleTransferFragment.fragment.requireView();
        ((Spinner) form.findViewById(R.id.schedule_type)).setSelection(2); // MONTHLY
        Customers.idle();
        // from the 10th of next month to the 15th two months later, paid on the 15th: the last payment is on the end date
        Calendar from = Calendar.getInstance();
        from.add(Calendar.MONTH, 1);
        from.set(Calendar.DAY_OF_MONTH, 10);
        // to is cloned from from, so both start from the same month before to moves two months on.
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.MONTH, 2);
        to.set(Calendar.DAY_OF_MONTH, 15);
        pick(transfer, form, R.id.fromdate, "za.co.talderex.addpayee.fromdatepicker", from);
        pick(transfer, form, R.id.todate, "za.co.talderex.addpayee.todatepicker", to);
        ((Spinner) form.findViewById(R.id.schedule_when)).setSelection(15);
        TextView count = form.findViewById(R.id.schedule_pay_calc);
        Customers.await(() -> count.getText().toString().contains("payment"), "the payments counted", 20);
        // The schedule runs from the 10th of month one to the 15th of month three, paying on the
        // 15th. That gives payments on the 15th of month one, month two and month three, so 3. The
        // text is also passed as the failure message.
        assertTrue(count.getText().toString(), count.getText().toString().startsWith("(3 payments)"));
    }

    @Test
    public void onceOffScheduleForTodayIsNotSent() throws Exception {
        customerWithNotice("Tebogo", "821110506");
        TransferActivity transfer = (TransferActivity) start(TransferActivity.class, cheque());
        transfer.findViewById(R.id.edit_note).performClick();
        Customers.idle();
        ScheduleTransferFragment schedule = ScheduleTransferFragment.fragment;
        View form = schedule.requireView();
        ((Spinner) form.findViewById(R.id.schedule_type)).setSelection(3); // ONCE_OFF
        Customers.idle();
        // Today is picked, which the form rejects.
        pick(transfer, form, R.id.fromdate, "za.co.talderex.addpayee.fromdatepicker", Calendar.getInstance());
        ((EditText) form.findViewById(R.id.amount)).setText("100");
        form.findViewById(R.id.btnConfirm).performClick();
        // Idling repeatedly lets the confirm click's validation run to its end.
        for (int k = 0; k < 10; k++) Customers.idle();
        // today is no valid date: the form asks for one and stays open
        assertEquals("Please select a valid date", String.valueOf(((EditText) form.findViewById(R.id.fromdate)).getError()));
        // The fragment is still attached, so nothing was sent and the form stayed open.
        assertTrue(schedule.isAdded());
    }

    /** The date field tapped and the date set in its picker. */
    private static void pick(TransferActivity transfer, View form, int field, String tag, Calendar day) {
        // Tapping the field shows its picker fragment under the given tag; the idle lets it attach
        // before it is looked up.
        form.findViewById(field).performClick();
        Customers.idle();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) transfer.getSupportFragmentManager()
                .findFragmentByTag(tag)).getDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button writes the date into the tapped field; the idle lets the form react
        // to it.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Customers.idle();
    }
}

