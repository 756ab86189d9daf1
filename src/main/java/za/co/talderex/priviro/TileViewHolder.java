/*
 * Holds the views of one inflated tile layout, together with the account, card and menu data bound
 * to that tile, so callers find each view once and then reach it through getters. The constructor
 * takes the root view and looks up every widget by resource id. It also creates one new
 * PopupWindow for the holder. The data fields and the card menu popup are left alone by the
 * constructor and stay null until their setters are called. The class only stores and returns
 * references: it attaches no listeners and changes no view itself.
 */
package za.co.talderex.priviro;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import java.util.List;

import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.ZCardMenu;
import za.co.torbeto.phoenix.common.global.account.dto.Address;
import za.co.torbeto.phoenix.common.global.card.dto.Card;

/**
 * Every field is a plain mutable reference with a public setter, so whichever caller sets a value
 * last is what every other caller then reads.
 */
public class TileViewHolder {

    private CardView                cardView; // The overall Card View
    private RelativeLayout          subMainLayout; // The top subsection of the card
    private RelativeLayout          mainLayout;  // The overall card
    private TextView                title; // The account/card number
    private TextView                balance; // The account / card balance
    private TileImageView           tileBackground; // The image background
    private TextView                taskCount; // The number of tasks
    private ImageView               taskbarIcon; // The menu popup from task bar
    private ImageView               menuIcon; // the main menu popup
    private RelativeLayout          percentageBar; // limits etc. bar
    private TextView                percentage; // Target percentage
    /**
     * Resolved from R.id.actionbar in the constructor; like every view field here, it is null if
     * the inflated layout has no view with that id.
     */
    private RelativeLayout          actionBar;
    private LinearLayout            listviewLayout;

    /**
     * Unlike popupWindow below, the constructor does not create this popup, so it stays null until
     * setCardMenuPopup is called.
     */
    private PopupWindow             cardMenuPopup;
    /**
     * A new, empty PopupWindow is made for each holder in the constructor; it has no content view
     * or size until a caller configures it.
     */
    private PopupWindow             popupWindow;

    /**
     * Tile data rather than a view; only setProfileAccount assigns it, so it is null until then.
     */
    private ProfileAccount          profileAccount;
    private RelativeLayout          settingsMask;

    private ImageButton             settingsIcon;
    private ImageView               flowerDot;
    private RelativeLayout          imageLoader;

    /**
     * Adapter for tasksOrTransactionsList; the holder only keeps it and never attaches it to the
     * list, so callers must call setAdapter themselves.
     */
    private TileTaskListAdapter     tasksOrTransactionsAdapter;
    /**
     * The constructor fills this through setTasksOrTransactions, and setTasksOrTransactionsList
     * writes the same field.
     */
    private ListView                tasksOrTransactionsList;
    private FrameLayout             imageMask;
    private ImageView               hasFriendsIcon;
    private LinearLayout            tileInfoText;
    private TextView                cardSwitch;
    /**
     * Held only for callers; nothing in this class reads it.
     */
    private Address                 cardDeliveryAddress;

    private TextView                altMessage;

    /**
     * Stored as the caller's own list reference without copying, so later changes to that list
     * show up here too.
     */
    private List<ZCardMenu>         cardMenuItems;

    /**
     * Card behind the tile, set only through setCard and null until then.
     */
    private Card card;

    private TextView                accountType;

    /**
     * These friend views are looked up from the same root view as the account views, so a single
     * layout holds both sets.
     */
    private CardView                friendCardView;
    private TileImageView           friendImage;
    private TextView                friendName;
    private TextView                friendedOn;

    public Address getCardDeliveryAddress() {
        return cardDeliveryAddress;
    }

    public void setCardDeliveryAddress(Address cardDeliveryAddress) {
        this.cardDeliveryAddress = cardDeliveryAddress;
    }

