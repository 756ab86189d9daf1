package za.co.talderex.priviro;

import static org.junit.Assert.*;
import static za.co.talderex.priviro.Customers.idle;
import static za.co.talderex.priviro.AppRunner.start;
import static za.co.talderex.priviro.Customers.await;

import android.app.Activity;
import android.content.Intent;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import za.co.talderex.priviro.types.TypeOfUser;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;
import za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount;

/** Adding a business from the dashboard's Add Account tile: its details, addresses, card, owners and terms. */
@RunWith(RobolectricTestRunner.class)
public class AddBusinessJobTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Test
    public void soleOwnerBusinessIsAddedAndShownOnTheDashboard() {
        TypeOfUser user = Customers.register("Bea", "821180101");
        soleOwner(Customers.logIn(user), "BEA BAKERY", "bea.bakery@mail.example");
        ProfileAccount added = AddAccountJobTest.named(Customers.logIn(user), "BEA BAKERY");
        assertEquals(AccountType.CHECK.ordinal(), added.getAccounttype());
    }

    @Test
    public void detailsPageRefusesNextUntilItsRulesHold() {
        AddBusinessAccountActivity biz = business(Customers.logIn(Customers.register("Ben", "821180102")), BusinessType.PTY_LTD);
        details(biz, "BEN HOLDINGS", "ben.holdings@mail.example");
        // a company's number ends in 06, 07 or 09 (23 is a close corporation's)
        Customers.type(biz, R.id.trading_registration_no, "2020/123456/23");
        refused(biz, R.id.trading_registration_no);
        Customers.type(biz, R.id.trading_registration_no, "2020/123456/07");
        // the first deposit covers the business minimum (the header's tag) and no more than the account holds
        Customers.type(biz, R.id.input_transfer_amount, "50");
        refused(biz, R.id.input_transfer_amount);
        Customers.type(biz, R.id.input_transfer_amount, "1000000");
        refused(biz, R.id.input_transfer_amount);
        Customers.type(biz, R.id.input_transfer_amount, ((TextView) biz.findViewById(R.id.transfer_header)).getTag().toString());
        next(biz, AddBusinessAccountFragment2.class);
    }

    @Test
    public void unfinishedBusinessesAreKeptThreeAtMostAndReopen() {
        Activity accounts = Customers.logIn(Customers.register("Dee", "821180103"));
        for (String name : new String[]{"DEE DESIGNS", "DEE DECOR", "DEE DRAPES"}) {
            AddBusinessAccountActivity biz = business(accounts, BusinessType.SOLE_OWNER);
            details(biz, name, "dee@mail.example");
            next(biz, AddBusinessAccountFragment2.class);
            // back to page 1, then out: the draft stays on the device
            biz.onBackPressed();
            await(() -> page(biz, AddBusinessAccountFragment1.class), "page 1", 20);
            biz.onBackPressed();
            assertTrue(biz.isFinishing());
        }
        // a fourth business is refused
        AddBusinessAccountActivity fourth = (AddBusinessAccountActivity) start(choose(accounts, BusinessType.SOLE_OWNER));
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), "the maximum-drafts dialog", 20);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(fourth.isFinishing());

        // a draft, tapped where Add Account lists it, opens on page 1 as it was left
        AddBusinessAccountActivity again = (AddBusinessAccountActivity) start(choose(accounts, "DEE DECOR"));
        await(() -> page(again, AddBusinessAccountFragment1.class)
                && ((Spinner) again.findViewById(R.id.sic_groups_input)).getCount() > 1, "the draft on page 1", 20);
        assertEquals("DEE DECOR", ((TextView) again.findViewById(R.id.registeredname_input)).getText().toString());
        assertEquals(1, ((Spinner) again.findViewById(R.id.sic_groups_input)).getSelectedItemPosition());
        next(again, AddBusinessAccountFragment2.class);
    }

    /** A close corporation needs a Member among its owners: Next on page 5 without one keeps page 5 and says so. */
    @Test
    public void closeCorporationWithoutAMemberStaysOnTheOwnersPage() {
        AddBusinessAccountActivity biz = business(Customers.logIn(Customers.register("Cebo", "821180104")), BusinessType.CC_CLOSED_CORPORATION);
        details(biz, "CEBO CARPENTRY", "cebo@mail.example");
        Customers.type(biz, R.id.trading_registration_no, "2015/123456/23");
        toOwners(biz);
        biz.findViewById(R.id.submit_btn).performClick();
        idle();
        assertTrue(page(biz, AddBusinessAccountFragment5.class));
        assertEquals("At least one owner must be a Member. Please correct.", ((TextView) biz.findViewById(R.id.toast_textview)).getText().toString());
    }

    /** Page 5: a close corporation's member who is a trust, ticked so, gets a text keyboard for the trust's registration number. */
    @Test
    public void memberWhoIsATrustGetsATextKeyboardForItsRegistrationNumber() {
        AddBusinessAccountActivity biz = business(Customers.logIn(Customers.register("Sipho", "821180106")), BusinessType.CC_CLOSED_CORPORATION);
        details(biz, "SIPHO SPARES CC", "sipho@mail.example");
        Customers.type(biz, R.id.trading_registration_no, "2015/123456/23");
        toOwners(biz);
        biz.findViewById(R.id.add_ownersBtn).performClick();
        await(() -> biz.getSupportFragmentManager().findFragmentByTag("addbusiness_add_owner") != null
                && biz.getSupportFragmentManager().findFragmentByTag("addbusiness_add_owner").getView() != null, "the owner dialog", 20);
        View owner = biz.getSupportFragmentManager().findFragmentByTag("addbusiness_add_owner").requireView();
        android.widget.AbsListView roles = owner.findViewById(R.id.roles_list);
        for (int i = 0; i < roles.getAdapter().getCount(); i++)
            if (((za.co.talderex.priviro.types.TypeOfOwnerRole) roles.getAdapter().getItem(i)).getRole().equals("Member"))
                roles.performItemClick(roles.getAdapter().getView(i, null, roles), i, i);
        owner.findViewById(R.id.is_business_checkbox).performClick();
        idle();
        TextView number = owner.findViewById(R.id.passportoridnumber);
        assertEquals(View.VISIBLE, number.getVisibility());
        android.view.inputmethod.EditorInfo keyboard = new android.view.inputmethod.EditorInfo();
        number.onCreateInputConnection(keyboard);
        assertEquals(android.text.InputType.TYPE_CLASS_TEXT, keyboard.inputType & android.text.InputType.TYPE_MASK_CLASS);
    }

    /** Page 5: a staff member who does not bank with us, dropped on an authoriser level, is not placed there; the page says she will be invited. */
    @Test
    public void staffMemberWhoIsNotACustomerDroppedOnAnAuthoriserLevelIsToldOfTheInvitation() {
        AddBusinessAccountActivity biz = business(Customers.logIn(Customers.register("Thandi", "821180105")), BusinessType.SOLE_OWNER);
        details(biz, "THANDI TAILORS", "thandi@mail.example");
        toOwners(biz);
        biz.findViewById(R.id.tile_support_image_1).performClick();
        OwnersJobTest.staff(biz, "Thabang", "0831239876", "Bookkeeper");
        await(() -> biz.findViewById(R.id.support1).getTag() != null, "the staff member's row", 20);
        TileDragJobTest.drag(biz.findViewById(R.id.tile_support_image_1), biz.findViewById(R.id.a_one), "the staff picture");
        assertNull(biz.findViewById(R.id.a_one).getTag());
        assertEquals(biz.getString(R.string.authoriser_not_inbank), ((TextView) biz.findViewById(R.id.snackbar_text)).getText().toString());
    }

    /** A sole owner's business added through Add Account's six pages, its card couriered: done once its card shows. */
    static void soleOwner(Activity accounts, String name, String email) {
        AddBusinessAccountActivity biz = business(accounts, BusinessType.SOLE_OWNER);
        details(biz, name, email);
        toOwners(biz);
        TextView submit = biz.findViewById(R.id.submit_btn);
        submit.performClick();
        await(() -> page(biz, AddBusinessAccountFragment6.class) && "Confirm".contentEquals(submit.getText()), "the confirmation page", 20);
        ((CheckBox) biz.findViewById(R.id.tnc_checkbox)).setChecked(true);
        submit.performClick();
        // the new account's card, once made, shows its number
        TextView pan = biz.findViewById(R.id.card_pan);
        await(() -> "Finish".contentEquals(submit.getText()) && pan.getText().length() == 19 && !pan.getText().toString().startsWith("0000"), "the new card's number", 20);
    }

    /** Pages 1 to 4 passed (the address typed, the card couriered there): page 5 once it shows the owners' tiles. */
    private static void toOwners(AddBusinessAccountActivity biz) {
        next(biz, AddBusinessAccountFragment2.class);
        address(biz);
        next(biz, AddBusinessAccountFragment3.class);
        // the card, named for the business, couriered
        select(biz, R.id.cardDeliveryOption, 2);
        next(biz, AddBusinessAccountFragment4.class);
        Customers.type(biz, R.id.selected_delivery_address_2, "3 Bree Street");
        Customers.type(biz, R.id.selected_delivery_address_3, "Cape Town");
        Customers.type(biz, R.id.selected_delivery_address_4, "8001");
        select(biz, R.id.del_province, 9);
        Customers.pin(biz, biz.findViewById(R.id.cardPin), Customers.PIN);
        Customers.pin(biz, biz.findViewById(R.id.cardPinConfirm), Customers.PIN);
        next(biz, AddBusinessAccountFragment5.class);
        // the owner's tile (the user) shows before Next
        await(() -> ((ViewGroup) biz.findViewById(R.id.owners_and_officials)).getChildCount() > 0, "the owners page", 20);
    }

    /** Next pressed: page 1 stays, the field shows its error. */
    private static void refused(AddBusinessAccountActivity biz, int field) {
        biz.findViewById(R.id.submit_btn).performClick();
        idle();
        assertTrue(page(biz, AddBusinessAccountFragment1.class));
        assertNotNull(((TextView) biz.findViewById(field)).getError());
    }

    /** Add Account's business option, the type of business chosen: page 1 once the SIC lists have come. */
    static AddBusinessAccountActivity business(Activity accounts, BusinessType type) {
        AddBusinessAccountActivity biz = (AddBusinessAccountActivity) start(choose(accounts, type));
        await(() -> page(biz, AddBusinessAccountFragment1.class)
                && ((Spinner) biz.findViewById(R.id.sic_groups_input)).getCount() > 1, "page 1 with its SIC groups", 20);
        return biz;
    }

    /** Add Account's business option opened, the row of that business type (or that draft's name) tapped. */
    private static Intent choose(Activity accounts, Object row) {
        await(() -> ((BZApplication) accounts.getApplicationContext()).getCustomerProfile() != null, "the customer's profile", 20);
        Activity add = AddAccountJobTest.addAccount(accounts);
        add.findViewById(R.id.add_business_option).performClick();
        ViewGroup types = add.findViewById(R.id.business_types);
        for (int i = 0; i < types.getChildCount(); i++) {
            TextView text = types.getChildAt(i).findViewById(R.id.expanded_list_text);
            if (row == text.getTag() || row.equals(text.getText().toString())) {
                text.performClick();
                return Customers.started(AddBusinessAccountActivity.class);
            }
        }
        throw new AssertionError("no row " + row);
    }

    /** Page 1: names, industry, sources of funds and wealth, e-mail; the first deposit as offered. */
    static void details(AddBusinessAccountActivity biz, String name, String email) {
        Customers.type(biz, R.id.registeredname_input, name);
        select(biz, R.id.sic_groups_input, 1);
        tick(biz, R.id.addbusiness_1_sof_pencil, 0);
        tick(biz, R.id.addbusiness_1_sow_pencil, 1);
        Customers.type(biz, R.id.trading_email_address, email);
        Spinner from = biz.findViewById(R.id.from_account);
        if (from.getCount() > 1) select(biz, R.id.from_account, 1);
    }

    /** Page 2: the registered address typed (no Places), the physical one the same. */
    static void address(AddBusinessAccountActivity biz) {
        select(biz, R.id.registeredAddressType, 1);
        Customers.type(biz, R.id.selected_registered_address_2, "3 Bree Street");
        Customers.type(biz, R.id.selected_registered_address_3, "Cape Town");
        Customers.type(biz, R.id.selected_registered_address_4, "8001");
        select(biz, R.id.registered_province, 9);
        select(biz, R.id.registeredOwnership, 1);
        ((CheckBox) biz.findViewById(R.id.physical_checkbox)).setChecked(true);
        idle();
    }


    /** The pencil row's list of sources, one ticked, OK pressed. */
    private static void tick(Activity a, int pencil, int line) {
        a.findViewById(pencil).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(line, null, list), line, list.getItemIdAtPosition(line));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Next pressed; the given page then shows. */
    static void next(AddBusinessAccountActivity biz, Class<? extends Fragment> page) {
        TextView submit = biz.findViewById(R.id.submit_btn);
        await(submit::isEnabled, "Next enabled", 20);
        submit.performClick();
        await(() -> page(biz, page), "the next page", 20);
    }

    static boolean page(AddBusinessAccountActivity biz, Class<? extends Fragment> page) {
        Fragment current = biz.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return page.isInstance(current) && current.isResumed() && biz.findViewById(R.id.popup_mask).getVisibility() != View.VISIBLE;
    }

    private static void select(Activity a, int id, int position) {
        ((Spinner) a.findViewById(id)).setSelection(position);
        idle();
    }
}
