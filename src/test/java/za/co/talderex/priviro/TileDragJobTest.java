package za.co.talderex.priviro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Rect;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerGlobal;
import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.TypeOfUser;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;

/** The dashboard's tiles dragged (a long press): onto a blank tile, onto another account's tile, onto the fabs. */
@RunWith(RobolectricTestRunner.class)
public class TileDragJobTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Test
    public void tileMovedToTheBlankKeepsItsPlaceAtTheNextLogin() {
        TypeOfUser user = Customers.register("Ayanda", "821410001");
        GridView grid = grid(Customers.logIn(user));
        ListAdapter tiles = grid.getAdapter();
        // the cheque account, then the blank the dashboard adds
        drag(tile(grid, 0), tile(grid, 1));
        // the bank took the new order: the dashboard fetches its tiles again
        Customers.await(() -> grid.getAdapter() != tiles, "the tiles fetched again", 20);
        GridView again = grid(Customers.logIn(user));
        Customers.await(() -> account(tile(again, 1)).getName().equals("Cheque account"), "the cheque account second", 20);
        assertEquals(2, account(tile(again, 1)).getSequenceNumber());
        assertTrue(account(tile(again, 0)).isFirstBlank());
    }

    @Test
    public void chequeDroppedOnTheNoticeOpensTheTransferBetweenThem() throws Exception {
        TransferJobTest.customerWithNotice("Bongani", "821410002");
        GridView grid = grid(Customers.shown);
        drag(tile(grid, "Cheque account"), tile(grid, "Notice"));
        TransferActivity transfer = Customers.follow(TransferActivity.class);
        assertEquals("Cheque account", ((TextView) transfer.findViewById(R.id.from_title)).getText().toString());
        assertEquals("Notice", ((ProfileAccount) ((Spinner) transfer.findViewById(R.id._list)).getSelectedItem()).getName());
    }

    /** Money leaves a notice account by notice: its tile dropped on the cheque account's opens the notice. */
    @Test
    public void noticeDroppedOnTheChequeOpensItsNotice() throws Exception {
        TransferJobTest.customerWithNotice("Lindiwe", "821410003");
        GridView grid = grid(Customers.shown);
        drag(tile(grid, "Notice"), tile(grid, "Cheque account"));
        Intent notice = Customers.started(GiveNoticeActivity.class);
        assertEquals(account(tile(grid, "Notice")).getAccountid().longValue(), notice.getLongExtra("profileAccount", 0));
        assertEquals(account(tile(grid, "Cheque account")).getAccountid().longValue(), notice.getLongExtra("toProfileAccount", 0));
    }

    @Test
    public void chequeDroppedOnEachFabOpensItsScreen() {
        Activity accounts = Customers.logIn(Customers.register("Mpho", "821410004"));
        GridView grid = grid(accounts);
        long cheque = account(tile(grid, "Cheque account")).getAccountid();
        Object[][] fabs = {{R.id.fab_paymoney, PaymentsActivity.class}, {R.id.fab_qrpay, QRPayActivity.class},
                {R.id.fab_qrreceive, QRReceiveActivity.class}, {R.id.fab_buy, BuyActivity.class},
                {R.id.fab_sendmoney, SendMoneyActivity.class}};
        for (Object[] fab : fabs) {
            drag(tile(grid, "Cheque account"), accounts.findViewById((Integer) fab[0]));
            @SuppressWarnings("unchecked")
            Intent screen = Customers.started((Class<? extends Activity>) fab[1]);
            assertEquals(cheque, screen.getLongExtra("profileAccount", 0));
        }
    }

    /** An account with nothing in it: its tile dropped on another opens nothing and says why. */
    @Test
    public void emptyAccountDroppedOnAnotherIsRefused() throws Exception {
        TypeOfUser user = Customers.register("Nomsa", "821410005");
        // all of the cheque account's R1000 goes into the new account
        AddAccountJobTest.open(Customers.logIn(user), AccountType.SAVINGS, "Savings", "1000");
        GridView grid = grid(Customers.logIn(user));
        drag(tile(grid, "Cheque account"), tile(grid, "Savings"));
        assertEquals("From account balance is 0. Cannot transfer money from this account.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A notice account pays out only to a cheque account: dropped on a savings account it is refused. */
    @Test
    public void noticeDroppedOnSavingsIsRestricted() throws Exception {
        TypeOfUser user = Customers.register("Karabo", "821410006");
        AddAccountJobTest.open(Customers.logIn(user), AccountType.SAVINGS, "Savings", "100");
        AddAccountJobTest.open(Customers.logIn(user), AccountType.NOTICE_DEPOSIT_32DAY, "Notice", "100");
        GridView grid = grid(Customers.logIn(user));
        drag(tile(grid, "Notice"), tile(grid, "Savings"));
        assertEquals("Transfer to this account is restricted by the system", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * A long press on the tile starts its drag; the system then tells the window: started, the finger over the
     * target's middle (once the fabs have slid in and turned), dropped there, ended.
     */
    static void drag(View tile, View target) {
        drag(((TileViewHolder) tile.getTag()).getTitle(), target, "a tile");
    }

    /** A drag begun by a long press on the given view (the page scrolled to the target as the finger goes). */
    static void drag(View pressed, View target, String what) {
        ShadowWindowManagerGlobal.clearLastDragClipData();
        pressed.performLongClick();
        ClipData clip = ShadowWindowManagerGlobal.getLastDragClipData();
        assertNotNull("no drag started from " + what, clip);
        ViewRootImpl window = pressed.getViewRootImpl();
        window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED)
                .setClipDescription(clip.getDescription()).build());
        target.requestRectangleOnScreen(new Rect(0, 0, target.getWidth(), target.getHeight()), true);
        for (int i = 0; i < 10; i++) Customers.idle();
        Rect shown = new Rect();
        assertTrue("the target is off the screen", target.getGlobalVisibleRect(shown));
        window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_LOCATION)
                .setX(shown.exactCenterX()).setY(shown.exactCenterY()).build());
        Customers.idle();
        window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                .setX(shown.exactCenterX()).setY(shown.exactCenterY()).setClipDescription(clip.getDescription()).setClipData(clip).build());
        Customers.idle();
        window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).setResult(true).build());
        for (int i = 0; i < 10; i++) Customers.idle();
    }

    /** The dashboard's grid once its tiles are laid out. */
    static GridView grid(Activity accounts) {
        GridView grid = accounts.findViewById(R.id.accounts_grid);
        Customers.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0 && grid.getChildCount() > 1,
                "the account tiles");
        return grid;
    }

    /** The tile showing the account of that name, once the grid shows it. */
    private static View tile(GridView grid, String name) {
        View[] found = new View[1];
        Customers.await(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (name.equals(account(grid.getChildAt(i)).getName())) found[0] = grid.getChildAt(i);
            }
            return found[0] != null;
        }, "the tile " + name, 20);
        return found[0];
    }

    private static View tile(GridView grid, int position) {
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    static ProfileAccount account(View tile) {
        return ((TileViewHolder) tile.getTag()).getProfileAccount();
    }
}
