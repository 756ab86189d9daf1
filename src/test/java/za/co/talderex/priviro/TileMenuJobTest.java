package za.co.talderex.priviro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.util.function.Predicate;
import za.co.talderex.priviro.types.TypeOfIncome;
import za.co.talderex.priviro.types.TypeOfUser;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.business.dto.BusinessIncomeSourceType;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.MenuOption;
import za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount;

/** A business's profile, Xero link and iKhokha, and a notice account's closing, from their tiles' menus. */
@RunWith(RobolectricTestRunner.class)
public class TileMenuJobTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Test
    public void businessProfileIsUpdatedAndReadBack() {
        TypeOfUser user = Customers.register("Zola", "821420001");
        AddBusinessJobTest.soleOwner(Customers.logIn(user), "ZOLA ZINC", "zola.zinc@mail.example");
        // a second business of the same person keeps a profile of its own
        AddBusinessJobTest.soleOwner(Customers.logIn(user), "ZOLA ZEST", "zola.zest@mail.example");
        WhoIsThisActivity profile = (WhoIsThisActivity) AppRunner.start(fromTile(Customers.logIn(user), "ZOLA ZINC", "t_whoisthis", WhoIsThisActivity.class));
        // page 1 filled from the bank
        TextView name = ProfileJobTest.waitForView(profile, R.id.registeredname_input);
        Customers.await(() -> "ZOLA ZINC".contentEquals(name.getText()), "page 1 filled", 20);
        Customers.type(profile, R.id.trading_vat_number, "4123456789");
        update(profile);

        Activity again = AppRunner.start(fromTile(Customers.logIn(user), "ZOLA ZINC", "t_whoisthis", WhoIsThisActivity.class));
        assertEquals("4123456789", ((TextView) ProfileJobTest.waitForView(again, R.id.trading_vat_number)).getText().toString());
    }

    /** The business tile's entry follows the account's link: Xero link, then (at the next login) Xero delink. */
    @Test
    public void xeroIsLinkedAndUnlinkedFromTheTile() {
        TypeOfUser user = Customers.register("Xoli", "821420002");
        AddBusinessJobTest.soleOwner(Customers.logIn(user), "XOLI XPRESS", "xoli@mail.example");
        Intent link = fromTile(Customers.logIn(user), "XOLI XPRESS", "t_xerolink", XeroLinkActivity.class);
        assertTrue(PushJobTest.xeroPage(AppRunner.start(link)).contains("has been linked to"));

        Intent unlink = fromTile(Customers.logIn(user), "XOLI XPRESS", "t_xerolink", XeroLinkActivity.class);
        assertTrue(PushJobTest.xeroPage(AppRunner.start(unlink)).contains("has been delinked from"));
    }

    @Test
    public void iKhokhaOpensItsPage() {
        TypeOfUser user = Customers.register("Ike", "821420003");
        AddBusinessJobTest.soleOwner(Customers.logIn(user), "IKE IRONS", "ike@mail.example");
        menu(Customers.logIn(user), pa -> "IKE IRONS".equals(pa.getName()), "t_ikhokha");
        Intent[] view = new Intent[1];
        Customers.await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) view[0] = next;
            return view[0] != null;
        }, "the page opened", 20);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.url_for_ikhokha), view[0].getDataString());
    }

    /**
     * Notice to close: the whole balance, R1 000, goes out with notice, listed on the notice account's tile. The default
     * phone (the screen fills in the balance formatted for en-ZA, which groups thousands with a no-break space).
     */
    @Test
    public void noticeAccountIsGivenNoticeToClose() {
        TypeOfUser user = Customers.register("Nandi", "821420004");
        AddAccountJobTest.open(Customers.logIn(user), AccountType.NOTICE_DEPOSIT_32DAY, "Notice", "1000");
        Intent close = fromTile(Customers.logIn(user), "Notice", "t_close", GiveNoticeActivity.class);
        assertEquals("za.co.talderex.close", close.getAction());
        Activity notice = AppRunner.start(close);
        ProfileJobTest.waitForView(notice, R.id.sooner_notice);
        TextView submit = notice.findViewById(R.id.btnSubmit);
        assertEquals("Close", submit.getText().toString());
        submit.performClick();
        Customers.await(() -> "Confirm".contentEquals(submit.getText()), "Confirm", 20);
        submit.performClick();
        Customers.await(() -> "Finish".contentEquals(submit.getText()), "Finish", 20);

        // the next login's profile lists the notice on the account's tile
        Activity accounts = Customers.logIn(user);
        Customers.await(() -> AddAccountJobTest.named(accounts, "Notice").getNoticeCount() == 1, "the notice listed", 20);
        ProfileAccount account = AddAccountJobTest.named(accounts, "Notice");
        assertEquals(0, account.getTransactions().get(0).getAmount().compareTo(new java.math.BigDecimal("-1000")));
    }

    /** The menu of the tile showing that account, the entry with that field name tapped: the screen it starts. */
    static Intent fromTile(Activity accounts, String account, String fieldName, Class<? extends Activity> screen) {
        menu(accounts, pa -> account.equals(pa.getName()), fieldName);
        return Customers.started(screen);
    }

    /** The menu of the first tile whose account is the one looked for, the entry with that field name tapped. */
    static void menu(Activity accounts, Predicate<ProfileAccount> which, String fieldName) {
        GridView grid = accounts.findViewById(R.id.accounts_grid);
        View[] tile = new View[1];
        Customers.await(() -> {
            for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount() && tile[0] == null; i++) {
                View v = grid.getAdapter().getView(i, null, grid);
                if (which.test(((TileViewHolder) v.getTag()).getProfileAccount())) tile[0] = v;
            }
            return tile[0] != null;
        }, "the account's tile", 20);
        tile[0].findViewById(R.id.tileMenu).performClick();
        click((ListView) ((TileViewHolder) tile[0].getTag()).getPopupWindow().getContentView(), fieldName);
    }

    /** Clicks the menu line with the given field name. */
    static void click(ListView menu, String fieldName) {
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuOption) menu.getAdapter().getItem(i)).getFieldName().equals(fieldName)) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, menu.getItemIdAtPosition(i));
                Customers.idle();
                return;
            }
        }
        fail("no " + fieldName + " in the menu");
    }

    /** Other as a source of funds and of wealth, each described on page 1 (the funds list tapped again after): both descriptions read back. */
    @Test
    public void businessOtherSourcesAreReadBack() {
        TypeOfUser user = Customers.register("Olwe", "821420005");
        AddBusinessJobTest.soleOwner(Customers.logIn(user), "OLWE OPTICS", "olwe@mail.example");
        WhoIsThisActivity profile = (WhoIsThisActivity) AppRunner.start(fromTile(Customers.logIn(user), "OLWE OPTICS", "t_whoisthis", WhoIsThisActivity.class));
        TextView name = ProfileJobTest.waitForView(profile, R.id.registeredname_input);
        Customers.await(() -> "OLWE OPTICS".contentEquals(name.getText()), "page 1 filled", 20);
        String other = BusinessIncomeSourceType.Other.getText();
        tick(profile, R.id.addbusiness_1_sof_pencil, other);
        Customers.type(profile, R.id.other_source_of_funds_input, "Billboard rent");
        tick(profile, R.id.addbusiness_1_sof_pencil, null);
        tick(profile, R.id.addbusiness_1_sow_pencil, other);
        Customers.type(profile, R.id.other_source_of_wealth_input, "Crypto mining");
        update(profile);

        Activity again = AppRunner.start(fromTile(Customers.logIn(user), "OLWE OPTICS", "t_whoisthis", WhoIsThisActivity.class));
        TextView nameAgain = ProfileJobTest.waitForView(again, R.id.registeredname_input);
        Customers.await(() -> "OLWE OPTICS".contentEquals(nameAgain.getText()), "page 1 filled again", 20);
        assertEquals("Billboard rent", ((TextView) again.findViewById(R.id.other_source_of_funds_input)).getText().toString());
        assertEquals("Crypto mining", ((TextView) again.findViewById(R.id.other_source_of_wealth_input)).getText().toString());
    }

    /** A profile with a complex in its registered address, opened again and not changed: page 2 offers Finish, and Finish closes it. */
    @Test
    public void unchangedBusinessProfileIsFinishedWithoutUpdate() {
        TypeOfUser user = Customers.register("Pumla", "821420006");
        AddBusinessJobTest.soleOwner(Customers.logIn(user), "PUMLA PAINTS", "pumla@mail.example");
        WhoIsThisActivity profile = (WhoIsThisActivity) AppRunner.start(fromTile(Customers.logIn(user), "PUMLA PAINTS", "t_whoisthis", WhoIsThisActivity.class));
        TextView name = ProfileJobTest.waitForView(profile, R.id.registeredname_input);
        Customers.await(() -> "PUMLA PAINTS".contentEquals(name.getText()), "page 1 filled", 20);
        TextView submit = profile.findViewById(R.id.submit_btn);
        submit.performClick();
        Customers.await(() -> page2(profile), "page 2", 20);
        for (int i = 0; i < 10; i++) Customers.idle();
        Customers.type(profile, R.id.selected_registered_address_1, "Unit 4");
        submit.performClick();
        Customers.await(() -> "Update".contentEquals(submit.getText()) && profile.findViewById(R.id.appPin) != null, "page 3", 20);
        Customers.pin(profile, profile.findViewById(R.id.appPin), Customers.PIN);
        Customers.pin(profile, profile.findViewById(R.id.cardPin), Customers.PIN);
        submit.performClick();
        TextView title = profile.findViewById(R.id.toolbar_title);
        Customers.await(() -> "Update success".contentEquals(title.getText()), "Update success", 20);

        WhoIsThisActivity again = (WhoIsThisActivity) AppRunner.start(fromTile(Customers.logIn(user), "PUMLA PAINTS", "t_whoisthis", WhoIsThisActivity.class));
        TextView nameAgain = ProfileJobTest.waitForView(again, R.id.registeredname_input);
        Customers.await(() -> "PUMLA PAINTS".contentEquals(nameAgain.getText()), "page 1 filled again", 20);
        TextView next = again.findViewById(R.id.submit_btn);
        next.performClick();
        Customers.await(() -> page2(again), "page 2 again", 20);
        for (int i = 0; i < 10; i++) Customers.idle();
        assertEquals("Finish", next.getText().toString());
        next.performClick();
        assertTrue(again.isFinishing());
    }

    /** The business profile's Submit from page 1, Submit on page 2 (the addresses the business was added with), then the PINs and Update. */
    static void update(WhoIsThisActivity profile) {
        TextView submit = profile.findViewById(R.id.submit_btn);
        submit.performClick();
        // page 2: the addresses the business was added with
        Customers.await(() -> page2(profile), "page 2", 20);
        for (int i = 0; i < 10; i++) Customers.idle();
        submit.performClick();
        Customers.await(() -> "Update".contentEquals(submit.getText()) && profile.findViewById(R.id.appPin) != null, "page 3", 20);
        Customers.pin(profile, profile.findViewById(R.id.appPin), Customers.PIN);
        Customers.pin(profile, profile.findViewById(R.id.cardPin), Customers.PIN);
        submit.performClick();
        TextView title = profile.findViewById(R.id.toolbar_title);
        Customers.await(() -> "Update success".contentEquals(title.getText()), "Update success", 20);
    }

    /** Page 2 of the business profile shows. */
    private static boolean page2(WhoIsThisActivity profile) {
        return profile.getSupportFragmentManager().findFragmentById(R.id.container) instanceof WhoIsThisFragment2
                && profile.getSupportFragmentManager().findFragmentById(R.id.container).isResumed();
    }

    /** The business profile's source popup behind that pencil: the line with that text tapped (the first line if none), then Done. */
    static void tick(Activity profile, int pencil, String line) {
        profile.findViewById(pencil).performClick();
        Customers.idle();
        ViewGroup content = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView list = (ListView) content.getChildAt(1);
        int at = 0;
        for (int i = 0; line != null && i < list.getAdapter().getCount(); i++) {
            if (line.equals(((TypeOfIncome) list.getAdapter().getItem(i)).getText())) at = i;
        }
        list.performItemClick(list.getAdapter().getView(at, null, list), at, list.getItemIdAtPosition(at));
        Customers.idle();
        content.findViewById(R.id.submit_btn).performClick();
        Customers.idle();
    }
}
