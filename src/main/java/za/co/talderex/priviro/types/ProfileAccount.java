/*
 * Wraps the library's profile account entity with extra display data: a thumbnail, menu items
 * built from the entity's menu options, tile items built from its mini transactions, a user id, a
 * first-blank flag and an image alpha. The copying constructor pulls the entity's fields across
 * and turns a missing or id-less image into a placeholder. compare then checks two instances field
 * by field, and toString writes a labelled multi-line dump for logging. Both read only through
 * getters, so they depend on the values the constructor set.
 */
package za.co.talderex.priviro.types;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import za.co.talderex.priviro.enums.ZeroAccount;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.MenuOption;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.MiniTransaction;
import za.co.torbeto.phoenix.common.global.general.dto.Image;

/**
 * Profile account extended with the extra fields used for display (menu items, tile list items, thumbnail).
 */
public class ProfileAccount extends za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount implements Serializable {

    /**
     * The copying constructor stores the caller's array as given. It puts in an empty array only
     * when the source entity has no image and no thumbnail was passed.
     */
    private byte[] thumbnail;
    /**
     * The copying constructor fills it with one item per menu option, each linked back to this
     * account. It stays null after the no-arg constructor.
     */
    private List<ZMenuItem> menuItems;
    /**
     * Holds one entry per mini transaction, each copying that transaction's date, description and
     * amount.
     */
    private List<ZTileListItem> tileListItems;
    /**
     * Boxed, so it is null after the no-arg constructor. The copying constructor autoboxes its
     * long argument, so it is never null there.
     */
    private Long userId;
    /**
     * The copying constructor always sets this to false. compare includes it, toString prints it,
     * and a maintainer must set it explicitly elsewhere.
     */
    private boolean firstBlank;
    /**
     * Used only for display. compare and toString both ignore it.
     */
    private float imageAlpha;

    /**
     * Leaves thumbnail, menuItems, tileListItems and userId null, firstBlank false and imageAlpha
     * 0. compare and toString read several of these without null checks.
     */
    public ProfileAccount() {
    }


