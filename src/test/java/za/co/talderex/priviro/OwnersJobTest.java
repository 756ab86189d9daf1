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
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.gson.Gson;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import za.co.torbeto.phoenix.common.global.authorise.dto.Authoriser;
import za.co.torbeto.phoenix.common.global.business.dto.AddBusinessConfirmRequest;
import za.co.torbeto.phoenix.common.global.business.dto.AddBusinessConfirmResponse;
import za.co.torbeto.phoenix.common.global.business.dto.AddBusinessRequest;
import za.co.torbeto.phoenix.common.global.business.dto.AddBusinessResponse;
import za.co.torbeto.phoenix.common.global.business.dto.AuthoriserUpdateRequest;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.pay.dto.PayRecipient;
import za.co.torbeto.phoenix.common.global.pay.dto.PayRecipientRequest;
import za.co.torbeto.phoenix.common.global.recipients.AddRecipientRequest;
import za.co.torbeto.phoenix.common.global.recipients.NewRecipient;
import za.co.torbeto.phoenix.common.global.recipients.RecipientListRequest;
import za.co.torbeto.phoenix.common.global.recipients.RecipientListResponse;
import za.co.torbeto.phoenix.common.global.account.enums.RecipientType;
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
    public void approvedPaymentIsBooked() throws Exception {
        Activity accounts = Customers.dashboard("Hal", "821170061");
        ProfileAccount account = primary(accounts);
        assertEquals(ErrorCode.SUCCESSFUL_PENDING_AUTH.getCode(), heldPayment(account, "250").getErrorCode());

        Activity auth = decide(accounts, R.id.chk_approve);
        assertEquals(new BigDecimal("750.00"), balanceAfterReload(accounts));
        assertEquals("Thank you", ((TextView) auth.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void rejectedPaymentIsNotBooked() throws Exception {
        Activity accounts = Customers.dashboard("Ida", "821170071");
        heldPayment(primary(accounts), "300");

        decide(accounts, R.id.chk_reject);
        assertEquals(new BigDecimal("1000.00"), balanceAfterReload(accounts));
    }

    @Test
    public void attachmentUploadedIsDownloadedAgain() throws Exception {
        // the downloads run in the app's WorkManager: this test's, not one kept from an earlier test's app
        for (String kept : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            Field f = androidx.work.impl.WorkManagerImpl.class.getDeclaredField(kept);
            f.setAccessible(true);
            f.set(null, null);
        }
        androidx.work.WorkManager.initialize(org.robolectric.RuntimeEnvironment.getApplication(), new androidx.work.Configuration.Builder().build());
        Activity accounts = Customers.dashboard("Jo", "821170081");
        heldPayment(primary(accounts), "120");
        ListView earlier = AccountAuthorisationsActivity.authListFrag1;
        Activity auth = AppRunner.start(tile(accounts, AccountAuthorisationsActivity.class));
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
        Intent tile = new Intent(accounts, OwnersMandatesStaffActivity.class).putExtra("profileAccount", businessAccount(accounts, "Kay Traders CC"))
                .setAction("za.co.talderex.fromaccountmenu");
        AppCompatActivity screen = (AppCompatActivity) AppRunner.start(tile);
        View page = editPage(screen);

        // an owner: the add button's dialog, a member of the close corporation with a cell number
        page.findViewById(R.id.add_ownersBtn).performClick();
        owner(screen, "addbusiness_add_owner", "Lee", "0831112233", "Member");
        Customers.await(() -> named(OwnersMandatesStaffActivity.zRequest.getBusinessOwners(), "Lee"), "the owner added", 20);

        // a staff member: the first support tile's dialog, with a role
        page.findViewById(R.id.tile_support_image_1).performClick();
        View staff = dialog(screen, "addbusiness_add_staff");
        ((TextView) staff.findViewById(R.id.staff_name)).setText("Sam");
        ((TextView) staff.findViewById(R.id.staff_phone)).setText("0844445566");
        android.widget.Spinner role = staff.findViewById(R.id.staff_role);
        for (int i = 0; i < role.getAdapter().getCount(); i++) if ("Bookkeeper".equals(role.getAdapter().getItem(i))) role.setSelection(i);
        staff.findViewById(R.id.btnConfirm).performClick();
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
        AppRunner.start(tile);
        Customers.await(() -> OwnersMandatesStaffActivity.zRequest != before && named(OwnersMandatesStaffActivity.zRequest.getBusinessOwners(), "Lee")
                && named(OwnersMandatesStaffActivity.zRequest.getSupportStaffs(), "Sam"), "both read back", 20);
        for (za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus o : OwnersMandatesStaffActivity.zRequest.getBusinessOwners())
            if ("Lee".equals(o.getPreferredName())) assertTrue(o.getRoles().contains("Member"));
        for (za.co.talderex.priviro.types.TypeOfAccountStaffAndStatus s : OwnersMandatesStaffActivity.zRequest.getSupportStaffs())
            if ("Sam".equals(s.getName())) assertEquals("Bookkeeper", s.getStaffType());
    }

    @Test
    public void ownerAddedToMandatesIsReadBack() throws Exception {
        Activity accounts = Customers.dashboard("Liv", "821170141");
        Intent tile = mandatesTile(accounts, businessAccount(accounts, "Liv Traders CC"));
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
        Customers.await(() -> mandates(again).size() == 2, "both owners read back", 20);
        for (za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus o : mandates(again))
            assertEquals("Max".equals(o.getPreferredName()) ? "Member" : "Mandated Official", o.getRoles());
    }

    @Test
    public void closeCorporationWithoutMemberIsNotConfirmed() throws Exception {
        Activity accounts = Customers.dashboard("Mia", "821170111");
        AppCompatActivity screen = (AppCompatActivity) AppRunner.start(mandatesTile(accounts, businessAccount(accounts, "Mia Traders CC")));
        mandatesPage(screen);
        screen.findViewById(R.id.function_button_1).performClick();
        owner(screen, "addownersmandates_add_owner", "Ned", "0833334455", "Authoriser");
        Button submit = screen.findViewById(R.id.submit_btn);
        Customers.await(() -> "Update".contentEquals(submit.getText()), "the owner added", 20);

        submit.performClick();
        Customers.idle();
        assertEquals("Update", submit.getText().toString());
        assertFalse(screen.getSupportFragmentManager().findFragmentById(R.id.content) instanceof OwnersMandatesConfirmFragment);
        assertEquals("At least one owner must be a Member. Please correct.", ((TextView) screen.findViewById(R.id.snackbar_text)).getText().toString());
    }

    // --- the app's own ways in

    /** The business tile's menu entry "t_ownersmandates": the intent it starts. */
    private static Intent mandatesTile(Activity accounts, long id) {
        android.widget.GridView grid = accounts.findViewById(R.id.accounts_grid);
        View[] found = new View[1];
        Customers.await(() -> {
            for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount() && found[0] == null; i++) {
                View v = grid.getAdapter().getView(i, null, grid);
                if (((TileViewHolder) v.getTag()).getProfileAccount().getAccountid() == id) found[0] = v;
            }
            return found[0] != null;
        }, "the business's tile", 20);
        View tile = found[0];
        tile.findViewById(R.id.tileMenu).performClick();
        ListView menu = (ListView) ((TileViewHolder) tile.getTag()).getPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (((za.co.torbeto.phoenix.common.global.customerprofile.dto.MenuOption) menu.getAdapter().getItem(i)).getFieldName().equals("t_ownersmandates"))
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, menu.getItemIdAtPosition(i));
        Customers.idle();
        return Customers.started(OwnersMandatesActivity.class);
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

    /** The authorisations from the tile's menu: the one waiting payment approved or rejected, submitted and confirmed. */
    private static Activity decide(Activity accounts, int choice) {
        ListView earlier = AccountAuthorisationsActivity.authListFrag1;
        Activity auth = AppRunner.start(tile(accounts, AccountAuthorisationsActivity.class));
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
        Customers.await(() -> AccountAuthorisationsActivity.authListFrag1 != earlier && AccountAuthorisationsActivity.authListFrag1 != null
                && AccountAuthorisationsActivity.authListFrag1.getAdapter() != null
                && AccountAuthorisationsActivity.authListFrag1.getAdapter().getCount() == 1, "the waiting payment", 20);
        ListView list = AccountAuthorisationsActivity.authListFrag1;
        layOut(list);
        return list;
    }

    /** The row's details opened: the sheet's view once its details have loaded. */
    private static View details(Activity auth, ListView list) {
        list.getChildAt(0).findViewById(R.id.itemDetail).performClick();
        Customers.await(() -> ((AppCompatActivity) auth).getSupportFragmentManager().findFragmentByTag("show_authorisations") != null
                && ((DialogFragment) ((AppCompatActivity) auth).getSupportFragmentManager().findFragmentByTag("show_authorisations")).getView() != null,
                "the payment's details", 20);
        return ((DialogFragment) ((AppCompatActivity) auth).getSupportFragmentManager().findFragmentByTag("show_authorisations")).requireView();
    }

    /** The primary account's balance once the dashboard has reloaded its profile. */
    private static BigDecimal balanceAfterReload(Activity accounts) throws Exception {
        return reload(accounts).getIndividualPrimaryCheckAccount().getBalance();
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

    private static ProfileAccount primary(Activity accounts) {
        return ((BZApplication) accounts.getApplication()).getCustomerProfile().getIndividualPrimaryCheckAccount();
    }

    /** The intent a dashboard tile's menu sends for the customer's primary account. */
    private static Intent tile(Activity accounts, Class<? extends Activity> screen) {
        ProfileAccount account = primary(accounts);
        return new Intent(accounts, screen).putExtra("profileAccount", account.getAccountid()).putExtra("account", account)
                .setAction("za.co.talderex.fromaccountmenu");
    }

    // --- what the bank hears from elsewhere: the account's authoriser set, and a payment made from it

    /**
     * The account's holder as its authoriser, a recipient and a payment to it, sent as the pay screens send them
     * (the payment screens are another job's): the payment waits for the authoriser.
     */
    private static StandardResponse heldPayment(ProfileAccount account, String amount) throws Exception {
        Authoriser me = new Authoriser();
        me.setPreferredName(AccountsActivity.loggedInUser.getUserName());
        me.setPhoneNumber(AccountsActivity.loggedInUser.getTelNumber());
        me.setPhoneCountryCode(String.valueOf(AccountsActivity.loggedInUser.getIdd()));
        me.setCustomerId(account.getCustomerid());
        me.setAuthAmount(new BigDecimal("100000"));
        me.setStatus("Active");
        AuthoriserUpdateRequest authorisers = new AuthoriserUpdateRequest();
        authorisers.setAccountId(account.getAccountid());
        authorisers.setAuthorisers(new ArrayList<>(List.of(me)));
        bank(R.string.url_phoenix_business_update_authorisers, authorisers, StandardResponse.class);

        NewRecipient supplier = new NewRecipient();
        supplier.setName("Acme Supplies");
        supplier.setRecipientType(RecipientType.PAY_RECIPIENT);
        supplier.setBankId(2);
        supplier.setAccountNumber(62001234567L);
        supplier.setBranchNumber(210554);
        AddRecipientRequest add = new AddRecipientRequest();
        add.setNewRecipient(supplier);
        bank(R.string.url_addrecipient_add, add, StandardResponse.class);
        RecipientListRequest listRequest = new RecipientListRequest();
        listRequest.setAccountId(account.getAccountid());
        long recipientId = bank(R.string.url_payrecipients_getlist, listRequest, RecipientListResponse.class).getRecipients().get(0).getRecipientId();

        PayRecipient pay = new PayRecipient();
        pay.setRecipientId(recipientId);
        pay.setRecipientType(RecipientType.PAY_RECIPIENT);
        pay.setAmount(new BigDecimal(amount));
        pay.setReference("Invoice 17");
        PayRecipientRequest payRequest = new PayRecipientRequest();
        payRequest.setAccountId(account.getAccountid());
        payRequest.setPayRecipient(pay);
        return bank(R.string.url_phoenix_recipient_pay, payRequest, StandardResponse.class);
    }

    /**
     * A close corporation added and its terms accepted, as the add-business screens send them (another job's screens):
     * its cheque account's id once the dashboard has it.
     */
    private static long businessAccount(Activity accounts, String name) throws Exception {
        AddBusinessRequest add = new AddBusinessRequest();
        add.setRegisteredName(name);
        add.setBusinessType(BusinessType.CC_CLOSED_CORPORATION);
        AddBusinessResponse added = bank(R.string.url_business_add, add, AddBusinessResponse.class);
        long id = bank(R.string.url_business_confirm, new AddBusinessConfirmRequest(added.getCustomerId(), added.getTermsStatement()),
                AddBusinessConfirmResponse.class).getAccountId();
        reload(accounts);
        return id;
    }

    private static <T> T bank(int path, Object request, Class<T> reply) throws Exception {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        String base = PreferenceManager.getDefaultSharedPreferences(app).getString("MAIN_URL", app.getString(R.string.service_baseURL));
        if (base.contains("dev02.")) base = app.getString(R.string.service_phoenix_baseURL);
        else if (base.contains("api-qa.")) base = app.getString(R.string.service_phoenix_qaURL);
        else if (base.contains("api.")) base = app.getString(R.string.service_phoenix_prodURL);
        else if (base.contains("int01.")) base = app.getString(R.string.service_phoenix_intURL);
        HttpsURLConnection conn = (HttpsURLConnection) new URL(base + app.getString(path)).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        conn.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
        Gson gson = GsonHelper.customGson;
        try (OutputStream out = conn.getOutputStream()) {
            out.write(gson.toJson(request).getBytes(StandardCharsets.UTF_8));
        }
        try (Reader in = new InputStreamReader("gzip".equals(conn.getContentEncoding())
                ? new GZIPInputStream(conn.getInputStream()) : conn.getInputStream(), StandardCharsets.UTF_8)) {
            return gson.fromJson(in, reply);
        }
    }

    private static void layOut(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }
}