    /**
     * Each lookup casts the result of findViewById to its field's widget type: a view of a
     * different type under that id throws ClassCastException, while a missing id leaves the field
     * null. Values go through the public setters rather than direct assignment, so a subclass that
     * overrides a setter has it run during construction.
     */
    public TileViewHolder(View v) {
        setTitle((TextView) v.findViewById(R.id.title));
        setBalance((TextView) v.findViewById(R.id.accountBalance));
        setTileBackground((TileImageView) v.findViewById(R.id.tile_image));
        setTaskCount((TextView) v.findViewById(R.id.mnu_taskcount));
        setTaskbarIcon((ImageView) v.findViewById(R.id.tile_icon));
        setMainLayout((RelativeLayout) v.findViewById(R.id.main_tile));
        setSubMainLayout((RelativeLayout) v.findViewById(R.id.tile_relative));
        setMenuIcon((ImageView) v.findViewById(R.id.tileMenu));
        setPercentageBar((RelativeLayout) v.findViewById(R.id.percentage_bar));
        setPercentage((TextView) v.findViewById(R.id.percentage));
        setActionBar((RelativeLayout) v.findViewById(R.id.actionbar));
        setSettingsMask((RelativeLayout) v.findViewById(R.id.info_rollup));
        setSettingsIcon((ImageButton) v.findViewById(R.id.account_settings));
        setCardView((CardView) v.findViewById(R.id.tile_cardview));
        setListviewLayout((LinearLayout) v.findViewById(R.id.listview_layout));
        setFlowerDot((ImageView) v.findViewById(R.id.card_active_dot));
        setImageLoader((RelativeLayout) v.findViewById(R.id.image_loading));
        setImageMask((FrameLayout) v.findViewById(R.id.tileImageMask));
        // The only value the constructor creates instead of finding it in the layout;
        // cardMenuPopup is left for callers to supply.
        setPopupWindow(new PopupWindow());
        setHasFriendsIcon((ImageView) v.findViewById(R.id.has_friends));
        setTileInfoText((LinearLayout) v.findViewById(R.id.info_text));
        setCardSwitch((TextView) v.findViewById(R.id.card_switch));
        setAltMessage((TextView) v.findViewById(R.id.alt_message));
        // Uses setTasksOrTransactions; setTasksOrTransactionsList near the end of the class
        // assigns the same field, so either setter gives the same result.
        setTasksOrTransactions((ListView) v.findViewById(R.id.tilelistitems));
        setAccountType((TextView) v.findViewById(R.id.account_type));

        // New Friend Content
        setFriendCardView((CardView) v.findViewById(R.id.friend_cardview));
        // These views sit in the friend card but are still found from the root view, because
        // findViewById searches the whole hierarchy below it.
        setFriendImage((TileImageView) v.findViewById(R.id.friend_image));
        setFriendName((TextView) v.findViewById(R.id.friend_name));
        setFriendedOn((TextView) v.findViewById(R.id.friendedon_note));
    }

    public TextView getFriendedOn() {
        return friendedOn;
    }

    public void setFriendedOn(TextView friendedOn) {
        this.friendedOn = friendedOn;
    }

    public TextView getFriendName() {
        return friendName;
    }

    public void setFriendName(TextView friendName) {
        this.friendName = friendName;
    }

    public TileImageView getFriendImage() {
        return friendImage;
    }

    public void setFriendImage(TileImageView friendImage) {
        this.friendImage = friendImage;
    }

    public CardView getFriendCardView() {
        return friendCardView;
    }

    public void setFriendCardView(CardView friendCardView) {
        this.friendCardView = friendCardView;
    }

    public TextView getAccountType() {
        return accountType;
    }

    public void setAccountType(TextView accountType) {
        this.accountType = accountType;
    }

    public RelativeLayout getActionBar() {
        return actionBar;
    }