    /**
     * Copies the entity into a display object. data must be non-null, and so must its
     * getMnuOptions() and getTransactions() lists, because both are read without a check. Empty
     * lists produce empty menuItems and tileListItems, not null, so compare's two-null branches
     * are never taken for objects built here.
     */
    public ProfileAccount(za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount data, byte[] thumbnail, long userId) {

        setMayReceiveNotifications(data.isMayReceiveNotifications());
        setViewBuyMenuItem(data.isViewBuyMenuItem());
        setViewBuyMenuItem(data.isViewBuyMenuItem());
        setAccountid(data.getAccountid());
        setAccounttype(data.getAccounttype());
        setCustomerid(data.getCustomerid());
        setCustomertype(data.getCustomertype());
        setBusinessType(data.getBusinessType());
        setCustomerName(data.getCustomerName());
        setUserId(userId);
        setStatusText(data.getStatusText());
        setStatusIcon(data.getStatusIcon());
        setName(data.getName());
        setPrimaryAccount(data.isPrimaryAccount());
        setFirstBlank(false);
        // The image stored here is replaced below when it is null or its id is empty.
        setImage(data.getImage());
        setImageAlpha(getImageAlpha());
        setThumbnail(thumbnail);
        // A missing image, or one with an empty id, is replaced by an empty placeholder image.
        // This lets compare and toString call getImage().getImageId() without a null check. Only
        // the null-image case also falls back to an empty thumbnail when none is supplied.
        if (data.getImage() != null) {
            // TextUtils.isEmpty treats both a null id and "" as empty. Either one leads to the
            // placeholder branch.
            if (!TextUtils.isEmpty(data.getImage().getImageId())) {
                setImage(data.getImage());
            } else {
                Image i = new Image("",new byte[0],false);
                setImage(i);
            }
        }
        else
        {
            Image i = new Image("",new byte[0],false);
            setImage(i);
            // Only this branch swaps a null thumbnail for an empty array. When the entity has an
            // image, a null thumbnail stays null.
            setThumbnail(thumbnail != null ? thumbnail : new byte[0]);
        }
        setIcon(data.getIcon());
        setMnuColour(data.getMnuColour());
        setTaskCount(data.getTaskCount());
        setTaskCountUser(data.getTaskCountUser());
        setKycStatus(data.getKycStatus());
        setSequenceNumber(data.getSequenceNumber());

        setParameters(data.getParameters());
        setFriend(data.isFriend());
        setMandatedOfficial(data.isMandatedOfficial());
        setOwner(data.isOwner());
        setAuthoriser(data.isAuthoriser());
        setRelationshipBanker(data.isRelationshipBanker());
        setDownloadAndDashboard(data.isDownloadAndDashboard());

        setBalance(data.getBalance());
        setAvailablebalance(data.getAvailablebalance());
        setDisplayBalance(data.getDisplayBalance());
        setAuthChain(data.isAuthChain());
        setAuthAmount(data.getAuthAmount());

        setLevelA(data.isLevelA());
        setNextLevel(data.getNextLevel());

        setSavingsgoalamount(data.getSavingsgoalamount());

        //set the menu
        List<ZMenuItem> menus = new ArrayList<>();
        if (!data.getMnuOptions().isEmpty()) {
            for (MenuOption menu : data.getMnuOptions()) {
                // Passing this links each item to the account while it is still being built,
                // before the remaining fields below are set.
                ZMenuItem item = new ZMenuItem(menu.getFieldName(), menu.getMenuItem(), this);
                menus.add(item);
            }
        }
        // setMenuItems keeps the list itself, so later changes to it show through getMenuItems.
        setMenuItems(menus);

        //Set the transaction list
        List<ZTileListItem> items = new ArrayList<>();
        List<MiniTransaction> trans = data.getTransactions();
        if (trans.size() > 0) {
            for (MiniTransaction transaction : trans) {
                ZTileListItem item = new ZTileListItem();
                // Each tile copies exactly three transaction fields, and compare later matches
                // tiles on those three.
                item.setDate(transaction.getDate());
                item.setDescription(transaction.getDescription());
                item.setAmount(transaction.getAmount());
                items.add(item);
            }
        }
        setTileListItems(items);
        // Set the rest of the details on the data
        setDropContainers(data.getDropContainers());
        setShowFabs(data.isShowFabs());
        setAlternateView(data.getAlternateView());
        setNoticeCount(data.getNoticeCount());
        setCardSwitch(data.isCardSwitch());
        setHasFriends(data.isHasFriends());
        setParameters(data.getParameters());
        setViewInCanvas(data.isViewInCanvas());
        setCustomerName(data.getCustomerName());

        setAtmOn(data.isAtmOn());
        setFriendUserId(data.getFriendUserId());
        setFriendRecipientId(data.getFriendRecipientId());
        setCreatedDate(data.getCreatedDate());
        setViewBuyMenuItem(data.isViewBuyMenuItem());
        setViewPayMenuItem(data.isViewPayMenuItem());

        // An exception from any of the three card calls is caught and ignored, so construction
        // still ends by setting xeroStatus. Card fields set before the throw keep their values.
        try {
            setHasCard(data.isHasCard());
            setCard(data.getCard());
            setCardDeliveryAddress(data.getCardDeliveryAddress());
        }
        catch (Exception exc)
        {

        }

        setXeroStatus(data.isXeroStatus());
    }

