package za.co.talderex.priviro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile;
import za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount;

/** The payments that wait for an account's authorisers, the files attached to them, and a business's owners, staff and mandates, from the dashboard's tiles. */
@RunWith(RobolectricTestRunner.class)
public class OwnersJobTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Test
    public void staffAuthoriserApprovesOneHeldPaymentAndRejectsAnother() throws Exception {
        Held held = held("Hal", "821170061", "250");
        BigDecimal before = held.balance;
        Activity auth = decide(held, R.id.chk_approve);
        assertEquals("Thank you", ((TextView) auth.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(before.subtract(new BigDecimal("250")), balance(held));

        pay(held, "300");
        decide(held, R.id.chk_reject);
        assertEquals(before.subtract(new BigDecimal("250")), balance(held));
    }

    @Test
    public void attachmentUploadedIsDownloadedAgain() throws Exception {
        Held held = held("Jo", "821170081", "120");
        ListView earlier = AccountAuthorisationsActivity.authListFrag1;
        Activity auth = AppRunner.start(menu(held.accounts, held.account, "t_authorise", AccountAuthorisationsActivity.class));
        ListView list = waitForList(earlier);
        shadowOf(auth.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        View sheet = details(auth, list);
        View attach = sheet.findViewById(R.id.attach_fab).findViewById(R.id.imgButton);
        attach.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowActivity.IntentForResult pick = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File invoice = new File(auth.getFilesDir(), "images/invoice.jpg");
        invoice.getParentFile().mkdirs();
        BufferedImage page = new BufferedImage(200, 280, BufferedImage.TYPE_INT_RGB);
        page.getGraphics().fillRect(20, 20, 160, 40);
        ImageIO.write(page, "jpg", invoice);
        shadowOf(auth).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(auth, "za.co.talderex.priviro.fileprovider", invoice)));
        Customers.await(() -> AccountAuthorisationsActivity.attachments.size() == 1, "the file attached", 20);
        byte[] uploaded = AccountAuthorisationsActivity.attachments.get(0).getImageData();
        ((DialogFragment) ((AppCompatActivity) auth).getSupportFragmentManager().findFragmentByTag("show_authorisations")).dismiss();
        Customers.idle();

        // opened again, the payment's details list the file and it is fetched from the bank
        details(auth, list);
        Customers.await(() -> AccountAuthorisationsActivity.attachments.size() == 1 && AccountAuthorisationsActivity.attachments.get(0).getImageId() != null,
                "the file downloaded", 20);
        assertArrayEquals(uploaded, AccountAuthorisationsActivity.attachments.get(0).getImageData());
    }

    @Test
    public void ownerAndStaffAddedAreReadBack() throws Exception {
        Activity accounts = Customers.dashboard("Kay", "821170091");
        long account = business(accounts, BusinessType.CC_CLOSED_CORPORATION, "KAY TRADERS CC");
        AppCompatActivity screen = (AppCompatActivity) AppRunner.start(menu(accounts, account, "t_authchain", OwnersMandatesStaffActivity.class));
        View page = editPage(screen);

        // an owner: the add button's dialog, a member of the close corporation with a cell number
        page.findViewById(R.id.add_ownersBtn).performClick();
        owner(screen, "addbusiness_add_owner", "Lee", "0831112233", "Member");
        Customers.await(() -> named(OwnersMandatesStaffActivity.zRequest.getBusinessOwners(), "Lee"), "the owner added", 20);

        // a staff member: the first support tile's dialog, with a role
        page.findViewById(R.id.tile_support_image_1).performClick();
        staff(screen, "Sam", "0844445566", "Bookkeeper");
        Customers.await(() -> named(OwnersMandatesStaffActivity.zRequest.getSupportStaffs(), "Sam"), "the staff member added", 20);

        // Update, Confirm: sent to the bank (the button says Confirm at once; its page follows)
        Button submit = screen.findViewById(R.id.submit_btn);
        submit.performClick();
        Customers.idle();
        Customers.await(() -> "Confirm".contentEquals(submit.getText()), "Confirm", 20);
        submit.performClick();
        Customers.await(() -> "Finish".contentEquals(submit.getText()), "Finish", 20);

        // opened again, the screen reads both back from the bank
        Object before = OwnersMandatesStaffActivity.zRequest;
        AppRunner.start(menu(accounts, account, "t_authchain", OwnersMandatesStaffActivity.class));
        Customers.await(() -> OwnersMandatesStaffActivity.zRequest != before && named(OwnersMandatesStaffActivity.zRequest.getBusinessOwners(), "Lee")
                && named(OwnersMandatesStaffActivity.zRequest.getSupportStaffs(), "Sam"), "both read back", 20);
        for (za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus o : OwnersMandatesStaffActivity.zRequest.getBusinessOwners())
            if ("Lee".equals(o.getPreferredName())) assertTrue(o.getRoles().contains("Member"));
        for (za.co.talderex.priviro.types.TypeOfAccountStaffAndStatus s : OwnersMandatesStaffActivity.zRequest.getSupportStaffs())
            if ("Sam".equals(s.getName())) assertEquals("Bookkeeper", s.getStaffType());
    }

    @Test
    public void staffChangesAreRefusedWhileAPaymentWaitsAndShownAgain() throws Exception {
        Held held = held("Ida", "821170071", "200");
        reload(held.accounts);
        AppCompatActivity screen = (AppCompatActivity) AppRunner.start(menu(held.accounts, held.account, "t_authchain", OwnersMandatesStaffActivity.class));
        editPage(screen).findViewById(R.id.tile_support_image_2).performClick();
        staff(screen, "Sam", "0844445566", "Bookkeeper");
        Customers.await(() -> named(OwnersMandatesStaffActivity.zRequest.getSupportStaffs(), "Sam"), "the staff member added", 20);
        Button submit = screen.findViewById(R.id.submit_btn);
        submit.performClick();
        Customers.await(() -> "Confirm".contentEquals(submit.getText()), "Confirm", 20);
        submit.performClick();
        Customers.idle();
        assertEquals(screen.getString(R.string.authchain_outstanding_auths), ((TextView) screen.findViewById(R.id.snackbar_text)).getText().toString());

        // back on the page, Update shows the changes again (the invited member's picture too), the authoriser kept
        screen.onBackPressed();
        Customers.idle();
        submit.performClick();
        Customers.await(() -> "Confirm".contentEquals(submit.getText())
                && screen.getSupportFragmentManager().findFragmentById(R.id.content) instanceof FragmentOwnersMandatesStaffChangesConfirm, "the changes again", 20);
        Customers.idle();
        assertTrue(OwnersMandatesStaffActivity.zRequest.getAuthorisers().stream().anyMatch(a -> "Una".equals(a.getPreferredName())));
        assertTrue(BuyJobTest.texts(screen.findViewById(R.id.content)).stream().anyMatch(t -> t.startsWith("Finance") && t.contains("auth +")));
    }

    @Test
    public void ownerAddedToMandatesIsReadBack() throws Exception {
        Activity accounts = Customers.dashboard("Liv", "821170141");
        Intent tile = mandatesTile(accounts, business(accounts, BusinessType.CC_CLOSED_CORPORATION, "LIV TRADERS CC"));
        AppCompatActivity screen = (AppCompatActivity) AppRunner.start(tile);
        mandatesPage(screen);
        screen.findViewById(R.id.function_button_1).performClick();
        owner(screen, "addownersmandates_add_owner", "Max", "0832223344", "Member");
        Button submit = screen.findViewById(R.id.submit_btn);
        Customers.await(() -> "Update".contentEquals(submit.getText()), "the owner added", 20);

        // Update shows the changes, Confirm sends them to the bank
        submit.performClick();
        Customers.await(() -> "Confirm".contentEquals(submit.getText()), "Confirm", 20);
        submit.performClick();
        Customers.await(() -> "Finish".contentEquals(submit.getText()), "Finish", 20);

        // opened again, the screen reads the new member back beside the mandated official
        AppCompatActivity again = (AppCompatActivity) AppRunner.start(tile);
        mandatesPage(again);
        Customers.await(() -> named(mandates(again), "Max"), "the new member read back", 20);
        for (za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus o : mandates(again))
            if ("Max".equals(o.getPreferredName())) assertEquals("Member", o.getRoles());
    }

    @Test
    public void memberAndAuthoriserNamedOnTheAddBusinessPagesAreListedAtTheFirstOpening() throws Exception {
        Customers.register("Sizwe", "821170202"); // an authoriser is a customer of the bank
        Activity accounts = Customers.dashboard("Ayanda", "821170201");
        long account = business(accounts, BusinessType.CC_CLOSED_CORPORATION, "AYANDA TRADERS CC", "Sizwe", "0821170202", "20000");
        Object before = OwnersMandatesStaffActivity.zRequest;
        editPage((AppCompatActivity) AppRunner.start(menu(accounts, account, "t_authchain", OwnersMandatesStaffActivity.class)));
        assertNotSame(before, OwnersMandatesStaffActivity.zRequest);
        assertTrue(named(OwnersMandatesStaffActivity.zRequest.getBusinessOwners(), "Ann"));
        assertTrue(named(OwnersMandatesStaffActivity.zRequest.getAuthorisers(), "Sizwe"));
        for (za.co.talderex.priviro.types.TypeOfAuthoriser a : OwnersMandatesStaffActivity.zRequest.getAuthorisers())
            if ("Sizwe".equals(a.getPreferredName())) assertEquals(0, a.getAuthAmount().compareTo(new BigDecimal("20000")));
    }

    @Test
    public void authoriserApprovesOnHerOwnPhoneOnlyWithinHerLimit() throws Exception {
        za.co.talderex.priviro.types.TypeOfUser authoriser = Customers.register("Sizwe", "821170211");
        Held held = new Held();
        held.accounts = Customers.dashboard("Thabo", "821170212");
        held.account = business(held.accounts, BusinessType.SOLE_OWNER, "THABO TOOLS", "Sizwe", "0821170211", "300");
        held.balance = balance(held);
        pay(held, "250");
        pay(held, "400");

        // her own login: the business's tile offers her its held payments, the one above her limit without an approval
        held.accounts = Customers.logIn(authoriser);
        ListView earlier = AccountAuthorisationsActivity.authListFrag1;
        Activity auth = AppRunner.start(menu(held.accounts, held.account, "t_authorise", AccountAuthorisationsActivity.class));
        ListView list = waitForList(earlier, 2);
        // the screen's entity line names the business whose payments she authorises, not its holder
        assertEquals("THABO TOOLS", ((TextView) auth.findViewById(R.id.entity_name)).getText().toString());
        assertNotEquals(View.VISIBLE, row(list, "400").findViewById(R.id.chk_approve).getVisibility());
        row(list, "250").findViewById(R.id.chk_approve).performClick();
        Button submit = auth.findViewById(R.id.submit_btn);
        submit.performClick();
        Customers.await(() -> "Confirm".contentEquals(submit.getText()), "Confirm", 20);
        submit.performClick();
        Customers.await(() -> "Finish".contentEquals(submit.getText()), "Finish", 20);
        assertEquals(held.balance.subtract(new BigDecimal("250")), balance(held));
    }

    @Test
    public void staffMemberNamedOnTheAddBusinessPagesWhoIsNoCustomerIsRefusedAsAnAuthoriser() throws Exception {
        Activity accounts = Customers.dashboard("Palesa", "821170221");
        // Thandeka's number is no customer's: page 5 takes her as a staff member only
        long account = business(accounts, BusinessType.SOLE_OWNER, "PALESA PLUMBING", "Thandeka", "0615550123", null);
        AppCompatActivity screen = (AppCompatActivity) AppRunner.start(menu(accounts, account, "t_authchain", OwnersMandatesStaffActivity.class));
        View page = editPage(screen);
        assertTrue(named(OwnersMandatesStaffActivity.zRequest.getSupportStaffs(), "Thandeka"));
        ((TextView) page.findViewById(R.id.levelA_intput)).setText("1000");
        Customers.await(() -> page.findViewById(R.id.support1).getWidth() > 0, "her tile laid out", 20);
        TileDragJobTest.drag(page.findViewById(R.id.tile_support_image_1), page.findViewById(R.id.a_one), "the staff picture");
        // the level stays empty and she is no authoriser
        assertNull(page.findViewById(R.id.a_one).getTag());
        assertFalse(named(OwnersMandatesStaffActivity.zRequest.getAuthorisers(), "Thandeka"));
    }

    // --- the app's own ways in

    /** The business tile's menu entry "t_ownersmandates": the intent it starts. */
    private static Intent mandatesTile(Activity accounts, long id) {
        return menu(accounts, id, "t_ownersmandates", OwnersMandatesActivity.class);
    }

    /** The menu of the account's tile on the dashboard, that entry tapped: the intent of the screen it starts. */
    private static Intent menu(Activity accounts, long id, String entry, Class<? extends Activity> screen) {
        TileMenuJobTest.menu(accounts, pa -> pa.getAccountid() == id, entry);
        return Customers.started(screen);
    }

    /** The screen's owners page, shown once both its lists have loaded. */
    private static void mandatesPage(AppCompatActivity screen) {
        Customers.await(() -> screen.getSupportFragmentManager().findFragmentById(R.id.content) instanceof OwnersMandatesAddFragment
                && screen.getSupportFragmentManager().findFragmentById(R.id.content).getView() != null, "the owners and mandates page", 20);
    }

    private static List<za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus> mandates(AppCompatActivity screen) {
        return new androidx.lifecycle.ViewModelProvider(screen).get(za.co.talderex.priviro.types.OwnersSaveModel.class).getOwnersData().getValue();
    }

    /** The owner dialog under that tag filled in: a preferred name, a cell number and one role; then confirmed. */
    private static void owner(AppCompatActivity screen, String tag, String name, String cell, String role) {
        View owner = dialog(screen, tag);
        ((TextView) owner.findViewById(R.id._inputText)).setText(name);
        ((TextView) owner.findViewById(R.id.owner_phone)).setText(cell);
        android.widget.AbsListView roles = owner.findViewById(R.id.roles_list);
        for (int i = 0; i < roles.getAdapter().getCount(); i++)
            if (((za.co.talderex.priviro.types.TypeOfOwnerRole) roles.getAdapter().getItem(i)).getRole().equals(role))
                roles.performItemClick(roles.getAdapter().getView(i, null, roles), i, i);
        owner.findViewById(R.id.btnConfirm).performClick();
    }

    /** The staff dialog filled in: a name, a cell number and a role; then confirmed. */
    static void staff(AppCompatActivity screen, String name, String cell, String role) {
        View staff = dialog(screen, "addbusiness_add_staff");
        ((TextView) staff.findViewById(R.id.staff_name)).setText(name);
        ((TextView) staff.findViewById(R.id.staff_phone)).setText(cell);
        android.widget.Spinner roles = staff.findViewById(R.id.staff_role);
        for (int i = 0; i < roles.getAdapter().getCount(); i++) if (role.equals(roles.getAdapter().getItem(i))) roles.setSelection(i);
        staff.findViewById(R.id.btnConfirm).performClick();
    }

    /** Authorise from the business tile's menu: the one waiting payment approved or rejected, submitted and confirmed. */
    private static Activity decide(Held held, int choice) {
        ListView earlier = AccountAuthorisationsActivity.authListFrag1;
        Activity auth = AppRunner.start(menu(held.accounts, held.account, "t_authorise", AccountAuthorisationsActivity.class));
        waitForList(earlier).getChildAt(0).findViewById(choice).performClick();
        Button submit = auth.findViewById(R.id.submit_btn);
        submit.performClick();
        Customers.await(() -> "Confirm".contentEquals(submit.getText()), "Confirm", 20);
        submit.performClick();
        Customers.await(() -> "Finish".contentEquals(submit.getText()), "Finish", 20);
        return auth;
    }

    /** The one payment waiting in the screen's list (the screen keeps it in a static, so not an earlier screen's), its row laid out. */
    private static ListView waitForList(ListView earlier) {
        return waitForList(earlier, 1);
    }

    /** The screen's list once it holds that many waiting payments, its rows laid out. */
    private static ListView waitForList(ListView earlier, int count) {
        Customers.await(() -> AccountAuthorisationsActivity.authListFrag1 != earlier && AccountAuthorisationsActivity.authListFrag1 != null
                && AccountAuthorisationsActivity.authListFrag1.getAdapter() != null
                && AccountAuthorisationsActivity.authListFrag1.getAdapter().getCount() == count, "the waiting payments", 20);
        ListView list = AccountAuthorisationsActivity.authListFrag1;
        layOut(list);
        return list;
    }

    /** The row of the waiting payment of that amount. */
    private static View row(ListView list, String amount) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((za.co.talderex.priviro.types.TypeOfAuthorisation) list.getAdapter().getItem(i)).getAmount().compareTo(new BigDecimal(amount)) == 0) return list.getChildAt(i);
        throw new AssertionError("no payment of " + amount);
    }

    /** The row's details opened: the sheet's view once its details have loaded. */
    private static View details(Activity auth, ListView list) {
        list.getChildAt(0).findViewById(R.id.itemDetail).performClick();
        Customers.await(() -> ((AppCompatActivity) auth).getSupportFragmentManager().findFragmentByTag("show_authorisations") != null
                && ((DialogFragment) ((AppCompatActivity) auth).getSupportFragmentManager().findFragmentByTag("show_authorisations")).getView() != null,
                "the payment's details", 20);
        return ((DialogFragment) ((AppCompatActivity) auth).getSupportFragmentManager().findFragmentByTag("show_authorisations")).requireView();
    }

    /** The business account's balance once the dashboard has reloaded its profile. */
    private static BigDecimal balance(Held held) throws Exception {
        for (ProfileAccount pa : reload(held.accounts).getProfileAccounts()) if (pa.getAccountid() == held.account) return pa.getBalance();
        throw new AssertionError("no account " + held.account);
    }

    /** The owners and staff page of the screen once all its lists have loaded. */
    private static View editPage(AppCompatActivity screen) {
        Customers.await(() -> screen.getSupportFragmentManager().findFragmentById(R.id.content) instanceof AddBusinessAccountFragment5
                && screen.getSupportFragmentManager().findFragmentById(R.id.content).getView() != null, "the owners and staff page", 20);
        return screen.getSupportFragmentManager().findFragmentById(R.id.content).requireView();
    }

    /** The view of the dialog shown under that tag. */
    private static View dialog(AppCompatActivity screen, String tag) {
        Customers.await(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null
                && screen.getSupportFragmentManager().findFragmentByTag(tag).getView() != null, tag, 20);
        return screen.getSupportFragmentManager().findFragmentByTag(tag).requireView();
    }

    private static boolean named(List<?> people, String name) {
        if (people == null) return false;
        for (Object p : people) {
            if (p instanceof za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus && name.equals(((za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus) p).getPreferredName())) return true;
            if (p instanceof za.co.talderex.priviro.types.TypeOfAccountStaffAndStatus && name.equals(((za.co.talderex.priviro.types.TypeOfAccountStaffAndStatus) p).getName())) return true;
            if (p instanceof za.co.talderex.priviro.types.TypeOfAuthoriser && name.equals(((za.co.talderex.priviro.types.TypeOfAuthoriser) p).getPreferredName())) return true;
        }
        return false;
    }

    /** The dashboard pulled down (its refresh listener run as the swipe runs it): the profile reloaded. */
    private static CustomerProfile reload(Activity accounts) throws Exception {
        BZApplication app = (BZApplication) accounts.getApplication();
        CustomerProfile before = app.getCustomerProfile();
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(accounts.findViewById(R.id.accounts_refresh))).onRefresh();
        Customers.await(() -> app.getCustomerProfile() != before, "the profile reloaded", 20);
        return app.getCustomerProfile();
    }

    // --- a business whose support staff member authorises its payments, and a payment it holds

    /** The dashboard, the business's account and its balance before the payment held. */
    private static final class Held {
        Activity accounts;
        long account;
        BigDecimal balance;
        boolean recipientAdded;
    }

    /**
     * A customer (the staff member, a customer of the bank too) and the business's owner; a sole owner's business added
     * through Add Account; on its Owners and staff page the staff member added and her picture dragged onto level A; a
     * payment from the business tile's Pay, which the bank holds for her: its thank-you page says so.
     */
    private static Held held(String owner, String cell, String amount) throws Exception {
        String staffCell = "8211701" + cell.substring(cell.length() - 2);
        Customers.register("Una", staffCell);
        Held held = new Held();
        held.accounts = Customers.dashboard(owner, cell);
        held.account = business(held.accounts, BusinessType.SOLE_OWNER, owner.toUpperCase() + " HARDWARE");

        AppCompatActivity screen = (AppCompatActivity) AppRunner.start(menu(held.accounts, held.account, "t_authchain", OwnersMandatesStaffActivity.class));
        View page = editPage(screen);
        page.findViewById(R.id.tile_support_image_1).performClick();
        staff(screen, "Una", "0" + staffCell, "Finance");
        Customers.await(() -> page.findViewById(R.id.support1).getTag() != null, "the staff member's row", 20);
        ((TextView) page.findViewById(R.id.levelA_intput)).setText("100000");
        TileDragJobTest.drag(page.findViewById(R.id.tile_support_image_1), page.findViewById(R.id.a_one), "the staff picture");
        assertNotNull("no authoriser on level A", page.findViewById(R.id.a_one).getTag());
        Button submit = screen.findViewById(R.id.submit_btn);
        submit.performClick();
        Customers.await(() -> "Confirm".contentEquals(submit.getText()), "Confirm", 20);
        Customers.idle();
        submit.performClick();
        Customers.await(() -> "Finish".contentEquals(submit.getText()), "Finish", 20);

        held.balance = balance(held);
        pay(held, amount);
        return held;
    }

    private static long business(Activity accounts, BusinessType type, String name) throws Exception {
        return business(accounts, type, name, null, null, null);
    }

    /**
     * Add Account's business option, a business of that type through its six pages (a close corporation's registration
     * number on page 1, its member added on page 5, and a staff member if named: added on page 5 and, with a limit, made
     * an authoriser, her picture dragged onto level A of that limit), its terms accepted: its account's id.
     */
    private static long business(Activity accounts, BusinessType type, String name, String authoriser, String cell, String limit) throws Exception {
        AddBusinessAccountActivity biz = AddBusinessJobTest.business(accounts, type);
        AddBusinessJobTest.details(biz, name, "owner@mail.example");
        if (type == BusinessType.CC_CLOSED_CORPORATION) Customers.type(biz, R.id.trading_registration_no, "2015/123456/23");
        Customers.type(biz, R.id.input_transfer_amount, "800"); // a first deposit the held payments can draw on
        AddBusinessJobTest.next(biz, AddBusinessAccountFragment2.class);
        AddBusinessJobTest.address(biz);
        AddBusinessJobTest.next(biz, AddBusinessAccountFragment3.class);
        ((android.widget.Spinner) biz.findViewById(R.id.cardDeliveryOption)).setSelection(2);
        Customers.idle();
        AddBusinessJobTest.next(biz, AddBusinessAccountFragment4.class);
        Customers.type(biz, R.id.selected_delivery_address_2, "3 Bree Street");
        Customers.type(biz, R.id.selected_delivery_address_3, "Cape Town");
        Customers.type(biz, R.id.selected_delivery_address_4, "8001");
        ((android.widget.Spinner) biz.findViewById(R.id.del_province)).setSelection(9);
        Customers.pin(biz, biz.findViewById(R.id.cardPin), Customers.PIN);
        Customers.pin(biz, biz.findViewById(R.id.cardPinConfirm), Customers.PIN);
        AddBusinessJobTest.next(biz, AddBusinessAccountFragment5.class);
        TextView submit = biz.findViewById(R.id.submit_btn);
        Customers.await(() -> ((android.view.ViewGroup) biz.findViewById(R.id.owners_and_officials)).getChildCount() > 0, "the owners page", 20);
        if (type == BusinessType.CC_CLOSED_CORPORATION) {
            biz.findViewById(R.id.add_ownersBtn).performClick();
            owner(biz, "addbusiness_add_owner", "Ann", "0835556677", "Member");
            Customers.await(() -> named(AddBusinessAccountFragment5.request.getBusinessOwners(), "Ann"), "the member added", 20);
        }
        if (authoriser != null) {
            biz.findViewById(R.id.tile_support_image_1).performClick();
            staff(biz, authoriser, cell, "Bookkeeper");
            Customers.await(() -> biz.findViewById(R.id.support1).getTag() != null, "the staff member's row", 20);
        }
        if (limit != null) {
            ((TextView) biz.findViewById(R.id.levelA_intput)).setText(limit);
            TileDragJobTest.drag(biz.findViewById(R.id.tile_support_image_1), biz.findViewById(R.id.a_one), "the staff picture");
            assertNotNull("no authoriser on level A", biz.findViewById(R.id.a_one).getTag());
        }
        submit.performClick();
        Customers.await(() -> AddBusinessJobTest.page(biz, AddBusinessAccountFragment6.class) && "Confirm".contentEquals(submit.getText()), "the terms", 20);
        ((android.widget.CheckBox) biz.findViewById(R.id.tnc_checkbox)).setChecked(true);
        submit.performClick();
        Customers.await(() -> "Finish".contentEquals(submit.getText()), "Finish", 20);
        for (ProfileAccount pa : reload(accounts).getProfileAccounts()) if (name.equals(pa.getName())) return pa.getAccountid();
        throw new AssertionError("no account " + name);
    }

    /**
     * Pay from the business tile's menu: "+" opens Add recipient, filled in and added (the first time); the amount
     * typed, Pay and then Confirm pressed: the thank-you page once it shows.
     */
    private static Activity pay(Held held, String amount) {
        Customers.locatedAt(-33.925, 18.424);
        PaymentsActivity payments = (PaymentsActivity) AppRunner.start(menu(held.accounts, held.account, "t_pay", PaymentsActivity.class));
        Customers.await(() -> PaymentsActivity.transactionFees != null && payments.findViewById(R.id.mnu_top_1).hasOnClickListeners(), "recipients and fees", 20);
        android.widget.Spinner recipients = payments.findViewById(R.id._list);
        if (held.recipientAdded) { // picked from the list, under its group's header
            Customers.await(() -> recipients.getCount() > 1, "the recipient listed", 20);
            for (int i = recipients.getCount() - 1; i >= 0; i--) if (recipients.getItemAtPosition(i) instanceof PayRecipientDetail) recipients.setSelection(i);
            Customers.idle();
        } else {
            payments.findViewById(R.id.mnu_top_1).performClick();
            ShadowActivity.IntentForResult toAdd = shadowOf(payments).getNextStartedActivityForResult();
            Activity add = AppRunner.start(toAdd.intent);
            Customers.await(() -> add.findViewById(R.id.account_code) != null, "the recipient form", 20);
            Customers.type(add, R.id._inputText, "Acme Supplies");
            android.widget.Spinner banks = add.findViewById(R.id.bank);
            for (int i = 0; i < banks.getCount(); i++)
                if ("First Coastal Bank".equals(((za.co.torbeto.phoenix.common.global.recipients.Bank) banks.getItemAtPosition(i)).getName())) banks.setSelection(i);
            Customers.idle();
            Customers.type(add, R.id.account_code, "62012345678");
            add.findViewById(R.id.btnSubmit).performClick();
            Customers.await(add::isFinishing, "the recipient added", 20);
            shadowOf(payments).receiveResult(toAdd.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
            Customers.await(() -> recipients.getSelectedItem() instanceof PayRecipientDetail, "the recipient chosen", 20);
            held.recipientAdded = true;
        }
        ((TextView) payments.findViewById(R.id.amount)).setText(amount);
        payments.findViewById(R.id.btnSubmit).performClick();
        Activity confirm = AppRunner.start(Customers.started(PaymentsConfirmAndThankyouActivity.class));
        Customers.idle();
        confirm.findViewById(R.id.btnConfirm).performClick();
        TextView finish = confirm.findViewById(R.id.btnConfirm);
        Customers.await(() -> "Finish".contentEquals(finish.getText()) && confirm.findViewById(R.id.payment_status) != null, "the thank-you page", 20);
        // held, not paid: the thank-you page shows the bank's status instead of the paid stamp
        assertEquals(View.GONE, confirm.findViewById(R.id.zerostamp).getVisibility());
        return confirm;
    }

    private static void layOut(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }
}