    /**
     * Returns the PopupWindow made in the constructor, unless a caller has since replaced it,
     * possibly with null, through setPopupWindow.
     */
    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void setPopupWindow(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    public void setActionBar(RelativeLayout actionBar) {
        this.actionBar = actionBar;
    }

    public RelativeLayout getMainLayout() {
        return mainLayout;
    }

    public void setMainLayout(RelativeLayout mainLayout) {
        this.mainLayout = mainLayout;
    }

    public RelativeLayout getSubMainLayout() {
        return subMainLayout;
    }

    public void setSubMainLayout(RelativeLayout subMainLayout) {
        this.subMainLayout = subMainLayout;
    }

    public LinearLayout getListviewLayout() {
        return listviewLayout;
    }

    public void setListviewLayout(LinearLayout listviewLayout) {
        this.listviewLayout = listviewLayout;
    }

    public TextView getTaskCount() {
        return taskCount;
    }

    public void setTaskCount(TextView taskCount) {
        this.taskCount = taskCount;
    }

    public TileImageView getTileBackground() {
        return tileBackground;
    }

    public void setTileBackground(TileImageView tileBackground) {
        this.tileBackground = tileBackground;
    }

    public TextView getBalance() {
        return balance;
    }

    public void setBalance(TextView balance) {
        this.balance = balance;
    }

    public ImageView getMenuIcon() {
        return menuIcon;
    }

    public void setMenuIcon(ImageView menuIcon) {
        this.menuIcon = menuIcon;
    }

    public RelativeLayout getPercentageBar() {
        return percentageBar;
    }

    public void setPercentageBar(RelativeLayout percentageBar) {
        this.percentageBar = percentageBar;
    }

    public TextView getPercentage() {
        return percentage;
    }

    public void setPercentage(TextView percentage) {
        this.percentage = percentage;
    }

    public ImageView getTaskbarIcon() {
        return taskbarIcon;
    }

    public void setTaskbarIcon(ImageView taskbarIcon) {
        this.taskbarIcon = taskbarIcon;
    }

    public TextView getTitle() {
        return title;
    }

    public void setTitle(TextView title) {
        this.title = title;
    }

    /**
     * Null until setTasksOrTransactionsAdapter is called, since the constructor creates no
     * adapter.
     */
    public TileTaskListAdapter getTasksOrTransactionsAdapter() {
        return tasksOrTransactionsAdapter;
    }

    public void setTasksOrTransactionsAdapter(TileTaskListAdapter tasksOrTransactionsAdapter) {
        this.tasksOrTransactionsAdapter = tasksOrTransactionsAdapter;
    }

    /**
     * Returns whichever list was stored last by setTasksOrTransactions or
     * setTasksOrTransactionsList.
     */
    public ListView getTasksOrTransactionsList() {
        return tasksOrTransactionsList;
    }

    public void setTasksOrTransactions(ListView tasksOrTransactionsList) {
        this.tasksOrTransactionsList = tasksOrTransactionsList;
    }

    public ProfileAccount getProfileAccount() {
        return profileAccount;
    }

    /**
     * Stores the reference as given, with null accepted; no view is updated to match it.
     */
    public void setProfileAccount(ProfileAccount profileAccount) {
        this.profileAccount = profileAccount;
    }

    public void setSettingsMask(RelativeLayout settingsMask) {
        this.settingsMask = settingsMask;
    }

    public RelativeLayout getSettingsMask() {
        return settingsMask;
    }

    public CardView getCardView() {
        return cardView;
    }

    public void setCardView(CardView cardView) {
        this.cardView = cardView;
    }

    public ImageView getFlowerDot() {
        return flowerDot;
    }

    public void setFlowerDot(ImageView flowerDot) {
        this.flowerDot = flowerDot;
    }

    public RelativeLayout getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(RelativeLayout imageLoader) {
        this.imageLoader = imageLoader;
    }

    public FrameLayout getImageMask() {
        return imageMask;
    }

    public void setImageMask(FrameLayout imageMask) {
        this.imageMask = imageMask;
    }

    public ImageView getHasFriendsIcon() {
        return hasFriendsIcon;
    }

    public void setHasFriendsIcon(ImageView hasFriendsIcon) {
        this.hasFriendsIcon = hasFriendsIcon;
    }

    public ImageButton getSettingsIcon() {
        return settingsIcon;
    }

    public void setSettingsIcon(ImageButton settingsIcon) {
        this.settingsIcon = settingsIcon;
    }

    public LinearLayout getTileInfoText() {
        return tileInfoText;
    }

    public void setTileInfoText(LinearLayout tileInfoText) {
        this.tileInfoText = tileInfoText;
    }

    public TextView getCardSwitch() {
        return cardSwitch;
    }

    public void setCardSwitch(TextView cardSwitch) {
        this.cardSwitch = cardSwitch;
    }

    /**
     * Writes the same field as setTasksOrTransactions, which the constructor uses, so calling this
     * replaces the list found in the layout.
     */
    public void setTasksOrTransactionsList(ListView tasksOrTransactionsList) {
        this.tasksOrTransactionsList = tasksOrTransactionsList;
    }

    public TextView getAltMessage() {
        return altMessage;
    }

    public void setAltMessage(TextView altMessage) {
        this.altMessage = altMessage;
    }

    public List<ZCardMenu> getCardMenuItems() {
        return cardMenuItems;
    }

    /**
     * Keeps the caller's list itself, with null accepted, and getCardMenuItems hands back that
     * same instance.
     */
    public void setCardMenuItems(List<ZCardMenu> cardMenuItems) {
        this.cardMenuItems = cardMenuItems;
    }

    public Card getCard() {
        return card;
    }

    /**
     * Stores the card as given; unlike the view fields, nothing fills it from the layout.
     */
    public void setCard(Card card) {
        this.card = card;
    }

    public PopupWindow getCardMenuPopup() {
        return cardMenuPopup;
    }

    /**
     * The only way cardMenuPopup gets a value, because the constructor leaves it null.
     */
    public void setCardMenuPopup(PopupWindow cardMenuPopup) {
        this.cardMenuPopup = cardMenuPopup;
    }
}