    /**
     * Returns true when this and data agree on every compared field. The checks are joined with
     * the non-short-circuit &, so each one runs even after an earlier one has failed, and the log
     * lines show the running result. Most getters are dereferenced without a null check, so those
     * values must be set on both objects, or a NullPointerException leaves the method.
     */
    public boolean compare(ProfileAccount data)
    {
        boolean rtn = (getAccountid().compareTo(data.getAccountid()) == 0);
        rtn = (rtn & (getAccounttype() == data.getAccounttype()));
        Log.i("COMPARE","Still the same on 215? " + rtn);
        // This is a one-way match. If data's image id is "defaultSavings1" and this one's is "",
        // the images count as equal. The reverse pairing goes to the exact, case-sensitive equals
        // below and fails.
        if ((data.getImage().getImageId().equalsIgnoreCase("defaultSavings1")) && (getImage().getImageId().equalsIgnoreCase(""))){
            rtn = (rtn & (true));
        }
        else
        {
            rtn = (rtn & (getImage().getImageId().equals(data.getImage().getImageId())));
        }
        Log.i("COMPARE","Still the same on 220? " + rtn);
        rtn = (rtn & (getCustomerid().compareTo(data.getCustomerid()) == 0));
        Log.i("COMPARE","Still the same on 222? " + rtn);

        // Two null customer types count as equal. In every other case this side's value is
        // compared with compareTo.
        if ((getCustomertype() == null) && (data.getCustomertype() == null))
        {
            rtn = (rtn & (true));
        }
        else
        {
            rtn = (rtn & (getCustomertype().compareTo(data.getCustomertype()) == 0));
        }
        rtn = (rtn & (getCustomerName().compareTo(data.getCustomerName())) == 0);
        // userId is a boxed Long, so compareTo compares the numbers, not the object identities.
        rtn = (rtn & (getUserId().compareTo(data.getUserId())) == 0);
        rtn = (rtn & (getStatusText().compareTo(data.getStatusText()) == 0));
        rtn = (rtn & (getStatusIcon().compareTo(data.getStatusIcon()) == 0));
        rtn = (rtn & (getName().compareTo(data.getName()) == 0));
        rtn = (rtn & (isPrimaryAccount() == data.isPrimaryAccount()));
        rtn = (rtn & (getSequenceNumber() == data.getSequenceNumber()));
        rtn = (rtn & (isFirstBlank() == data.isFirstBlank()));
        rtn = (rtn & (getParameters().compareTo(data.getParameters()) == 0));
        rtn = (rtn & (getIcon().compareTo(data.getIcon()) == 0));
        rtn = (rtn & (getMnuColour().compareTo(data.getMnuColour()) == 0));
        rtn = (rtn & (getStatusIcon().compareTo(data.getStatusIcon()) == 0));
        rtn = (rtn & (getStatusText().compareTo(data.getStatusText()) == 0));
        rtn = (rtn & (getTaskCount() == data.getTaskCount()));
        rtn = (rtn & (isFriend() == data.isFriend()));
        rtn = (rtn & (isMandatedOfficial() == data.isMandatedOfficial()));
        rtn = (rtn & (isOwner() == data.isOwner()));
        rtn = (rtn & (isAuthoriser() == data.isAuthoriser()));
        rtn = (rtn & (isDownloadAndDashboard() == data.isDownloadAndDashboard()));

        // Amounts are compared as doubles, so values with the same number match whatever their
        // representation. For example, 1.0 and 1.00 are equal here.
        rtn = (rtn & (getBalance().doubleValue() == data.getBalance().doubleValue()));
        rtn = (rtn & (getAvailablebalance().doubleValue() == data.getAvailablebalance().doubleValue()));
        rtn = (rtn & (getDisplayBalance().doubleValue() == data.getDisplayBalance().doubleValue()));
        rtn = (rtn & (getSavingsgoalamount().doubleValue() == data.getSavingsgoalamount().doubleValue()));
        rtn = (rtn & (isAuthChain() == data.isAuthChain()));
        rtn = (rtn & (isMayReceiveNotifications() == data.isMayReceiveNotifications()));
        rtn = (rtn & (getAuthAmount().doubleValue() == data.getAuthAmount().doubleValue()));
        rtn = (rtn & (isLevelA() == data.isLevelA()));
        rtn = (rtn & (isHasCard() == data.isHasCard()));
        rtn = (rtn & (getNextLevel().doubleValue() == data.getNextLevel().doubleValue()));
        // Two null menu lists match. Otherwise the sizes must be equal, and each item here must
        // find an item in data with the same field name and menu item text, in any order. For
        // example, [A, B] matches [B, A], but [A] never matches [A, B].
        if ((getMenuItems() == null) && (data.getMenuItems() == null))
        {
            rtn = (rtn & (true));
        }
        else
        {
            if (getMenuItems().size() == data.getMenuItems().size())
            {
                for (ZMenuItem itm1 : getMenuItems())
                {
                    boolean found = false;
                    for (ZMenuItem itm2 : data.getMenuItems())
                    {
                        // The inner loop stops at the first match, but each outer item can scan
                        // all of data's list, so the cost grows with the square of the list size.
                        if ((itm1.getFieldName().compareTo(itm2.getFieldName()) == 0) && (itm1.getMenuItem().compareTo(itm2.getMenuItem()) == 0))
                        {
                            found = true;
                            break;
                        }
                    }
                    rtn = (rtn & (found));
                }
            }
            else
            {
                rtn = (rtn & false);
            }
        }
        Log.i("COMPARATOR", "Still the same on 269?: " + rtn);
        // Tile items follow the same size and any-order rule as menu items.
        if ((getTileListItems() == null) && (data.getTileListItems() == null))
        {
            rtn = (rtn & (true));
        }
        else
        {
            if (getTileListItems().size() == data.getTileListItems().size())
            {
                for (ZTileListItem itm1 : getTileListItems())
                {
                    boolean found = false;
                    for (ZTileListItem itm2 : data.getTileListItems())
                    {
                        // Description, amount and date are each compared with compareTo, so all
                        // three must be non-null in both lists.
                        if ((itm1.getDescription().compareTo(itm2.getDescription()) == 0) && (itm1.getAmount().compareTo(itm2.getAmount()) == 0) && (itm1.getDate().compareTo(itm2.getDate()) == 0))
                        {
                            found = true;
                            break;
                        }
                    }
                    rtn = (rtn & (found));
                }
                Log.i("COMPARATOR", "Still the same on 285?: " + rtn);
            }
            else
            {
                rtn = (rtn & false);
            }
        }

        rtn = (rtn & (isShowFabs() == data.isShowFabs()));
        // If both lists exist, they pass when this list contains every element of data's list.
        // This is one-way, so [1, 2] against [1] passes. If exactly one list is null the check
        // fails, and if both are null the result is unchanged.
        if ((getDropContainers() != null) && (data.getDropContainers() != null))
        {
            rtn = (rtn & (getDropContainers().containsAll(data.getDropContainers())));
        }
        else
        {
            if (((getDropContainers() == null) && (data.getDropContainers() != null)) || ((getDropContainers() != null) && (data.getDropContainers() == null)))
            {
                rtn = (rtn & (false));
            }
        }
        Log.i("COMPARATOR", "Still the same on 296?: " + rtn);
        // Two null alternate views match. Otherwise both sides must agree on image face flag,
        // image id, message, phone number, name and settings-type text, and all of these are
        // dereferenced directly.
        if ((getAlternateView() == null) && (data.getAlternateView() == null))
        {
            rtn = (rtn & (true));
        }
        else
        {
            if (getAlternateView().getImage().isFace() != data.getAlternateView().getImage().isFace())
            {
                rtn = (rtn & (false));
            }
            else
            {
                rtn = (rtn & (true));
            }
            rtn = (rtn & (getAlternateView().getImage().getImageId().compareTo(data.getAlternateView().getImage().getImageId()) == 0));
            rtn = (rtn & (getAlternateView().getMessage().compareTo(data.getAlternateView().getMessage()) == 0));
            rtn = (rtn & (getAlternateView().getPhoneNumber().compareTo(data.getAlternateView().getPhoneNumber()) == 0));
            rtn = (rtn & (getAlternateView().getName().compareTo(data.getAlternateView().getName()) == 0));
            rtn = (rtn & (getAlternateView().getSettingsType().getText().compareTo(data.getAlternateView().getSettingsType().getText()) == 0));
        }
        rtn = (rtn & (getNoticeCount() == data.getNoticeCount()));
        rtn = (rtn & (isCardSwitch() == data.isCardSwitch()));
        rtn = (rtn & (isHasFriends() == data.isHasFriends()));
        rtn = (rtn & (getParameters().compareTo(data.getParameters()) == 0));
        rtn = (rtn & (isViewInCanvas() == data.isViewInCanvas()));
        rtn = (rtn & (getFriendUserId() == data.getFriendUserId()));
        rtn = (rtn & (getFriendRecipientId() == data.getFriendRecipientId()));
        rtn = (rtn & (isViewBuyMenuItem() == data.isViewBuyMenuItem()));
        rtn = (rtn & (isViewPayMenuItem() == data.isViewPayMenuItem()));
        rtn = (rtn & (isHasCard() == data.isHasCard()));
        // When both cards are present they are compared with Objects.deepEquals, which falls back
        // to equals for objects that are not arrays. Any exception here is caught and ignored, and
        // rtn keeps its value from before the card check.
        try {
            if (getCard() == null) {
                if (data.getCard() == null) {
                    rtn = (rtn & true);
                } else {
                    rtn = (rtn & false);
                }
            } else {
                if (data.getCard() == null) {
                    rtn = (rtn & false);
                } else {
                    boolean res = Objects.deepEquals(getCard(), data.getCard());
                    rtn = (rtn & res);
                }
            }
        }
        catch (Exception exc)
        {
        }
        // The result covers every check above, except a card check that threw.
        return  rtn;
    }

    public byte[] getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }

    public List<ZMenuItem> getMenuItems() {
        return menuItems;
    }

    public void setMenuItems(List<ZMenuItem> menuItems) {
        this.menuItems = menuItems;
    }

    public List<ZTileListItem> getTileListItems() {
        return tileListItems;
    }

    public void setTileListItems(List<ZTileListItem> tileListItems) {
        this.tileListItems = tileListItems;
    }



    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public boolean isFirstBlank() {
        return firstBlank;
    }

    public void setFirstBlank(boolean firstBlank) {
        this.firstBlank = firstBlank;
    }

    public float getImageAlpha() {
        return imageAlpha;
    }

    public void setImageAlpha(float imageAlpha) {
        this.imageAlpha = imageAlpha;
    }

    /**
     * Builds a diagnostic dump with one labelled field per line. The unguarded reads need
     * getDropContainers() and getImage() to be non-null. The copying constructor ensures only the
     * image is non-null.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("AccountID: ").append(this.getAccountid()).append("\n");
        sb.append("Name       : ").append(this.getName()).append("\n");
        // The account type is used as an index into ZeroAccount.values(), so it must be from 0 to
        // one less than the constant count. For example, type 0 prints the first declared
        // constant.
        sb.append("Acc Type   : ").append(ZeroAccount.values()[this.getAccounttype()].toString()).append("\n");
        sb.append("Acc TypeID : ").append(this.getAccounttype()).append("\n");
        sb.append("Drop conta : ");
        // Each drop container id is unboxed to a long and printed on its own indented line. A null
        // element would throw during unboxing.
        for (long l : this.getDropContainers())
        {
            sb.append("       ").append(l).append("\n");
        }
        sb.append("\nUserId     : ").append(this.getUserId()).append("\n");
        sb.append("CustId     : ").append(this.getCustomerid()).append("\n");
        sb.append("CustType   : ").append(this.getCustomertype()).append("\n");
        sb.append("FriendUId  : ").append(this.getFriendUserId()).append("\n");
        sb.append("ImageId    : ").append(this.getImage().getImageId()).append("\n");
        sb.append("Created D  : ").append(this.getCreatedDate()).append("\n");
        sb.append("Balance    : ").append((this.getBalance() == null ? "null" : this.getBalance().toString())).append("\n");
        sb.append("Available  : ").append((this.getAvailablebalance() == null ? "null" : this.getAvailablebalance().toString())).append("\n");
        sb.append("Display b  : ").append((this.getDisplayBalance() == null ? "null" : this.getDisplayBalance().toString())).append("\n");
        sb.append("SGoal      : ").append((this.getSavingsgoalamount() == null ? "null" : this.getSavingsgoalamount().toString())).append("\n");
        sb.append("Auth Amt   : ").append((this.getAuthAmount() == null ? "null" : this.getAuthAmount().toString())).append("\n");
        sb.append("Primary    : ").append(this.isPrimaryAccount()).append("\n");
        sb.append("FirstBl    : ").append(this.isFirstBlank()).append("\n");
        sb.append("Icon       : ").append(this.getIcon()).append("\n");
        sb.append("Card Switch: ").append(this.isCardSwitch()).append("\n");
        // If the card getters throw, the catch writes a fallback "Has Card : NO" line and the dump
        // carries on.
        try {
            sb.append("Has Card   : ").append(this.isHasCard()).append(":").append(this.getCard() != null).append("\n");
            // Prints the card's menu option count, or NULL when there is no card.
            sb.append("Card menu  : ").append((this.getCard() != null ? this.getCard().getMenuOptions().size() : "NULL")).append("\n");
        }
        catch (Exception exc)
        {
            sb.append("\nHas Card   : NO").append("\n");
        }
        sb.append("Status I   : ").append(this.getStatusIcon()).append("\n");
        sb.append("Menu ico   : ").append(this.getMnuColour()).append("\n");
        sb.append("Status     : ").append(this.getStatusText()).append("\n");
        sb.append("taskCnt    : ").append(this.getTaskCount()).append("\n");
        sb.append("noticeCnt  : ").append(this.getNoticeCount()).append("\n");
        sb.append("TileList   : ").append(this.getTileListItems()).append("\n");
        sb.append("MenuItms   : ").append(this.getMenuItems()).append("\n");
        sb.append("TileSqns   : ").append(this.getSequenceNumber()).append("\n");
        sb.append("Params     : ").append(this.getParameters()).append("\n");
        sb.append("Img ID     : ").append((this.getImage() == null || this.getImage().getImageId() == null ? "null" : this.getImage().getImageId())).append("\n");
        sb.append("Can Transac: ").append(this.isMandatedOfficial()).append("\n");
        sb.append("Is Friend  : ").append(this.isFriend()).append("\n");
        sb.append("Has Friends: ").append(this.isHasFriends()).append("\n");
        sb.append("Got face   : ").append((this.getImage() == null ? "null" : this.getImage().isFace())).append("\n");
        sb.append("isOwner    : ").append(this.isOwner()).append("\n");
        sb.append("isMOffic   : ").append(this.isMandatedOfficial()).append("\n");
        sb.append("isAuthoris : ").append(this.isAuthoriser());
        // This value is worked out, not read. It is true only when the account is not an owner,
        // authoriser, mandated official or friend.
        sb.append("isRelBanker  : ").append((!this.isOwner() & !this.isAuthoriser() & !this.isMandatedOfficial() & !this.isFriend())).append("\n");
        sb.append("DLnDash    : ").append(this.isDownloadAndDashboard()).append("\n");
        sb.append("isShowFabs : ").append(this.isShowFabs()).append("\n");
        sb.append("isViewInCa : ").append(this.isViewInCanvas()).append("\n");
        sb.append("isViewPayM : ").append(this.isViewPayMenuItem()).append("\n");
        sb.append("isViewBuyM : ").append(this.isViewBuyMenuItem()).append("\n");
        sb.append("dropContnr : ").append(this.getDropContainers()).append("\n");
        sb.append("isAtmOn    : ").append((this.isAtmOn() ? "Yes" : "No")).append("\n");
        sb.append("isCardSwitc: ").append((this.isCardSwitch() ? "True" : "False")).append("\n");
        sb.append("friendUID  : ").append(this.getFriendUserId()).append("\n");
        sb.append("friendRxId : ").append(this.getFriendRecipientId()).append("\n");
        sb.append("xeroStatus : ").append(this.isXeroStatus()).append("\n");
        sb.append("Alternate View\n");
        sb.append("--------------\n");
        // Each alternate-view line prints "null" when the view, or the part of it being read, is
        // missing, so this section never throws for a null view.
        sb.append("\tImageId   : ").append((this.getAlternateView() == null || this.getAlternateView().getImage() == null ? "null" : this.getAlternateView().getImage().getImageId())).append("\n");
        sb.append("\tMessage   : ").append((this.getAlternateView() == null || this.getAlternateView().getMessage() == null ? "null" : this.getAlternateView().getMessage())).append("\n");
        sb.append("\tName      : ").append((this.getAlternateView() == null || this.getAlternateView().getName() == null ? "null" : this.getAlternateView().getName())).append("\n");
        sb.append("\tPhone     : ").append((this.getAlternateView() == null || this.getAlternateView().getPhoneNumber() == null ? "null" : this.getAlternateView().getPhoneNumber())).append("\n");
        sb.append("\tSettings  : ").append((this.getAlternateView() == null || this.getAlternateView().getSettingsType() == null ? "null" : this.getAlternateView().getSettingsType().getText())).append("\n");
        sb.append("\tNext Lvl  : ").append((this.getNextLevel() == null ? "null" : this.getNextLevel().toString())).append("\n");
        sb.append("---------------------------------------------------------------------\n");
        return sb.toString();
    }
}
