/*
 * Renders each ProfileAccount as a tile on the accounts canvas and drives every tile interaction.
 * getView binds a TileViewHolder to a recycled row, and formatTile fills it according to account
 * type and wires its click, touch and long-press listeners. A long press starts a drag whose local
 * state is the tile's root view. Tile drag listeners swap a tile with a blank tile and post the
 * new sequence number, or start a transfer or payment on drop; the five floating buttons start
 * pay, QR or buy screens when a tile is dropped on them. Popup menus route menu field names to
 * activities or to background requests that toggle, lock, unlock, activate or cancel a card, or
 * remove a friend. Shared state is the data list, which swaps and card toggles change, the
 * finger_down and fabs_in flags passed between the drag listener and animateFab, and the holder
 * field that TilePopupMenu reads.
 */
package za.co.talderex.priviro;

import static android.content.Context.MODE_PRIVATE;
import static android.content.Context.VIBRATOR_SERVICE;
import static android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP;
import static android.content.Intent.FLAG_ACTIVITY_NEW_TASK;
import static android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP;
import static android.widget.PopupWindow.INPUT_METHOD_NOT_NEEDED;
import static androidx.preference.PreferenceManager.getDefaultSharedPreferences;
import static za.co.talderex.priviro.ZeroPreferences.getPhoenixDeviceInfo;
import static za.co.torbeto.phoenix.common.global.account.enums.AccountType.BLANK_TILE;
import static za.co.torbeto.phoenix.common.global.account.enums.AccountType.CHECK;
import static za.co.torbeto.phoenix.common.global.account.enums.AccountType.FIXED_DEPOSIT;
import static za.co.torbeto.phoenix.common.global.account.enums.AccountType.NOTICE_DEPOSIT_32DAY;
import static za.co.torbeto.phoenix.common.global.account.enums.AccountType.NOTICE_DEPOSIT_45DAY;
import static za.co.torbeto.phoenix.common.global.account.enums.AccountType.NOTICE_DEPOSIT_7DAY;
import static za.co.torbeto.phoenix.common.global.account.enums.AccountType.SAVINGS;
import static za.co.torbeto.phoenix.common.global.card.enums.CardWithdrawalStatus.CASH_1;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Insets;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.TextViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.talderex.priviro.enums.ZeroIcons;
import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.ZCard;
import za.co.talderex.priviro.types.ZCardMenu;
import za.co.talderex.priviro.types.ZMenuItem;
import za.co.torbeto.phoenix.common.global.account.dto.AccountSettingsQueryResponse;
import za.co.torbeto.phoenix.common.global.account.dto.Address;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.card.dto.CardToggleRequest;
import za.co.torbeto.phoenix.common.global.card.dto.GenericCardRequest;
import za.co.torbeto.phoenix.common.global.card.dto.LockCardRequest;
import za.co.torbeto.phoenix.common.global.card.enums.CardWithdrawalStatus;
import za.co.torbeto.phoenix.common.global.customer.enums.RiskCategory;
import za.co.torbeto.phoenix.common.global.customerprofile.CanvasSequenceUpdateRequest;
import za.co.torbeto.phoenix.common.global.customerprofile.TileSequenceRequest;
import za.co.torbeto.phoenix.common.global.friend.dto.UnfriendRequest;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.MenuOption;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.AddressType;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.task.TaskCountResponse;

/**
 * Lint checks for newer APIs, for touch listeners without performClick and for static view fields
 * are turned off for the whole class; the drag calls and window-metrics calls below still guard
 * the API level only where they test Build.VERSION themselves.
 */
@SuppressLint({"NewApi", "ClickableViewAccessibility", "StaticFieldLeak"})
public class AccountTilesArrayAdapter extends ArrayAdapter<ProfileAccount> {

    // Holder bound by the most recent getView call; getView resets it to null first. TilePopupMenu
    // reads its action-bar tag to learn the tile position, and the blocked branch of
    // StartTileDragClick anchors its snackbar to it.
    TileViewHolder holder;
    // Must be the AccountsActivity that hosts the canvas: the constructor casts it to
    // AccountsActivity and later code casts it to Activity for window metrics and runOnUiThread.
    private Context context;
    // The same list object is handed to the ArrayAdapter superclass, so the removals and additions
    // made during a tile swap change what both see; getCount reads its size directly.
    private List<ProfileAccount> data;
    // Layout resource inflated in getView whenever no recycled view is supplied.
    private int resource;
    private Vibrator vibrator;
    // The five floating buttons live in the hosting activity, not in any tile. They rest off
    // screen at translationX 500 and slide in through animateFab while a tile that shows fabs is
    // being dragged; each has its own drag listener set in the constructor.
    private CustomFAB qrpay_fab, qrreceive_fab, pay_fab, buy_fab, sendmoney_fab;
    private AccountsActivity parent;
    // finger_down is true from the first drag event a tile sees until ACTION_DROP or
    // ACTION_DRAG_ENDED; animateFab reads it once its rotation ends to decide whether a fab slides
    // in or goes back off screen. fabs_in records the outcome.
    private boolean fabs_in, finger_down;

    // These three are looked up when the class is first loaded, through the static
    // AccountsActivity.thisView, so that activity must have set thisView with its layout in place
    // before any adapter is built. The mask is shown behind popups and during card activation and
    // hidden when they close.
    private static RelativeLayout mask = AccountsActivity.thisView.findViewById(R.id.loadingPanelonaccounts);
    private static ProgressBar progressBar = AccountsActivity.thisView.findViewById(R.id.progressBaronaccounts);
    private static TextView progressText = AccountsActivity.thisView.findViewById(R.id.progressonaccs_message);

    // Copied from AccountsActivity.serial at the end of the constructor and sent as the secret
    // extra when a tile is dropped on the QR pay button.
    private String secret;

    // Click handler for a tile's settings icon. It climbs from the icon to the tile root to find
    // the holder, copies the account's card field by field into a new ZCard, and opens
    // CardSettingsActivity with that copy, the account id and the logged-in user, but only for
    // cheque accounts and only when the customer passes the risk check.
    private final View.OnClickListener clickOnSettings = view -> {
        Log.e("TILE", "Settings clicked!");
        Intent cardMenuIntent = new Intent(context, CardSettingsActivity.class);
        // Exactly five getParent steps lead from the settings icon to the view whose tag is the
        // TileViewHolder; changing how deeply the icon is nested in the tile layout breaks this
        // cast.
        View tile = (View) (view.getParent().getParent().getParent().getParent().getParent());
        Log.e("VIEW", tile.getClass().getName());
        TileViewHolder tileHolder = (TileViewHolder) tile.getTag();
        Log.e("TILE", tile.getTag().toString());
        if (tileHolder.getProfileAccount().getCard() != null) {
            Log.e("TILE", "Card is not null!");
            // Copy the account card into a card object
            ZCard card = new ZCard();
            ProfileAccount holderProfileAccount = tileHolder.getProfileAccount();
            card.setCardLocked(holderProfileAccount.getCard().isCardLocked());
            card.setCardStatusLine1(holderProfileAccount.getCard().getCardStatusLine1());
            card.setCardStatusLine2(holderProfileAccount.getCard().getCardStatusLine2());
            card.setCashOpen(holderProfileAccount.getCard().isCashOpen());
            card.setCvv(holderProfileAccount.getCard().getCvv());
            card.setCardLine1(holderProfileAccount.getCard().getCardLine1());
            card.setCardLine2(holderProfileAccount.getCard().getCardLine2());
            // Image
            Image image = new Image();
            // The card image is read here without a null check, so a card reaching this handler
            // must carry an image object.
            image.setImageId(holderProfileAccount.getCard().getImage().getImageId());
            image.setFace(holderProfileAccount.getCard().getImage().isFace());
            image.setImageBytes(holderProfileAccount.getCard().getImage().getImageBytes());
            card.setImage(image);
            // Delivery address
            Address deliveryAddress = new Address();
            // Only the address type is set; street, suburb and code stay empty here, unlike the
            // card menu path in TilePopupMenu, which copies the stored delivery address.
            deliveryAddress.setAddressType(AddressType.DELIVERY);
            card.setDeliveryAddress(deliveryAddress);
            // More card attributes
            card.setCardFrontPAN(holderProfileAccount.getCard().getCardFrontPAN());
            card.setCardExpiry(holderProfileAccount.getCard().getCardExpiry());
            card.setCardId(holderProfileAccount.getCard().getCardId());
            // Each menu option is rebuilt with just its menu item text and field name, so the
            // ZCard in the intent holds its own list rather than the account's.
            List<MenuOption> cmoList = new ArrayList<>();
            for (MenuOption mo : holderProfileAccount.getCard().getMenuOptions()) {
                MenuOption cmo = new MenuOption();
                cmo.setMenuItem(mo.getMenuItem());
                cmo.setFieldName(mo.getFieldName());
                cmoList.add(cmo);
            }
            card.setMenuOptions(cmoList);
            // Access gate used throughout this class: allowed when the risk category is not HIGH,
            // or when it is HIGH and the KYC status equals "Verified" exactly. For example HIGH
            // with "Pending" is blocked, HIGH with "verified" in lower case is also blocked, and
            // any other risk category passes whatever the KYC status.
            if ((((BZApplication) context.getApplicationContext()).getCustomerProfile().getRisk().equals(RiskCategory.HIGH) &&
                    ((BZApplication) context.getApplicationContext()).getCustomerProfile().getKycStatus().equals("Verified")) || !((BZApplication) context.getApplicationContext()).getCustomerProfile().getRisk().equals(RiskCategory.HIGH)) {
                cardMenuIntent.putExtra("card", card)
                    .putExtra("profileAccount", tileHolder.getProfileAccount().getAccountid())
                    .putExtra("loggedInUser", AccountsActivity.loggedInUser)
                    .addFlags(FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_SINGLE_TOP)
                    .setAction("za.co.talderex.fromtcanvas.settings");
                // Even with access allowed, the settings screen is started only for CHECK
                // accounts; tiles of other types do nothing on this click.
                if (tileHolder.getProfileAccount().getAccountTypeType().equals(AccountType.CHECK)) {
                    context.startActivity(cardMenuIntent);
                }
            }else{
                // Blocked customers get a long orange snackbar pinned to the top with 10 px side
                // and top margins and white Roboto text; the same styling block recurs in each
                // gated listener in this class.
                String snacky = context.getResources().getString(R.string.accountaccess_safety);
                Snackbar snack = Snackbar.make(tileHolder.getTileBackground(), snacky, Snackbar.LENGTH_LONG);
                ViewGroup group = (ViewGroup) snack.getView();
                group.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryOrange));
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snack.getView().getLayoutParams();
                params.gravity = Gravity.TOP;
                params.setMargins(10, 10, 10, 0);
                snack.getView().setLayoutParams(params);
                snack.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                TextView textView = snack.getView().findViewById(R.id.snackbar_text);
                Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
                textView.setTypeface(face);
                snack.show();
            }
        } else {
            // Reached when the tile's account carries no card object.
            Toast.makeText(context, "No card for account", Toast.LENGTH_LONG).show();
        }
    };

    // Needs an AccountsActivity as context, since it is cast straight away to find the floating
    // buttons. Registers one drag listener per button; each reads the dragged tile's holder from
    // the drag's local state, so only drags started by StartTileDragClick are expected.
    AccountTilesArrayAdapter(Context context, int resource, List<ProfileAccount> objects) {
        super(context, resource, objects);
        this.context = context;

        parent = ((AccountsActivity) this.context);
        pay_fab = parent.findViewById(R.id.fab_paymoney);
        qrpay_fab = parent.findViewById(R.id.fab_qrpay);
        qrreceive_fab = parent.findViewById(R.id.fab_qrreceive);
        buy_fab = parent.findViewById(R.id.fab_buy);
        sendmoney_fab = parent.findViewById(R.id.fab_sendmoney);
        this.vibrator = (Vibrator) this.context.getSystemService(VIBRATOR_SERVICE);
        this.data = objects;
        this.resource = resource;
        this.finger_down = false;
        this.fabs_in = false;

        // Drop target for QR pay. Enlarges the button while a fab-enabled tile hovers over it, and
        // on drop vibrates and starts QRPayActivity for a result, unless the customer is in safe
        // mode.
        this.qrpay_fab.setOnDragListener((v, event) -> {
            // Handle event types
            final int action = event.getAction();
            // The local state is the tile root view passed to startDragAndDrop, and its tag is
            // that tile's TileViewHolder; a drag started any other way would fail this cast.
            TileViewHolder otherHolder = (TileViewHolder) ((View) event.getLocalState()).getTag();
            switch (action) {
                case DragEvent.ACTION_DRAG_LOCATION:
                    break;
                // Returning true here subscribes the button to the rest of this drag, including
                // ACTION_DROP and ACTION_DRAG_ENDED.
                case DragEvent.ACTION_DRAG_STARTED:
                    return true;
                case DragEvent.ACTION_DRAG_ENTERED:
                    // Dragged onto a fab
                    if (otherHolder.getProfileAccount().isShowFabs()) {
                        animateFabSize(v, true);
                        v.bringToFront();
                    }
                    return true;
                case DragEvent.ACTION_DRAG_EXITED:
                    // Dragged off a fab
                    if (otherHolder.getProfileAccount().isShowFabs()) {
                        animateFabSize(v, false);
                    }
                    return true;
                case DragEvent.ACTION_DROP:
                    // Dropped on fab - launch QR pay activity
                    if (otherHolder.getProfileAccount().isShowFabs()) {
                        // API 26 and later use a one-shot effect of 150 ms at amplitude 10 out of
                        // 255; older devices use the plain duration call.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createOneShot(150, 10));
                        } else {
                            vibrator.vibrate(150);
                        }
                        animateFabSize(v, false);
                        // Request code 465 is sent both as an extra and as the result code of
                        // startActivityForResult, so AccountsActivity can match the result to this
                        // launch.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setClass(this.context, QRPayActivity.class);
                        intent.putExtra("profileAccount", otherHolder.getProfileAccount().getAccountid())
                                .putExtra("secret", this.secret)
                                .putExtra("mandatedOfficial", otherHolder.getProfileAccount().isMandatedOfficial())
                                .putExtra("requestcode", 465)
                                .setAction("za.co.talderex.fromaccountfab");
                        // Safe mode replaces the QR pay screen with a snackbar anchored to the
                        // button itself.
                        if (((BZApplication) this.context.getApplicationContext()).getCustomerProfile().isSafeMode()) {
                            String snacky = this.context.getResources().getString(R.string.safemode_blurp);
                            Snackbar snack = Snackbar.make(v, snacky, Snackbar.LENGTH_LONG);
                            ViewGroup group = (ViewGroup) snack.getView();
                            group.setBackgroundColor(ContextCompat.getColor(this.context, R.color.colorPrimaryOrange));
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snack.getView().getLayoutParams();
                            params.gravity = Gravity.TOP;
                            params.setMargins(10, 10, 10, 0);
                            snack.getView().setLayoutParams(params);
                            snack.setTextColor(ContextCompat.getColor(this.context, R.color.colorWhite));
                            TextView textView = snack.getView().findViewById(R.id.snackbar_text);
                            Typeface face = Typeface.createFromAsset(this.context.getAssets(), "fonts/Roboto-Regular.ttf");
                            textView.setTypeface(face);
                            snack.show();                            
                        } else {
                            parent.startActivityForResult(intent, 465);
                        }
                    }
                    return true;
                // Every button that returned true at ACTION_DRAG_STARTED receives this event, so
                // each one clears its view animation and slides back to translationX 500, and
                // fabs_in is reset whatever the drop outcome.
                case DragEvent.ACTION_DRAG_ENDED:
                    this.fabs_in = false;
                    qrpay_fab.clearAnimation();
                    qrpay_fab.animate()
                            .translationX(500);
                    return true;
                default:
                    break;
            }
            // ACTION_DRAG_LOCATION and any unlisted action fall through to false.
            return false;
        });

        // Drop target for QR receive: same hover scaling as the other buttons, and on drop it
        // opens QRReceiveActivity for the dragged account.
        this.qrreceive_fab.setOnDragListener((v, event) -> {
            // Handle event types
            final int action = event.getAction();
            TileViewHolder otherHolder = (TileViewHolder) ((View) event.getLocalState()).getTag();
            switch (action) {
                case DragEvent.ACTION_DRAG_LOCATION:
                    break;
                case DragEvent.ACTION_DRAG_STARTED:
                    return true;
                case DragEvent.ACTION_DRAG_ENTERED:
                    // Dragged onto a fab
                    if (otherHolder.getProfileAccount().isShowFabs()) {
                        animateFabSize(v, true);
                        v.bringToFront();
                    }
                    return true;
                case DragEvent.ACTION_DRAG_EXITED:
                    // Dragged off a fab
                    if (otherHolder.getProfileAccount().isShowFabs()) {
                        animateFabSize(v, false);
                    }
                    return true;
                case DragEvent.ACTION_DROP:
                    // DROPPED on this fab, lets check if it's a valid view item we are draggging
                    if (otherHolder.getProfileAccount().isShowFabs()) {
                        // Greater than N_MR1 is the same bound as the O checks in the other
                        // listeners.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                            vibrator.vibrate(VibrationEffect.createOneShot(150, 10));
                        } else {
                            vibrator.vibrate(150);
                        }
                        animateFabSize(v, false);
                        // Since we have stuff dropped on us, we need to now launch the QR Code receive activity
                        Intent intent = new Intent(parent, QRReceiveActivity.class);
                        intent.putExtra("profileAccount", otherHolder.getProfileAccount().getAccountid())
                                .addFlags(FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_SINGLE_TOP)
                                .setAction("za.co.talderex.fromaccountfab");
                        // setFlags replaces the NEW_TASK and SINGLE_TOP flags added just above, so
                        // this intent is started with CLEAR_TOP alone.
                        intent.setFlags(FLAG_ACTIVITY_CLEAR_TOP);
                        parent.startActivity(intent);
                    }
                    return true;
                case DragEvent.ACTION_DRAG_ENDED:
                    this.fabs_in = false;
                    qrreceive_fab.clearAnimation();
                    qrreceive_fab.animate()
                            .translationX(500);
                    return true;
                default:
                    break;
            }
            return false;
        });

        // Drop target for paying money: on drop it opens PaymentsActivity with the dragged account
        // id and the fromaccountfab action.
        this.pay_fab.setOnDragListener((v, event) -> {
            // Handle event types
            final int action = event.getAction();
            TileViewHolder otherHolder = (TileViewHolder) ((View) event.getLocalState()).getTag();
            switch (action) {
                case DragEvent.ACTION_DRAG_LOCATION:
                    break;
                case DragEvent.ACTION_DRAG_STARTED:
                    return true;
                case DragEvent.ACTION_DRAG_ENTERED:
                    // Dragged onto a fab
                    if (otherHolder.getProfileAccount().isShowFabs()) {
                        animateFabSize(v, true);
                        v.bringToFront();
                    }
                    return true;
                case DragEvent.ACTION_DRAG_EXITED:
                    // Dragged off a fab
                    if (otherHolder.getProfileAccount().isShowFabs()) {
                        animateFabSize(v, false);
                    }
                    return true;
                case DragEvent.ACTION_DROP:
                    // DROPED on this fab, lets check if it's a valid view item we are draggging
                    if (otherHolder.getProfileAccount().isShowFabs()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createOneShot(150, 10));
                        } else {
                            vibrator.vibrate(150);
                        }
                        animateFabSize(v, false);
                        // Since we have stuff dropped on us, we need to now launch the payments activity
                        // Save account details as arguments
                        Intent paymoney = new Intent(parent, PaymentsActivity.class);
                        paymoney.putExtra("profileAccount", otherHolder.getProfileAccount().getAccountid())
                                .addFlags(FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_SINGLE_TOP)
                                .setAction("za.co.talderex.fromaccountfab");
                        parent.startActivity(paymoney);
                    }
                    return true;
                case DragEvent.ACTION_DRAG_ENDED:
                    this.fabs_in = false;
                    pay_fab.clearAnimation();
                    pay_fab.animate()
                            .translationX(500);
                    return true;
                default:
                    break;
            }
            return false;
        });

        // Drop target for buying: on drop it opens BuyActivity; unlike the pay and send buttons,
        // no task flags are added to this intent.
        this.buy_fab.setOnDragListener((v, event) -> {
            // Handle event types
            final int action = event.getAction();
            TileViewHolder otherHolder = (TileViewHolder) ((View) event.getLocalState()).getTag();
            switch (action) {
                case DragEvent.ACTION_DRAG_LOCATION:
                    break;
                case DragEvent.ACTION_DRAG_STARTED:
                    return true;
                case DragEvent.ACTION_DRAG_ENTERED:
                    // Dragged onto a fab
                    if (otherHolder.getProfileAccount().isShowFabs()) {
                        animateFabSize(v, true);
                        v.bringToFront();
                    }
                    return true;
                case DragEvent.ACTION_DRAG_EXITED:
                    // Dragged off a fab
                    if (otherHolder.getProfileAccount().isShowFabs()) {
                        animateFabSize(v, false);
                    }
                    return true;
                case DragEvent.ACTION_DROP:
                    // DROPED on this fab, lets check if it's a valid view item we are draggging
                    if (otherHolder.getProfileAccount().isShowFabs()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createOneShot(150, 10));
                        } else {
                            vibrator.vibrate(150);
                        }
                        animateFabSize(v, false);
                        // Since we have stuff dropped on us, we need to now launch the buy activity
                        // Save account details as arguments
                        Intent buymoney = new Intent(parent, BuyActivity.class);
                        buymoney.putExtra("profileAccount", otherHolder.getProfileAccount().getAccountid())
                                .setAction("za.co.talderex.fromaccountfab");
                        parent.startActivity(buymoney);
                    }
                    return true;
                case DragEvent.ACTION_DRAG_ENDED:
                    this.fabs_in = false;
                    buy_fab.clearAnimation();
                    buy_fab.animate()
                            .translationX(500);
                    return true;
                default:
                    break;
            }
            return false;
        });

        // Drop target for sending money: opens SendMoneyActivity with its own action string,
        // fromsendmoneyfab, so that screen can tell this entry point apart from the others.
        this.sendmoney_fab.setOnDragListener((v, event) -> {
            // Handle event types
            final int action = event.getAction();
            TileViewHolder otherHolder = (TileViewHolder) ((View) event.getLocalState()).getTag();
            switch (action) {
                case DragEvent.ACTION_DRAG_LOCATION:
                    break;
                case DragEvent.ACTION_DRAG_STARTED:
                    return true;
                case DragEvent.ACTION_DRAG_ENTERED:
                    // Dragged onto a fab
                    if (otherHolder.getProfileAccount().isShowFabs()) {
                        animateFabSize(v, true);
                        v.bringToFront();
                    }
                    return true;
                case DragEvent.ACTION_DRAG_EXITED:
                    // Dragged off a fab
                    if (otherHolder.getProfileAccount().isShowFabs()) {
                        animateFabSize(v, false);
                    }
                    return true;
                case DragEvent.ACTION_DROP:
                    // DROPED on this fab, lets check if it's a valid view item we are draggging
                    if (otherHolder.getProfileAccount().isShowFabs()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createOneShot(150, 10));
                        } else {
                            vibrator.vibrate(150);
                        }
                        // Since we have stuff dropped on us, we need to now launch the send money activity
                        // Save account details as arguments
                        Intent sendmoney = new Intent(parent, SendMoneyActivity.class);
                        sendmoney.putExtra("profileAccount", otherHolder.getProfileAccount().getAccountid())
                                .addFlags(FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_SINGLE_TOP)
                                .setAction("za.co.talderex.fromsendmoneyfab");
                        parent.startActivity(sendmoney);
                    }
                    return true;
                case DragEvent.ACTION_DRAG_ENDED:
                    this.fabs_in = false;
                    sendmoney_fab.clearAnimation();
                    sendmoney_fab.animate()
                            .translationX(500);
                    return true;
                default:
                    break;
            }
            return false;
        });

        // AccountsActivity.serial is read once, here, so it must already be set when the adapter
        // is built; later changes are not seen.
        this.context = context;
        this.secret = AccountsActivity.serial;
    }

    // Binds the account at a position to a tile view, reusing the holder stored in a recycled
    // view's tag. The holder must be tagged before formatTile runs because formatTile reads it
    // back from the tag. A fresh drag listener is set on every bind, so the tile always reacts
    // with whatever account its holder holds at event time.
    @SuppressLint({"SetTextI18n", "StaticFieldLeak"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cleared so the field never points at a holder from an earlier bind if inflation or the
        // tag lookup fails.
        this.holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(this.resource, parent, false);
            this.holder = new TileViewHolder(convertView);
        } else {
            this.holder = (TileViewHolder) convertView.getTag();
        }

        ProfileAccount profileAccount = this.data.get(position);
        this.holder.setProfileAccount(profileAccount);
        // formatTile reads the holder back from this tag, so this must come before it.
        convertView.setTag(this.holder);
        convertView = formatTile(convertView);

        // The row position stored here is what TilePopupMenu parses as the tile sequence, through
        // the holder field.
        this.holder.getActionBar().setTag(position);

        // Drop listeners
        convertView.setOnDragListener((v, dragEvent) -> {
            // v is the tile receiving the event and the local state is the tile being dragged. The
            // dragged tile returns false at ACTION_DRAG_STARTED, so it gets no further events for
            // its own drag. Here draggingHolder belongs to the receiving tile and
            // beingDroppedHolder to the dragged one, despite the names.
            if (v != dragEvent.getLocalState()) {
                ProfileAccount profileAccount1;
                ProfileAccount profileAccount2;

                TileViewHolder draggingHolder = (TileViewHolder) v.getTag();
                View draggingV = (View) dragEvent.getLocalState();
                TileViewHolder beingDroppedHolder = (TileViewHolder) draggingV.getTag();

                switch (dragEvent.getAction()) {

                    // Each visible tile other than the dragged one gets this event and starts the
                    // same button animations; friend accounts and accounts without isShowFabs
                    // leave the buttons parked.
                    case DragEvent.ACTION_DRAG_STARTED:
                        System.out.println("Drag started...");
                        finger_down = true;
                        if (beingDroppedHolder.getProfileAccount().isShowFabs() &&
                                !beingDroppedHolder.getProfileAccount().isFriend()) {
                            fabs_in = true;
                            animateFab(pay_fab, fabs_in);
                            animateFab(qrpay_fab, fabs_in);
                            animateFab(qrreceive_fab, fabs_in);
                            animateFab(buy_fab, fabs_in);
                            animateFab(sendmoney_fab, fabs_in);
                        }

                        Log.e("TILE_DRAG_STARTED", String.format("Finger down: %s", finger_down));
                        return true;

                    // Entering a blank tile with a real account swaps the two tiles live. Example:
                    // dragged account at sequence 2 enters a blank at sequence 5; the account
                    // takes 5, the blank takes 2, both are removed from data and appended at its
                    // end, blank first, and each view's holder gets the other account before being
                    // reformatted.
                    case DragEvent.ACTION_DRAG_ENTERED:
                        System.out.println("Drag entered...");
                        finger_down = true;
                        profileAccount1 = draggingHolder.getProfileAccount();
                        profileAccount2 = beingDroppedHolder.getProfileAccount();

                        // Dragging an account over a blank tile swops the two tiles
                        if (profileAccount1.getAccounttype() == BLANK_TILE.ordinal() &&
                                profileAccount2.getAccounttype() != BLANK_TILE.ordinal()) {
                            // SWOP TILE POSITIONS IN ARRAYY
                            // 1. Hold on to seqnum of the dragged tile
                            int holderSequence = profileAccount2.getSequenceNumber();
                            // 2. Remove the blank tile and target tile
                            this.data.remove(profileAccount2);
                            this.data.remove(profileAccount1);
                            // 3. Set the sequence number of the dragged tile to be that of the blank tile
                            profileAccount2.setSequenceNumber(profileAccount1.getSequenceNumber());
                            // 4. Set the sequence number of the blank account to be that of the dragged tile
                            profileAccount1.setSequenceNumber(holderSequence);
                            // 5. Add blank account to the updated location
                            this.data.add(profileAccount1);
                            // 6. Add the other account next to it
                            this.data.add(profileAccount2);
                            // 7. Set "holder" profile account to the dragged tile
                            draggingHolder.setProfileAccount(profileAccount2);
                            // 8. Set the profile account to the dragging holder
                            v.setTag(draggingHolder);
                            // 9. Format the tile
                            formatTile(v);

                            // 10. Set the holder with the blank tile
                            beingDroppedHolder.setProfileAccount(profileAccount1);
                            draggingV.setTag(beingDroppedHolder);

                            formatTile(draggingV);
                        }
                        Log.e("TILE_DRAG_ENTERED", String.format("Finger down: %s", finger_down));
                        return true;

                    // After the swap on entering, the receiving tile holds the dragged account and
                    // the dragged view holds the blank, which is exactly the condition tested
                    // here; leaving puts each account back on its own view and reformats both.
                    case DragEvent.ACTION_DRAG_EXITED:
                        System.out.println("Tile drag exited...");
                        finger_down = true;
                        ProfileAccount draggingAcc = draggingHolder.getProfileAccount();
                        ProfileAccount beingDroppedAcc = beingDroppedHolder.getProfileAccount();
                        // Leaving the tile again swops the tiles back
                        if (beingDroppedAcc.getAccounttype() == BLANK_TILE.ordinal() &&
                                draggingAcc.getAccounttype() != BLANK_TILE.ordinal()) {
                            System.out.println("We need to swop back...");
                            draggingHolder.setProfileAccount(beingDroppedAcc);
                            v.setTag(draggingHolder);
                            formatTile(v);
                            beingDroppedHolder.setProfileAccount(draggingAcc);
                            draggingV.setTag(beingDroppedHolder);
                            formatTile(draggingV);
                        }
                        Log.e("TILE_DRAG_EXITED", String.format("Finger down: %s", finger_down));
                        return true;

                    // Ends the drag for every tile that subscribed. Cancelling uses getAnimation,
                    // which is null when a button has no view animation attached; the try blocks
                    // swallow that NullPointerException. animateFab with false only resets
                    // rotation; sliding the buttons away is done by their own ACTION_DRAG_ENDED
                    // handlers.
                    case DragEvent.ACTION_DRAG_ENDED:
                        finger_down = false;
                        // Hide the fabs again
                        try {
                            pay_fab.getAnimation().cancel();
                        } catch (Exception ignored) {
                        }
                        try {
                            pay_fab.getAnimation().cancel();
                        } catch (Exception ignored) {
                        }
                        try {
                            qrpay_fab.getAnimation().cancel();
                        } catch (Exception ignored) {
                        }
                        try {
                            qrreceive_fab.getAnimation().cancel();
                        } catch (Exception ignored) {
                        }
                        try {
                            buy_fab.getAnimation().cancel();
                        } catch (Exception ignored) {
                        }
                        try {
                            sendmoney_fab.getAnimation().cancel();
                        } catch (Exception ignored) {
                        }
                        if (beingDroppedHolder.getProfileAccount().isShowFabs()) {
                            animateFab(pay_fab, false);
                            animateFab(qrpay_fab, false);
                            animateFab(qrreceive_fab, false);
                            animateFab(buy_fab, false);
                            animateFab(sendmoney_fab, false);
                        }
                        fabs_in = false;
                        Log.e("TILE_DRAG_ENDED", String.format("Finger down: %s", finger_down));
                        return true;

                    // The names flip here: profileAccount2 is the receiving tile's account and
                    // profileAccount1 the dragged tile's account. A blank in the dragged view and
                    // a real account in the receiving one means a swap happened on entering.
                    case DragEvent.ACTION_DROP:
                        profileAccount2 = draggingHolder.getProfileAccount();
                        profileAccount1 = beingDroppedHolder.getProfileAccount();
                        finger_down = false;
                        // Hide the fabs again
                        if (profileAccount2.isShowFabs() || profileAccount1.isShowFabs()) {
                            fabs_in = false;
                            pay_fab.clearAnimation();
                            qrpay_fab.clearAnimation();
                            qrreceive_fab.clearAnimation();
                            buy_fab.clearAnimation();
                            sendmoney_fab.clearAnimation();
                            animateFab(pay_fab, fabs_in);
                            animateFab(qrpay_fab, fabs_in);
                            animateFab(qrreceive_fab, fabs_in);
                            animateFab(buy_fab, fabs_in);
                            animateFab(sendmoney_fab, fabs_in);
                        }

                        // A dragged tile that now holds the blank tile means the tiles were swopped:
                        // push the new sequence number to the server
                        if (profileAccount1.getAccounttype() == BLANK_TILE.ordinal() &&
                                profileAccount2.getAccounttype() != BLANK_TILE.ordinal()) {
                            // Only the moved account is sent, keyed by its new sequence number;
                            // the blank tile's new number is not posted. TreeMap keeps keys
                            // ordered, so CanvasSequenceUpdate builds its array in sequence order.
                            TreeMap<Integer, Long> tmpUpdate = new TreeMap<>();
                            Log.d("ADAPTER", "UPDATING FROM DRAG dtile " + profileAccount2.getSequenceNumber() + " " + profileAccount2.getAccountTypeType());
                            Log.d("ADAPTER", "UPDATING FROM DRAG stile " + profileAccount1.getSequenceNumber() + " " + profileAccount2.getAccountTypeType());
                            tmpUpdate.put(profileAccount2.getSequenceNumber(), profileAccount2.getAccountid());
                            Log.w("ADAPTER", "Changing tile seqiemce from " + profileAccount1.getSequenceNumber() + " to " + profileAccount2.getSequenceNumber());
                            // Service host choice, repeated across this class: read MAIN_URL,
                            // defaulting to the service_baseURL resource, then pick the resource
                            // for the first marker found among dev02., api-qa., api. and int01.;
                            // if none is found the stored URL is kept as it is.
                            String baseUrl = PreferenceManager.getDefaultSharedPreferences(this.context)
                                    .getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL));
                            if (baseUrl.contains("dev02.")) {
                                baseUrl = context.getResources().getString(R.string.service_phoenix_baseURL);
                            } else if (baseUrl.contains("api-qa.")) {
                                baseUrl = context.getResources().getString(R.string.service_phoenix_qaURL);
                            } else if (baseUrl.contains("api.")) {
                                baseUrl = context.getResources().getString(R.string.service_phoenix_prodURL);
                            } else if (baseUrl.contains("int01.")) {
                                baseUrl = context.getResources().getString(R.string.service_phoenix_intURL);
                            }
                            String seqUrl = baseUrl + context.getResources().getString(R.string.url_canvas_sequence_update);
                            new CanvasSequenceUpdate(this.context).execute(seqUrl, tmpUpdate, AccountsActivity.accessToken);
                        } else if (profileAccount1 != profileAccount2 && profileAccount1.isMandatedOfficial()) {
                            // Dropped on another tile: transfer or pay money between the accounts
                            if (profileAccount1.getDropContainers().contains(profileAccount2.getAccountid())) {
                                // Dropped on another real tile by a mandated official: the drop is
                                // allowed only if the target id is in the source's drop
                                // containers. Same customer id means a transfer, or a notice to
                                // withdraw when the source is a 7, 32 or 45 day notice deposit; a
                                // different customer with a CHECK target means a payment; any
                                // other target is refused with a toast.
                                Intent transferDrag = new Intent();
                                // If from and to account holders are the same
                                if (profileAccount1.getCustomerid().compareTo(profileAccount2.getCustomerid()) == 0) {
                                    // This is a transfer. Which activity?
                                    if (profileAccount1.getAccounttype() == NOTICE_DEPOSIT_32DAY.ordinal() ||
                                            profileAccount1.getAccounttype() == NOTICE_DEPOSIT_45DAY.ordinal() ||
                                            profileAccount1.getAccounttype() == NOTICE_DEPOSIT_7DAY.ordinal()) {
                                        transferDrag.setClass(AccountsActivity.thisView, GiveNoticeActivity.class);
                                    } else {
                                        transferDrag.setClass(AccountsActivity.thisView, TransferActivity.class);
                                    }
                                } else if (profileAccount2.getAccounttype() == CHECK.ordinal()) {
                                    // This is a payment
                                    transferDrag.setClass(AccountsActivity.thisView, PaymentsActivity.class);
                                } else if (profileAccount2.getAccounttype() != CHECK.ordinal()) {
                                    Toast toast = Toast.makeText(context, "Transfer to a savings account is only allowed from own check account", Toast.LENGTH_LONG);
                                    toast.show();
                                    return true;
                                }
                                transferDrag.addFlags(FLAG_ACTIVITY_SINGLE_TOP);
                                Log.e("TILE_DROP", "Dropped! " + profileAccount1.getName());
                                Log.e("TILE_DROP", "Dropped on ! " + profileAccount2.getName());
                                transferDrag.putExtra("profileAccount", profileAccount1.getAccountid())
                                        .putExtra("toProfileAccount", profileAccount2.getAccountid())
                                        .setAction("za.co.talderex.fromaccount_drag");
                                // compareTo ignores scale, so a display balance of 0.00 is refused
                                // the same as 0; any positive amount, even 0.01, lets the screen
                                // open.
                                if (profileAccount1.getDisplayBalance().compareTo(BigDecimal.valueOf(0)) > 0) {
                                    context.startActivity(transferDrag);
                                } else {
                                    Toast toast = Toast.makeText(context, "From account balance is 0. Cannot transfer money from this account.", Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            } else {
                                Toast toast = Toast.makeText(context, "Transfer to this account is restricted by the system", Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }
                        Log.e("TILE_DRAG_DROPPED", String.format("Finger down: %s", finger_down));
                        return true;

                    default:
                        break;
                }
            }
            Log.e("TILE_FINGER_STATUS", String.format("Finger down: %s", finger_down));
            return false;
        });

        return convertView;
    }

    // Counts the shared data list directly, so a tile swap never changes the count: it moves two
    // entries but adds none.
    @Override
    public int getCount() {
        return this.data.size();
    }

    // Fills a tile from the holder in its tag. Blank tiles either become an add-account button
    // (the first blank) or an inert empty square, while accounts hidden from the canvas only lose
    // their type label. Every other account gets its balance, image, type-specific text, task
    // badge, card switch, savings bar, menus, list and listeners. The tile and action bar are
    // sized last from the screen width.
    @SuppressLint("UseCompatLoadingForDrawables")
    private View formatTile(View convertView) {
        SharedPreferences settings = getDefaultSharedPreferences(this.context);
        String theme = settings.getString("theme", "DARK");
        // Any theme value other than exactly "LIGHT", including a missing preference, takes the
        // dark colour for the plus icon.
        int colorResourceId = theme.equals("LIGHT") ? R.color.colorAddPlusOnAccountLight : R.color.colorAddPlusOnAccountDark;

        Drawable buyIcon = ContextCompat.getDrawable(context, R.drawable.ic_havefriends);
        DrawableCompat.wrap(buyIcon);
        DrawableCompat.setTint(buyIcon, ContextCompat.getColor(context, android.R.color.white));

        TileViewHolder iHolder = (TileViewHolder) convertView.getTag();
        ProfileAccount account = iHolder.getProfileAccount();

        // Recycled views keep listeners from their previous account, so each path below clears or
        // replaces those it uses.
        iHolder.getTileBackground().setOnClickListener(null);
        // Set title
        iHolder.getTitle().setVisibility(View.VISIBLE);
        iHolder.getTitle().setText(account.getName());
        iHolder.getBalance().setVisibility(View.VISIBLE);
        // The settings mask starts collapsed at height 0; the taskbar icon animation opens it and
        // a delayed thread closes it again.
        if (iHolder.getSettingsMask() != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iHolder.getSettingsMask().getLayoutParams();
            params.height = 0;
            iHolder.getSettingsMask().setLayoutParams(params);
        }

        // Blank tile or account hidden from the canvas
        if (account.getAccounttype() == BLANK_TILE.ordinal() || !account.isViewInCanvas()) {
            // A blank tile marked visible on the canvas lands here. A blank or real account hidden
            // from the canvas goes to the else branch below, which only clears its type label.
            if (account.isViewInCanvas()) {
                iHolder.getTileBackground().setOnClickListener(null);
                Drawable addplus = DrawableCompat.wrap(ContextCompat.getDrawable(this.context, R.drawable.ic_add_white));
                DrawableCompat.setTint(addplus, ContextCompat.getColor(this.context, colorResourceId));
                // Only the first blank acts as the add-account button: a tinted plus sign scaled
                // 1.7 times in the centre, with the image mask at 10% opacity passing its clicks
                // through.
                if (account.isFirstBlank()) {
                    iHolder.getTileBackground().clearImage();
                    iHolder.getTileBackground().setScaleType(ImageView.ScaleType.CENTER);
                    iHolder.getTileBackground().setScaleX(1.7f);
                    iHolder.getTileBackground().setScaleY(1.7f);
                    iHolder.getTileBackground().setImageDrawable(addplus);
                    iHolder.getImageMask().setAlpha(0.1f);
                    iHolder.getTasksOrTransactionsList().setVisibility(View.GONE);
                    iHolder.getListviewLayout().setVisibility(View.GONE);
                    iHolder.getTileBackground().setClickable(true);
                    iHolder.getTileBackground().setFocusable(true);
                    iHolder.getTileBackground().setOnClickListener((View v) -> {
                        Intent newAccountIntent = new Intent(this.context, AddAccountActivity.class);
                        newAccountIntent.addFlags(FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_SINGLE_TOP);
                        newAccountIntent.setAction("za.co.talderex.fromaccount");
                        // Safe mode shows the safe-mode snackbar on the tile instead of opening
                        // AddAccountActivity.
                        if (((BZApplication) this.context.getApplicationContext()).getCustomerProfile().isSafeMode()) {
                            String snacky = getContext().getResources().getString(R.string.safemode_blurp);
                            Snackbar snack = Snackbar.make(iHolder.getTileBackground(), snacky, Snackbar.LENGTH_LONG);
                            ViewGroup group = (ViewGroup) snack.getView();
                            group.setBackgroundColor(ContextCompat.getColor(this.context, R.color.colorPrimaryOrange));
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snack.getView().getLayoutParams();
                            params.gravity = Gravity.TOP;
                            params.setMargins(10, 10, 10, 0);
                            snack.getView().setLayoutParams(params);
                            snack.setTextColor(ContextCompat.getColor(this.context, R.color.colorWhite));
                            TextView textView = snack.getView().findViewById(R.id.snackbar_text);
                            Typeface face = Typeface.createFromAsset(this.context.getAssets(), "fonts/Roboto-Regular.ttf");
                            textView.setTypeface(face);
                            snack.show();
                        } else {
                            this.context.startActivity(newAccountIntent);
                        }
                    });
                    iHolder.getImageMask().setVisibility(View.VISIBLE);
                    iHolder.getImageMask().setOnClickListener((View v) -> {
                        iHolder.getTileBackground().performClick();
                    });
                    iHolder.getCardView().setCardElevation(0);
                } else {
                    iHolder.getTileBackground().clearImage();
                    iHolder.getImageMask().setVisibility(View.GONE);
                    iHolder.getTileBackground().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    iHolder.getTileBackground().setScaleX(1);
                    iHolder.getTileBackground().setScaleY(1);
                    iHolder.getTileBackground().setOnClickListener(null);
                    iHolder.getCardView().setCardElevation(0);
                    iHolder.getTasksOrTransactionsList().setVisibility(View.GONE);
                }
                // Every text, listener and long-press hook is cleared so a recycled blank tile
                // cannot open menus, history or start a drag.
                iHolder.getAccountType().setText("");
                iHolder.getAccountType().setVisibility(View.GONE);
                iHolder.getBalance().setText("");
                iHolder.getBalance().setOnClickListener(null);
                iHolder.getBalance().setVisibility(View.GONE);
                iHolder.getTileBackground().setOnLongClickListener(null);
                iHolder.getImageMask().setOnLongClickListener(null);
                iHolder.getTitle().setText("");
                iHolder.getTitle().setOnTouchListener(null);
                iHolder.getTitle().setOnLongClickListener(null);
                iHolder.getTitle().setLongClickable(false);
                iHolder.getTitle().setVisibility(View.GONE);
                iHolder.getTasksOrTransactionsList().setOnItemClickListener(null);
                iHolder.getTasksOrTransactionsList().setOnLongClickListener(null);
                iHolder.getTasksOrTransactionsList().setLongClickable(false);
                iHolder.getTasksOrTransactionsList().setVisibility(View.GONE);
                iHolder.getActionBar().setLongClickable(false);
                iHolder.getActionBar().setOnLongClickListener(null);
                iHolder.getActionBar().setVisibility(View.GONE);
                iHolder.getPercentageBar().setVisibility(View.GONE);
                iHolder.getPercentage().setText("");
                iHolder.getPercentage().setVisibility(View.GONE);
                iHolder.getImageLoader().setVisibility(View.GONE);
                iHolder.getHasFriendsIcon().setOnClickListener(null);
                iHolder.getHasFriendsIcon().setVisibility(View.GONE);
                iHolder.getListviewLayout().setVisibility(View.GONE);
            } else {
                iHolder.getAccountType().setText("");
                iHolder.getAccountType().setVisibility(View.GONE);
            }
        } else {
            // Idd 27 forces the en_ZA locale; any other dialling code uses the device locale. The
            // formatter drops all decimals and rounds towards negative infinity, so 1234.99 shows
            // as 1234 and -0.50 as -1 in the chosen currency.
            Locale locale = Locale.getDefault();
            if (AccountsActivity.loggedInUser.getIdd() == 27) {
                locale = new Locale("en", "ZA");
            }
            NumberFormat formatter = NumberFormat.getCurrencyInstance(locale);
            formatter.setMaximumFractionDigits(0);
            formatter.setMinimumFractionDigits(0);
            formatter.setRoundingMode(RoundingMode.FLOOR);
            String output = formatter.format(account.getDisplayBalance());

            // Set balance
            iHolder.getBalance().setText(output);

            // Set image
            iHolder.getTileBackground().setScaleType(ImageView.ScaleType.CENTER_CROP);
            iHolder.getTileBackground().setScaleX(1);
            iHolder.getTileBackground().setScaleY(1);

            // Only a non-empty image id starts an image load; otherwise the background keeps
            // whatever the view last showed.
            if (!TextUtils.isEmpty(account.getImage().getImageId())) {
                iHolder.getTileBackground().setCacheFlag(true);
                iHolder.getTileBackground().setImageURL(this.context, account.getImage().getImageId(),
                        account.getImage().isFace(), true, null);
            }

            // Put enhanced text if this is a friend
            if (account.isFriend()) {
                // Friend tiles hide card controls and show the owner's picture, found as the first
                // file in the app's private image folder whose name contains the image id; without
                // a match the picture view is left as it was. The card is half the tile height and
                // 1.24 times that wide, so a 240 px tile gives 120 by 148.
                iHolder.getSettingsIcon().setVisibility(View.GONE);
                iHolder.getCardSwitch().setVisibility(View.GONE);

                Context cTx = this.context;
                File[] children = cTx.getDir(cTx.getResources().getString(R.string.image_folder), MODE_PRIVATE).listFiles();
                File friendImage = null;
                for (File child : children) {
                    if (child.getName().contains(account.getImage().getImageId())) {
                        friendImage = child;
                        break;
                    }
                }
                if (friendImage != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(friendImage.getAbsolutePath());
                    iHolder.getFriendImage().setImageBitmap(bitmap);
                }
                iHolder.getFriendCardView().setVisibility(View.VISIBLE);
                int hcrdHeight = (int) (convertView.getLayoutParams().height * 0.5f);
                iHolder.getFriendCardView().getLayoutParams().height = hcrdHeight;
                iHolder.getFriendCardView().getLayoutParams().width = (int) (hcrdHeight * 1.24f);
                iHolder.getFriendImage().setScaleType(ImageView.ScaleType.CENTER_CROP);

                long cdate = account.getCreatedDate().getTime();
                SimpleDateFormat sdf = new SimpleDateFormat(getContext().getResources().getString(
                        R.string.date_transaction_format), locale);

                StringBuilder between = new StringBuilder(sdf.format(cdate));
                iHolder.getFriendedOn().setText(String.format("friended on %s", between.toString()));
                iHolder.getPercentage().setText("");

                // Only a leading 27 is replaced, so a number stored as 2711... is shown as 011...;
                // a number that does not start with 27 is shown unchanged.
                iHolder.getFriendName().setText(String.format("%s\n%s", account.getAlternateView().getName(),
                        account.getAlternateView().getPhoneNumber().replaceFirst("^27", "0")));
            } else if (account.getAccounttype() == SAVINGS.ordinal()) {
                // Savings tiles size their balance text between 12 and 16 sp and show the goal
                // amount formatted the same floor-rounded way as the balance; the settings icon is
                // hidden even though its click handler is set.
                iHolder.getFriendImage().clearImage();
                iHolder.getFriendCardView().setVisibility(View.INVISIBLE);
                iHolder.getFriendName().setText("");
                iHolder.getFriendName().setVisibility(View.GONE);
                iHolder.getTaskCount().setVisibility(View.GONE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    iHolder.getBalance().setAutoSizeTextTypeUniformWithConfiguration(12, 16, 1, TypedValue.COMPLEX_UNIT_SP);
                } else {
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(iHolder.getBalance(), 12, 16, 1, TypedValue.COMPLEX_UNIT_SP);
                }
                formatter.setMaximumFractionDigits(0);
                formatter.setMinimumFractionDigits(0);
                formatter.setRoundingMode(RoundingMode.FLOOR);
                String goalAmount = formatter.format(account.getSavingsgoalamount());

                iHolder.getSettingsIcon().setVisibility(View.GONE);
                iHolder.getSettingsIcon().setOnClickListener(this.clickOnSettings);

                iHolder.getAltMessage().setText(String.format("Savings account.\ngoal amount %s", goalAmount));
            } else if (account.getAccounttype() == CHECK.ordinal()) {
                // Cheque tiles show the settings icon and card switch only when the account has a
                // card; otherwise the message "No card" is centred in their place. The icon's
                // handler set here only logs, until the taskbar animation assigns clickOnSettings.
                iHolder.getFriendImage().clearImage();
                iHolder.getFriendCardView().setVisibility(View.INVISIBLE);
                iHolder.getFriendName().setText("");
                iHolder.getFriendName().setVisibility(View.GONE);
                iHolder.getPercentageBar().getLayoutParams().width = 0;
                iHolder.getPercentage().setText("");
                iHolder.getSettingsIcon().setOnClickListener((v) -> {
                    Log.e("TAG", "################");
                });
                if (account.isHasCard()) {
                    iHolder.getSettingsIcon().setVisibility(View.VISIBLE);
                    iHolder.getCardSwitch().setVisibility(View.VISIBLE);
                    iHolder.getAltMessage().setText("");
                } else {
                    // show text that user should sign up for a card
                    iHolder.getSettingsIcon().setVisibility(View.GONE);
                    iHolder.getCardSwitch().setVisibility(View.GONE);
                    iHolder.getAltMessage().setText("No card");
                    iHolder.getAltMessage().setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                }
            } else if (account.getAccounttype() == NOTICE_DEPOSIT_7DAY.ordinal() ||
                    account.getAccounttype() == NOTICE_DEPOSIT_32DAY.ordinal() ||
                    account.getAccounttype() == NOTICE_DEPOSIT_45DAY.ordinal() ||
                    account.getAccounttype() == FIXED_DEPOSIT.ordinal()) {
                // Notice and fixed deposit tiles show the alternate view message with each comma
                // turned into a line break, so "a,b" appears on two lines.
                Log.e("ADAPTER", "Name: " + account.getName());
                Log.e("Adapter", "AccNo: " + account.getAccountid());
                Log.e("Adapter", "AccType: " + account.getAccountTypeType().getText());
                iHolder.getFriendImage().clearImage();
                iHolder.getFriendCardView().setVisibility(View.INVISIBLE);
                iHolder.getFriendName().setText("");
                iHolder.getFriendName().setVisibility(View.GONE);
                iHolder.getSettingsIcon().setOnClickListener(this.clickOnSettings);
                formatter.setMaximumFractionDigits(0);
                formatter.setMinimumFractionDigits(0);
                formatter.setRoundingMode(RoundingMode.FLOOR);
                formatter.format(account.getSavingsgoalamount());

                String altMsg = account.getAlternateView().getMessage();
                altMsg = altMsg.replace(",", "\n");
                iHolder.getAltMessage().setText(altMsg);
                iHolder.getSettingsIcon().setVisibility(View.GONE);
                iHolder.getCardSwitch().setVisibility(View.GONE);
            } else {
                // Every other type simply clears the friend area, using GONE where the account
                // types above use INVISIBLE.
                iHolder.getFriendImage().clearImage();
                iHolder.getFriendCardView().setVisibility(View.GONE);
                iHolder.getFriendName().setText("");
                iHolder.getFriendName().setVisibility(View.GONE);
            }

            // Task count badge
            if (account.getTaskCount() > 0 || account.getTaskCountUser() > 0) {
                // The filled amber badge shows the user's own count when it is above zero and the
                // user is not a relationship banker, is an authoriser, or is a mandated official
                // outside an authorisation chain. Otherwise the outlined badge shows the total
                // count. For example user count 2, banker true, authoriser false, chain true gives
                // the outline.
                iHolder.getTaskCount().setVisibility(View.VISIBLE);
                if (account.getTaskCountUser() > 0 &&
                        (!account.isRelationshipBanker() || account.isAuthoriser() ||
                                (!account.isAuthChain() && account.isMandatedOfficial()))
                ) {
                    iHolder.getTaskCount().setBackground(ContextCompat.getDrawable(this.context, R.drawable.txtview_circle_amber));
                    iHolder.getTaskCount().setTextColor(ContextCompat.getColor(this.context, R.color.colorWhite));
                    iHolder.getTaskCount().setText(String.format("%s", account.getTaskCountUser()));
                } else {
                    iHolder.getTaskCount().setBackground(ContextCompat.getDrawable(this.context, R.drawable.txtview_circle_outline));
                    iHolder.getTaskCount().setTextColor(ContextCompat.getColor(this.context, R.color.colorPrimaryOrange));
                    iHolder.getTaskCount().setText(String.format("%s", account.getTaskCount()));
                }
            } else {
                iHolder.getTaskCount().setVisibility(View.GONE);
            }
            // The badge opens the authorisations screen only when the total task count is above
            // zero; a badge shown for user tasks alone gets no new click handler.
            if (account.getTaskCount() > 0 && iHolder.getTaskCount().getVisibility() == View.VISIBLE) {
                long accSelected = account.getAccountid();
                iHolder.getTaskCount().setOnClickListener(view -> {
                    Intent authIntent = new Intent(this.context, AccountAuthorisationsActivity.class);
                    authIntent.putExtra("profileAccount", accSelected);
                    if ((((BZApplication) this.context.getApplicationContext()).getCustomerProfile().getRisk().equals(RiskCategory.HIGH) &&
                            ((BZApplication) this.context.getApplicationContext()).getCustomerProfile().getKycStatus().equals("Verified")) || !((BZApplication) this.context.getApplicationContext()).getCustomerProfile().getRisk().equals(RiskCategory.HIGH)) {
                        this.context.startActivity(authIntent);
                    } else {
                        String snacky = context.getResources().getString(R.string.accountaccess_safety);
                        Snackbar snack = Snackbar.make(iHolder.getTileBackground(), snacky, Snackbar.LENGTH_LONG);
                        ViewGroup group = (ViewGroup) snack.getView();
                        group.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryOrange));
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snack.getView().getLayoutParams();
                        params.gravity = Gravity.TOP;
                        params.setMargins(10, 10, 10, 0);
                        snack.getView().setLayoutParams(params);
                        snack.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                        TextView textView = snack.getView().findViewById(R.id.snackbar_text);
                        Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
                        textView.setTypeface(face);
                        snack.show();
                    }
                });
            }

            // add card switch
            if (account.isHasCard()) {
                // The switch text always comes from the alternate view message; the tag records
                // the card's cash-open flag for the toggle code. The flower dot set in this block
                // is recomputed right after, becoming GONE, not INVISIBLE, when there is no card
                // or cash is closed.
                if (account.getAccounttype() != BLANK_TILE.ordinal()) {
                    iHolder.getCardSwitch().setVisibility(View.VISIBLE);
                    if (account.getCard() != null && account.getCard().isCashOpen()) {
                        iHolder.getFlowerDot().setVisibility(View.VISIBLE);
                        iHolder.getCardSwitch().setText(account.getAlternateView().getMessage());
                        iHolder.getCardSwitch().setTag(true);
                    } else {
                        iHolder.getFlowerDot().setVisibility(View.INVISIBLE);
                        iHolder.getCardSwitch().setText(account.getAlternateView().getMessage());
                        iHolder.getCardSwitch().setTag(false);
                    }
                } else {
                    iHolder.getCardSwitch().setVisibility(View.GONE);
                }
            } else {
                iHolder.getCardSwitch().setVisibility(View.GONE);
            }

            // Setting dot
            iHolder.getFlowerDot().setVisibility(account.getCard() == null || !account.isHasCard() ||
                    !account.getCard().isCashOpen() ? View.GONE : View.VISIBLE);

            // Savings progress bar
            if (account.getAccounttype() == SAVINGS.ordinal() || account.getAccounttype() == FIXED_DEPOSIT.ordinal() ||
                    account.getAccounttype() == NOTICE_DEPOSIT_7DAY.ordinal() ||
                    account.getAccounttype() == NOTICE_DEPOSIT_32DAY.ordinal() ||
                    account.getAccounttype() == NOTICE_DEPOSIT_45DAY.ordinal()
            ) {
                // Set the percentage saved towards goal
                // Get screen size
                int width;
                // The usable width is the window width minus the system bar insets on API 30 and
                // later, or the raw display width before that. The bar fills half that width at
                // 100%: width 1080, balance 500 and goal 1000 give 270 px and the text 50%. Round
                // values of 1000% or more read ">999%".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Activity mActivity = (Activity) this.context;
                    WindowMetrics windowMetrics = mActivity.getWindowManager().getCurrentWindowMetrics();
                    Insets insets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
                    width = windowMetrics.getBounds().width() - insets.left - insets.right;

                } else {
                    DisplayMetrics size = new DisplayMetrics();
                    Activity mActivity = (Activity) this.context;
                    Display display = mActivity.getWindowManager().getDefaultDisplay();
                    display.getMetrics(size);
                    width = size.widthPixels;
                }

                // Without braces this only controls the percentage text; the bar needs both a
                // positive balance and a positive goal.
                if (account.getSavingsgoalamount().doubleValue() > 0)
                    iHolder.getPercentage().setVisibility(View.VISIBLE);

                if (account.getBalance().doubleValue() > 0 && account.getSavingsgoalamount().doubleValue() > 0) {
                    iHolder.getPercentageBar().setVisibility(View.VISIBLE);

                    double percentage = (account.getBalance().doubleValue() / account.getSavingsgoalamount().doubleValue());
                    iHolder.getPercentageBar().getLayoutParams().width = (int) Math.floor((width / (double) 2) * percentage);
                    percentage = percentage * 100;
                    if ((int) Math.round(percentage) < 1000) {
                        iHolder.getPercentage().setText(String.format(Locale.getDefault(), "%01d%%", Math.round(percentage)));
                    } else {
                        iHolder.getPercentage().setText(String.format(Locale.getDefault(), ">%01d%%", 999));
                    }
                } else {
                    iHolder.getPercentageBar().getLayoutParams().width = 0;
                    iHolder.getPercentage().setText("");
                }
            } else {
                iHolder.getPercentageBar().getLayoutParams().width = 0;
            }

            iHolder.getActionBar().setVisibility(View.VISIBLE);

            // menu icon
            iHolder.getMenuIcon().setImageDrawable(ContextCompat.getDrawable(this.context, ZeroIcons.returnIconVal(Objects.requireNonNull(ZeroIcons.getEnum(account.getMnuColour())))));

            // Task bar icon
            Drawable taskbarIcon = ContextCompat.getDrawable(this.context, ZeroIcons.returnIconVal(Objects.requireNonNull(ZeroIcons.getEnum(account.getIcon()))));
            Drawable tiBill = DrawableCompat.wrap(taskbarIcon);
            DrawableCompat.setTint(tiBill, ContextCompat.getColor(this.context, R.color.colorPrimaryDarkText));
            iHolder.getTaskbarIcon().setImageDrawable(tiBill);

            // Only friend or mandated-official tiles react. The settings mask grows from 0 to the
            // main layout height less the mask's current height over 250 ms, e.g. 300 px when
            // closed, and each frame re-attaches clickOnSettings to the settings icon. A cheque
            // card may then be toggled, and 2.5 s later the mask closes.
            iHolder.getTaskbarIcon().setOnClickListener((View v) -> {

                if (account.isFriend() || account.isMandatedOfficial()) {
                    Log.e("TILE", "Taskbar icon clicked!");
                    int NEW_HEIGHT = iHolder.getMainLayout().getHeight() / 1 - iHolder.getSettingsMask().getHeight();
                    Log.w("TILE", "NEW_HEIGHT: " + NEW_HEIGHT);

                    ValueAnimator slideAnimator = ValueAnimator
                            .ofInt(0, NEW_HEIGHT)
                            .setDuration(250);

                    slideAnimator.addUpdateListener((ValueAnimator valueAnimator) -> {
                        Integer value = (Integer) valueAnimator.getAnimatedValue();
                        Log.w("TILE", "ANIM VAL: " + value);
                        iHolder.getSettingsMask().getLayoutParams().height = value;
                        iHolder.getSettingsMask().requestLayout();
                        iHolder.getSettingsIcon().bringToFront();
                        iHolder.getSettingsIcon().setOnClickListener(this.clickOnSettings);
                    });

                    AnimatorSet animationSet = new AnimatorSet();
                    animationSet.play(slideAnimator);
                    animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
                    animationSet.start();

                    // Do the actual card switch
                    if ((account.getAccountTypeType().equals(AccountType.CHECK)) && !account.isFriend() && account.getCard() != null) {
                        // The toggle is sent only for a cheque account that is not a friend's and
                        // has a card, and only when the card's second status line is exactly
                        // "1 cash". The requested state is the inverse of the current cash-open
                        // flag.
                        Log.e("SWITCH", "Supposed to switch - " + iHolder.getCardSwitch().getTag());

                        // Same host choice as the sequence update, followed by the toggle path
                        // resource.
                        String toggleUrl = PreferenceManager.getDefaultSharedPreferences(this.context)
                                .getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL));
                        if (toggleUrl.contains("dev02.")) {
                            toggleUrl = context.getResources().getString(R.string.service_phoenix_baseURL);
                        } else if (toggleUrl.contains("api-qa.")) {
                            toggleUrl = context.getResources().getString(R.string.service_phoenix_qaURL);
                        } else if (toggleUrl.contains("api.")) {
                            toggleUrl = context.getResources().getString(R.string.service_phoenix_prodURL);
                        } else if (toggleUrl.contains("int01.")) {
                            toggleUrl = context.getResources().getString(R.string.service_phoenix_intURL);
                        }
                        toggleUrl = toggleUrl + context.getResources().getString(R.string.url_toggle_card);

                        if (account.getCard().getCardStatusLine2().equals("1 cash")) {
                            new ToggleCard(this.context).execute(toggleUrl, account.getAccountid(),
                                    iHolder.getCardSwitch(), iHolder.getFlowerDot(),
                                    !account.getCard().isCashOpen());
                        }
                        Log.e("CARD", "Holder cardLine2 " + account.getCard().getCardStatusLine2());
                        Log.e("CARD", "Account ATM On? " + account.isAtmOn());
                    }

                    // Hide this after some seconds
                    new Thread(() -> {
                        try {
                            // A plain thread waits 2.5 seconds and then hands the collapse to the
                            // UI thread; an interrupt skips the wait and closes the mask at once.
                            Thread.sleep(2500);
                        } catch (InterruptedException ex) {
                        }
                        ((Activity) this.context).runOnUiThread(() -> {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iHolder.getSettingsMask().getLayoutParams();
                            params.height = 0;
                            iHolder.getSettingsMask().setLayoutParams(params);
                        });
                    }).start();
                }
            });

            // ADD DROPDOWN MENU
            if (!account.getMenuItems().isEmpty()) {
                // The popup is built during formatting, once per bind, and only when the account
                // has menu items; TileMenuClickListener later shows whatever popup the holder
                // carries.
                iHolder.setPopupWindow(new TilePopupMenu(account).get());
            }

            // set listviews
            // if transaction viewable, let's populate the listview. 
            if (account.getAccounttype() != NOTICE_DEPOSIT_45DAY.ordinal() &&
                    account.getAccounttype() != NOTICE_DEPOSIT_32DAY.ordinal() &&
                    account.getAccounttype() != NOTICE_DEPOSIT_7DAY.ordinal() &&
                    account.getAccounttype() != FIXED_DEPOSIT.ordinal()) {
                // Ordinary accounts show their tile list items only if the customer profile allows
                // transaction lists, otherwise an empty list; deposit accounts show their type
                // label and use the notice row layout, filled from the top, when they have
                // notices, and otherwise fill from the bottom.
                if (((BZApplication) this.context.getApplicationContext()).getCustomerProfile().isViewTransactionList()) {
                    iHolder.setTasksOrTransactionsAdapter(new TileTaskListAdapter(this.context, R.layout.tile_listview_view, account.getTileListItems()));
                    iHolder.getTasksOrTransactionsList().setAdapter(iHolder.getTasksOrTransactionsAdapter());
                } else {
                    iHolder.setTasksOrTransactionsAdapter(new TileTaskListAdapter(this.context, R.layout.tile_listview_view, new ArrayList<>()));
                    iHolder.getTasksOrTransactionsList().setAdapter(iHolder.getTasksOrTransactionsAdapter());
                }
                iHolder.getAccountType().setVisibility(View.GONE);
            } else {
                iHolder.getAccountType().setText(AccountType.getAccountTypeFromInt(account.getAccounttype()).getText());
                iHolder.getAccountType().setVisibility(View.VISIBLE);
                if (((BZApplication) this.context.getApplicationContext()).getCustomerProfile().isViewTransactionList() && account.getNoticeCount() > 0) {
                    iHolder.setTasksOrTransactionsAdapter(new TileTaskListAdapter(this.context, R.layout.tile_listview_notice_view, account.getTileListItems()));
                    iHolder.getTasksOrTransactionsList().setAdapter(iHolder.getTasksOrTransactionsAdapter());
                    iHolder.getTasksOrTransactionsList().setStackFromBottom(false);
                } else if (((BZApplication) this.context.getApplicationContext()).getCustomerProfile().isViewTransactionList()) {
                    iHolder.setTasksOrTransactionsAdapter(new TileTaskListAdapter(this.context, R.layout.tile_listview_view, account.getTileListItems()));
                    iHolder.getTasksOrTransactionsList().setAdapter(iHolder.getTasksOrTransactionsAdapter());
                    iHolder.getTasksOrTransactionsList().setStackFromBottom(true);
                } else {
                    iHolder.setTasksOrTransactionsAdapter(new TileTaskListAdapter(this.context, R.layout.tile_listview_view, new ArrayList<>()));
                    iHolder.getTasksOrTransactionsList().setAdapter(iHolder.getTasksOrTransactionsAdapter());
                    iHolder.getTasksOrTransactionsList().setStackFromBottom(true);
                }
            }

            // The listener keeps the tile root and reads its tag when clicked, so it always uses
            // the account bound at that moment.
            iHolder.getMenuIcon().setOnClickListener(new TileMenuClickListener(convertView));

            iHolder.getTasksOrTransactionsList().setVisibility(View.VISIBLE);

            // Touching the title opens the account settings
            iHolder.getTitle().setOnTouchListener((View title, MotionEvent titleEvent) -> {
                // Acts on ACTION_DOWN, not on a completed click, for non-friend accounts of a
                // mandated official. Returning false leaves the event to the title's long-press
                // handler, so holding the title can still start a drag.
                if (titleEvent.getAction() == MotionEvent.ACTION_DOWN &&
                        !account.isFriend() && account.isMandatedOfficial()) {
                    if ((((BZApplication) this.context.getApplicationContext()).getCustomerProfile().getRisk().equals(RiskCategory.HIGH) &&
                            ((BZApplication) this.context.getApplicationContext()).getCustomerProfile().getKycStatus().equals("Verified")) || !((BZApplication) this.context.getApplicationContext()).getCustomerProfile().getRisk().equals(RiskCategory.HIGH)) {
                        Intent accountSettingsIntent = new Intent(this.context, AccountSettingsActivity.class);
                        accountSettingsIntent.putExtra("profileAccount", account.getAccountid())
                                .addFlags(FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_SINGLE_TOP)
                                .setAction("za.co.talderex.fromaccountmenu");
                        context.startActivity(accountSettingsIntent);
                    } else {
                        String snacky = context.getResources().getString(R.string.accountaccess_safety);
                        Snackbar snack = Snackbar.make(iHolder.getTileBackground(), snacky, Snackbar.LENGTH_LONG);
                        ViewGroup group = (ViewGroup) snack.getView();
                        group.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryOrange));
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snack.getView().getLayoutParams();
                        params.gravity = Gravity.TOP;
                        params.setMargins(10, 10, 10, 0);
                        snack.getView().setLayoutParams(params);
                        snack.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                        TextView textView = snack.getView().findViewById(R.id.snackbar_text);
                        Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
                        textView.setTypeface(face);
                        snack.show();
                    }
                }
                return false;
            });
            // The history screen receives the available balance as a double, not the floor-rounded
            // display balance shown on the tile.
            iHolder.getBalance().setOnClickListener((View balanceView) -> {
                Intent accountIntent = new Intent(this.context, TransactionHistoryActivity.class);
                accountIntent.putExtra("accountId", account.getAccountid())
                        .putExtra("userId", account.getUserId())
                        .putExtra("name", account.getName())
                        .putExtra("balance", account.getAvailablebalance().doubleValue())
                        .putExtra("secret", AccountsActivity.serial)
                        .putExtra("imageId", account.getImage().getImageId())
                        .putExtra("isFace", account.getImage().isFace())
                        .putExtra("profileAccount", account.getAccountid());

                Log.w("HOLDER", "Account Type: " + account.getAccounttype());
                if ((((BZApplication) this.context.getApplicationContext()).getCustomerProfile().getRisk().equals(RiskCategory.HIGH) &&
                        ((BZApplication) this.context.getApplicationContext()).getCustomerProfile().getKycStatus().equals("Verified")) || !((BZApplication) this.context.getApplicationContext()).getCustomerProfile().getRisk().equals(RiskCategory.HIGH)) {
                    this.context.startActivity(accountIntent);
                } else {
                    String snacky = context.getResources().getString(R.string.accountaccess_safety);
                    Snackbar snack = Snackbar.make(iHolder.getTileBackground(), snacky, Snackbar.LENGTH_LONG);
                    ViewGroup group = (ViewGroup) snack.getView();
                    group.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryOrange));
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snack.getView().getLayoutParams();
                    params.gravity = Gravity.TOP;
                    params.setMargins(10, 10, 10, 0);
                    snack.getView().setLayoutParams(params);
                    snack.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    TextView textView = snack.getView().findViewById(R.id.snackbar_text);
                    Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
                    textView.setTypeface(face);
                    snack.show();
                }
            });

            // One long-press handler is shared by the tile's child views so a long press almost
            // anywhere on the tile starts a drag of the whole tile.
            StartTileDragClick mDrag = new StartTileDragClick(convertView);

            iHolder.getAltMessage().setOnLongClickListener(mDrag);
            iHolder.getTileBackground().setOnLongClickListener(mDrag);
            iHolder.getListviewLayout().setOnLongClickListener(mDrag);
            iHolder.getAccountType().setOnLongClickListener(mDrag);
            iHolder.getTitle().setOnLongClickListener(mDrag);
            iHolder.getActionBar().setOnLongClickListener(mDrag);
            iHolder.getImageMask().setOnLongClickListener(mDrag);
            iHolder.getSubMainLayout().setOnLongClickListener(mDrag);
            iHolder.getTasksOrTransactionsList().setAddStatesFromChildren(true);
            iHolder.getTasksOrTransactionsList().setOnLongClickListener(mDrag);
            iHolder.getTasksOrTransactionsList().setLongClickable(true);
            iHolder.getTasksOrTransactionsList().setOnItemLongClickListener((adapterView, view, pos, lng) -> {
                // The argument is not used by the handler, which always drags the tile it was
                // built with; returning false leaves the item long-click otherwise unconsumed.
                mDrag.onLongClick(convertView);
                return false;
            });
            iHolder.getActionBar().setLongClickable(true);
            iHolder.getAltMessage().setLongClickable(true);
            iHolder.getTileBackground().setLongClickable(true);
            iHolder.getTitle().setLongClickable(true);
            iHolder.getHasFriendsIcon().setImageDrawable(buyIcon);
            iHolder.getHasFriendsIcon().setVisibility(account.isHasFriends() ? View.VISIBLE : View.GONE);
            iHolder.getHasFriendsIcon().setOnClickListener((v) -> {
                Intent accFriendsIntent = new Intent(this.context, FriendsActivity.class);
                accFriendsIntent.putExtra("loggedInUser", AccountsActivity.loggedInUser)
                        .putExtra("profileAccount", account.getAccountid())
                        .putExtra("accessToken", AccountsActivity.accessToken)
                        .putExtra("tokenExpiry", AccountsActivity.accessTokenExpiry)
                        .putExtra("userProfile", AccountsActivity.userProfile)
                        .addFlags(FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_SINGLE_TOP)
                        .setAction("za.co.talderex.fromtile");
                if ((((BZApplication) this.context.getApplicationContext()).getCustomerProfile().getRisk().equals(RiskCategory.HIGH) &&
                        ((BZApplication) this.context.getApplicationContext()).getCustomerProfile().getKycStatus().equals("Verified")) || !((BZApplication) this.context.getApplicationContext()).getCustomerProfile().getRisk().equals(RiskCategory.HIGH)) {
                    this.context.startActivity(accFriendsIntent);
                } else {
                    String snacky = context.getResources().getString(R.string.accountaccess_safety);
                    Snackbar snack = Snackbar.make(iHolder.getTileBackground(), snacky, Snackbar.LENGTH_LONG);
                    ViewGroup group = (ViewGroup) snack.getView();
                    group.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryOrange));
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snack.getView().getLayoutParams();
                    params.gravity = Gravity.TOP;
                    params.setMargins(10, 10, 10, 0);
                    snack.getView().setLayoutParams(params);
                    snack.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    TextView textView = snack.getView().findViewById(R.id.snackbar_text);
                    Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
                    textView.setTypeface(face);
                    snack.show();
                }
            });

            iHolder.getImageMask().setAlpha(1);
            iHolder.getImageMask().setVisibility(View.VISIBLE);
            iHolder.getListviewLayout().setVisibility(View.VISIBLE);
        }

        // Get the width and determine the width of the tile
        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
        int dens = metrics.densityDpi;
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // Height is 67% of half the screen width, so a 1080 px wide screen gives 540 × 0.67 = 361
        // px, and the action bar 28% of that, 101 px; the savings bar matches the action bar
        // height.
        convertView.getLayoutParams().height = (int) ((screenWidth / (float) 2) * 0.67f);
        float altActionHeight = 0.28f;
        iHolder.getActionBar().getLayoutParams().height = (int) (convertView.getLayoutParams().height * altActionHeight);
        iHolder.getPercentageBar().getLayoutParams().height = iHolder.getActionBar().getLayoutParams().height;
        // Applied to every tile at the end, so this 10 to 17 sp range replaces the 12 to 16 sp
        // range set for savings tiles above.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(iHolder.getBalance(), TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(iHolder.getBalance(), 10, 17, 1, TypedValue.COMPLEX_UNIT_SP);
        convertView.setTag(iHolder);
        return convertView;
    }

    // With allout false this only resets rotation to 0. With allout true the button slides to
    // translationX 0 over one second, turns a quarter turn over 500 ms, and then either slides in
    // near the right edge if a tile is still being dragged or goes back to translationX 500.
    private void animateFab(View view, boolean allout) {
        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
        int dens = metrics.densityDpi;
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Screens below 380 dpi divide the button width by 1.75 and denser ones by 1.65 when
        // working out how far it pokes in from the right edge.
        float FAB_OFFSET = (dens < 380) ? 1.75f : 1.65f;
        final float finalFabOffset = FAB_OFFSET;
        view.setRotation(0);
        AnimationUtils.loadAnimation(this.context, R.anim.fab_open);
        AnimationUtils.loadAnimation(this.context, R.anim.fab_close);
        AnimationUtils.loadAnimation(this.context, R.anim.rotate_forward);
        AnimationUtils.loadAnimation(this.context, R.anim.rotate_backward);

        if (allout) {
            Log.w("ADAPTER", "DENSITY: " + dens);
            ObjectAnimator obAnim;
            obAnim = ObjectAnimator.ofFloat(view, "translationX", 0);

            obAnim.setDuration(1000);
            obAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // RotateAnimation only changes how the view is drawn, so setRotation(90) in
                    // its end callback is what keeps the button turned once the animation ends.
                    RotateAnimation anim = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    anim.setDuration(500);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            view.setRotation(90);
                            Log.e("ADAPTER", "Position: " + view.getLeft());
                            Log.e("ADAPTER", "Finger down: " + finger_down);
                            // The offset is the distance from the button's left edge to the
                            // screen's right edge, less part of the button width. Width 1080, left
                            // 900, button 168 at 420 dpi gives 180 − 168/1.65 ≈ 78 px.
                            float x_position = width - view.getLeft();
                            // Slide the fab in only while the tile is still being dragged
                            if (finger_down) {
                                view.animate()
                                        .translationX(x_position - (view.getWidth() / finalFabOffset));
                                fabs_in = true;
                            } else {
                                view.animate()
                                        .translationX(500);
                                fabs_in = false;
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    view.startAnimation(anim);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            obAnim.start();
        }
    }

    // Both resources are loaded on every call; the large one plays while a tile hovers over a
    // button and the normal one on leaving or dropping.
    private void animateFabSize(View view, boolean scaleup) {
        Animation normal = AnimationUtils.loadAnimation(this.context, R.anim.fab_resize_normal);
        Animation big = AnimationUtils.loadAnimation(this.context, R.anim.fab_resize_big);

        if (scaleup) {
            view.startAnimation(big);
        } else {
            view.startAnimation(normal);
        }
    }

    // Sends an activation request for a card and, on a SUCCESS reply, opens CardSettingsActivity
    // with the same card. The progress bar and mask appear before the call. OkHttp runs the
    // callbacks off the main thread, so mask and toast changes are posted to the main looper.
    private void activateCard(final String baseUrl, final ZCard card, final long accountId) {
        GenericCardRequest cancelRequest = new GenericCardRequest();
        String dataToSubmit = "";
        long cardId = card.getCardId();

        cancelRequest.setDeviceInfo(getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(),
                String.valueOf(AccountsActivity.loggedInUser.getIdd()), this.context));
        cancelRequest.setCardId(cardId);
        cancelRequest.setAccountId(accountId);
        cancelRequest.setUserId(AccountsActivity.loggedInUser.getUserID());
        Gson gson = GsonHelper.customGson;
        dataToSubmit = gson.toJson(cancelRequest);
        Request request = null;
        try {
            Log.w("ACTIVATE_CARD", dataToSubmit);
            Log.d("ACTIVATE_CARD", "Connecting to " + baseUrl);
            if (!dataToSubmit.isEmpty()) {
                progressBar.setVisibility(View.VISIBLE);
                mask.setVisibility(View.VISIBLE);
                // Content type is given as a header because RequestBody.create with only bytes
                // attaches no media type; the gzip interceptors compress the body and unpack the
                // reply.
                request = new Request.Builder().url(baseUrl)
                        .addHeader("accept-encoding", "gzip,deflate")
                        .addHeader("content-type", "application/json; charset=UTF-8")
                        .addHeader("content-encoding", "gzip")
                        .addHeader("content-language", "en-US")
                        .addHeader("Authorization", "Bearer " + AccountsActivity.accessToken)
                        .post(RequestBody.create(dataToSubmit.getBytes()))
                        .build();
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(90, TimeUnit.SECONDS)
                        .writeTimeout(90, TimeUnit.SECONDS)
                        .readTimeout(90, TimeUnit.SECONDS)
                        .addInterceptor(new GZipRequestInterceptor())
                        .addInterceptor(new GZipResponseInterceptor())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e("ACTIVATE_CARD", "Failure!!");
                        e.printStackTrace();
                        new Handler(Looper.getMainLooper()).post(() -> mask.setVisibility(View.GONE));
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            String body = new String(response.body().bytes());
                            Log.e("ACTIVATE_CARD", body);
                            StandardResponse sr = gson.fromJson(body, StandardResponse.class);
                            // This compares with the enum ordinal, while the BackgroundTask
                            // classes compare with getCode; other error codes start nothing.
                            if (sr.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
                                Intent sampleCardMenuIntent = new Intent();
                                sampleCardMenuIntent.setAction("za.co.talderex.fromtcanvas.settings")
                                        .setClass(context, CardSettingsActivity.class)
                                        .addFlags(FLAG_ACTIVITY_NEW_TASK)
                                        .putExtra("card", card)
                                        .putExtra("profileAccount", accountId);
                                context.startActivity(sampleCardMenuIntent);
                            }
                        } catch (Exception ex) {
                            Log.e("ACTIVATE_CARD", "Error during get body");
                            ex.printStackTrace();
                            new Handler(Looper.getMainLooper()).post(() -> {
                                Toast.makeText(context, String.format("Error 924:, %s", ex.getLocalizedMessage()), Toast.LENGTH_LONG).show();
                                mask.setVisibility(View.GONE);
                            });
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Reached only if building or enqueuing the request throws on the calling thread;
            // network failures arrive in onFailure instead.
            Toast.makeText(this.context, "Problem encountered: " + ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    // Posts a card cancellation with device info added and reads the reply as a TaskCountResponse.
    // On success it shows the cancelled snackbar on the canvas and triggers a full canvas refresh;
    // on an error code it toasts the message and code on the main thread. The response is closed
    // in the finally block whether parsing works or not.
    private void CancelCard(GenericCardRequest request, String baseUrl) {
        Request okrequest;
        String dataToSubmit;
        Gson gson;
        String TAG = "getWeb";

        // Shorter limits than activateCard: 10 s to connect and write, 30 s to read.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new GZipRequestInterceptor())
                .addInterceptor(new GZipResponseInterceptor())
                .build();

        request.setDeviceInfo(getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(),
                String.valueOf(AccountsActivity.loggedInUser.getIdd()), this.context));
        gson = GsonHelper.customGson;
        dataToSubmit = gson.toJson(request);

        if (!dataToSubmit.isEmpty()) {
            okrequest = new Request.Builder().url(baseUrl)
                    .addHeader("accept-encoding", "gzip,deflate")
                    .addHeader("content-type", "application/json; charset=UTF-8")
                    .addHeader("content-encoding", "gzip")
                    .addHeader("content-language", "en-US")
                    .addHeader("Authorization", "Bearer " + AccountsActivity.accessToken)
                    .post(RequestBody.create(dataToSubmit.getBytes()))
                    .build();
            client.newCall(okrequest).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    call.cancel();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        String body = new String(response.body().bytes());
                        Log.e("CANCEL_CARD", body);
                        if (body.length() > 0) {
                            try {
                                TaskCountResponse taskCount = gson.fromJson(body, TaskCountResponse.class);
                                if (taskCount.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
                                    String snacky = context.getResources().getString(R.string.card_cancelled_text);
                                    Snackbar snack = Snackbar.make(AccountsActivity.thisView.exitApp, snacky, Snackbar.LENGTH_LONG);
                                    ViewGroup group = (ViewGroup) snack.getView();
                                    group.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryOrange));
                                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snack.getView().getLayoutParams();
                                    params.gravity = Gravity.TOP;
                                    params.setMargins(10, 10, 10, 0);
                                    snack.getView().setLayoutParams(params);
                                    snack.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                                    TextView textView = snack.getView().findViewById(R.id.snackbar_text);
                                    Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
                                    textView.setTypeface(face);
                                    snack.show();

                                    // Rerun the canvas
                                    AccountsActivity.thisView.refreshLayout.post(() -> {
                                        AccountsActivity.thisView.refreshLayout.setRefreshing(true);
                                    });
                                    // The refresh spinner is posted to the refresh layout's own
                                    // queue, while AccountsActivity.refresh is called directly
                                    // from this callback thread.
                                    AccountsActivity.refresh();
                                } else {
                                    Log.i("ASYNCRESULT", taskCount.getErrorCodeMessage() + ": " + taskCount.getErrorCode());
                                    new Handler(Looper.getMainLooper()).post(() ->
                                            Toast.makeText(context, taskCount.getErrorCodeMessage() + " (" + taskCount.getErrorCode() + ")", Toast.LENGTH_LONG).show());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "Error during get body");
                        ex.printStackTrace();
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }

    // Opens a tile's dropdown menu for customers who pass the access gate, or shows the access
    // snackbar otherwise. The holder must already carry a popup, which formatTile only assigns to
    // accounts with menu items.
    private final class TileMenuClickListener implements View.OnClickListener {

        private View tile;

        public TileMenuClickListener(View view) {
            this.tile = view;
        }

        @Override
        public void onClick(View v) {
            TileViewHolder tileHolder = (TileViewHolder) tile.getTag();
            Log.w("TILE", "Tapped on " + tileHolder.getProfileAccount().getName() + " menu");
            Log.w("TILE", "Is popup showing? " + tileHolder.getPopupWindow().isShowing());
            Log.w("TILE", "RISK " + ((BZApplication) context.getApplicationContext()).getCustomerProfile().getRisk());
            Log.w("TILE", "VERIFIED? " + ((BZApplication) context.getApplicationContext()).getCustomerProfile().getKycStatus().equals("Verified"));
            if (!tileHolder.getPopupWindow().isShowing()) {
                if ((((BZApplication) context.getApplicationContext()).getCustomerProfile().getRisk().equals(RiskCategory.HIGH) &&
                        ((BZApplication) context.getApplicationContext()).getCustomerProfile().getKycStatus().equals("Verified")) || !((BZApplication) context.getApplicationContext()).getCustomerProfile().getRisk().equals(RiskCategory.HIGH)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        Activity mActivity = (Activity) context;
                        WindowMetrics windowMetrics = mActivity.getWindowManager().getCurrentWindowMetrics();
                        Resources res = context.getResources();
                        int windowHeight = windowMetrics.getBounds().height() / 2;
                        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, res.getDisplayMetrics());
                        height *= tileHolder.getProfileAccount().getMenuItems().size();
                        // Tiles in the top half of the window drop the menu from the title, lifted
                        // 100 px; lower tiles open it upward from the main layout by 40 dp per
                        // item, so 3 items at density 2.75 lift it 330 px.
                        if (tile.getY() < (windowHeight)) {
                            tileHolder.getPopupWindow().showAsDropDown(tileHolder.getTitle(), 0, -100, Gravity.CENTER);
                        } else {
                            tileHolder.getPopupWindow().showAsDropDown(tileHolder.getMainLayout(), 0, -height, Gravity.BOTTOM);
                        }
                    } else {
                        DisplayMetrics size = new DisplayMetrics();
                        Activity mActivity = (Activity) context;
                        Display display = mActivity.getWindowManager().getDefaultDisplay();
                        display.getMetrics(size);
                        Resources res = context.getResources();
                        int windowHeight = size.heightPixels / 2;
                        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, res.getDisplayMetrics());
                        height *= tileHolder.getProfileAccount().getMenuItems().size();
                        if (tile.getY() < (windowHeight)) {
                            tileHolder.getPopupWindow().showAsDropDown(tileHolder.getTitle(), 0, -100, Gravity.CENTER);
                        } else {
                            tileHolder.getPopupWindow().showAsDropDown(tileHolder.getMainLayout(), 0, -height, Gravity.BOTTOM);
                        }
                    }
                } else {
                    if (!tileHolder.getPopupWindow().isShowing()) {
                        Log.w("TILE", "Showing snack!");
                        String snacky = getContext().getResources().getString(R.string.accountaccess_safety);
                        Snackbar snack = Snackbar.make(v, snacky, Snackbar.LENGTH_LONG);
                        ViewGroup group = (ViewGroup) snack.getView();
                        group.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryOrange));
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snack.getView().getLayoutParams();
                        params.gravity = Gravity.TOP;
                        params.setMargins(10, 10, 10, 0);
                        snack.getView().setLayoutParams(params);
                        snack.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                        TextView textView = snack.getView().findViewById(R.id.snackbar_text);
                        Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
                        textView.setTypeface(face);
                        snack.show();
                    }
                }
            }
        }
    }

    // Background request that asks the server to toggle a card's cash withdrawal and, on success,
    // updates the tile switch, its dot and the card's cash-open flag in both the adapter data and
    // the application profile. Arguments are the URL, the account id, the switch TextView, the dot
    // ImageView and the new cash-open state.
    private class ToggleCard extends BackgroundTask {

        private boolean status;
        private Context context;
        private long accountId;
        private TextView cardSwitch;
        private ImageView dot;

        ToggleCard(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected Object startInBackground(Object[] objs) {
            StringBuilder response = new StringBuilder();
            String dataToSubmit = "";
            int responseCode;

            cardSwitch = (TextView) objs[2];
            dot = (ImageView) objs[3];
            // The fifth argument must be a Boolean; it is unboxed here and only used to update the
            // display and stored flags after success.
            status = (boolean) objs[4];
            accountId = Long.parseLong(objs[1].toString());
            // The request always carries CASH_1 whatever state is being asked for; the server
            // reply alone decides whether the local flags change.
            CardWithdrawalStatus cardWithdrawalStatus = CASH_1;

            CardToggleRequest toggleRequest = new CardToggleRequest(getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(),
                    String.valueOf(AccountsActivity.loggedInUser.getIdd()), this.context),
                    Long.valueOf(AccountsActivity.loggedInUser.getUserID()), Long.valueOf(accountId), cardWithdrawalStatus);

            Gson gson = GsonHelper.customGson;
            dataToSubmit = gson.toJson(toggleRequest).toString();

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            HttpURLConnection connection;


            try {
                if (dataToSubmit.length() > 0) {
                    output.write(dataToSubmit.trim().getBytes(StandardCharsets.UTF_8));
                }
                URL url = new URL(objs[0].toString());
                Log.e("TILE_ADAPTER", "Submitting on 1360!!!");
                System.out.println("Connecting to: " + objs[0].toString());
                System.out.println("Submitting   : " + dataToSubmit);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
                // The body is buffered first so its exact byte count can go in Content-Length
                // before connecting.
                int length = output.toByteArray().length;
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Language", "en-US");
                connection.setRequestProperty("Content-Length", String.valueOf(length));
                connection.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);

                connection.connect();

                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.write(output.toByteArray());
                wr.flush();
                responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    InputStreamReader respInputStream;
                    // A gzip body is unwrapped by hand; characters are then read one at a time
                    // through a reader using the platform default charset.
                    if ("gzip".equals(connection.getContentEncoding())) {
                        respInputStream = new InputStreamReader(new GZIPInputStream(connection.getInputStream()));
                    } else {
                        respInputStream = new InputStreamReader(connection.getInputStream());
                    }

                    int next;
                    while ((next = respInputStream.read()) != -1) {
                        response.append((char) next);
                    }
                    respInputStream.close();
                } else if (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY) {
                    // bad gateway
                    JSONObject json = new JSONObject();
                    // A 502 becomes a synthetic JSON object with a standardError entry holding the
                    // code and message; any other non-200 code leaves the response empty.
                    JSONObject badGateway = new JSONObject();
                    badGateway.put("code", responseCode);
                    badGateway.put("message", connection.getResponseMessage());
                    json.put("standardError", badGateway);
                    response.append(json.toString());
                } else {
                    System.out.println(connection.getResponseMessage() + " (" + connection.getResponseCode() + ")");
                }
                connection.disconnect();
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(Object response) {
            Log.w("TOGGLE", response.toString());
            StandardResponse standardResponse = GsonHelper.customGson.fromJson(response.toString(), StandardResponse.class);
            // Gson returns null for an empty string, so the null check covers failed calls; only a
            // SUCCESS code changes the switch text to ATM is on or off.
            if (standardResponse != null && standardResponse.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                dot.setVisibility(status ? View.VISIBLE : View.INVISIBLE);
                cardSwitch.setText(status ? "ATM is on" : "ATM is off");
                cardSwitch.setTag(status);
                // accountId is boxed for equals, so the stored Long must match in value; only the
                // first matching account is updated in each list.
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).getAccountid().equals(accountId)) {
                        data.get(i).getCard().setCashOpen(status);
                        break;
                    }
                }
                BZApplication application = (BZApplication) context.getApplicationContext();
                List<za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount> profileAccounts = application.getCustomerProfile().getProfileAccounts();
                for (int i = 0; i < profileAccounts.size(); i++) {
                    if (profileAccounts.get(i).getAccountid().equals(accountId)) {
                        application.getCustomerProfile().getProfileAccounts().get(i).getCard().setCashOpen(status);
                        break;
                    }
                }
            }
        }

    }

    // Background request that removes the user as a friend from an account and, on success, starts
    // UpdateAccountsService. Arguments are the URL, the friend user id, the account id, the
    // account name and the bearer token. Being static, it reaches only its own fields and the
    // static state of AccountsActivity.
    private static class UnFriend extends BackgroundTask {

        private UnfriendRequest request;
        private String dataToSubmit;
        private String secret;
        private long accountId;
        private long customerId;
        private String imageId;
        private Context context;

        UnFriend(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected Object startInBackground(Object[] objs) {
            StringBuilder response = new StringBuilder();
            String baseUrl = "";
            int responseCode;
            request = new UnfriendRequest();
            request.setDeviceInfo(getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(),
                    String.valueOf(AccountsActivity.loggedInUser.getIdd()), this.context));
            baseUrl = objs[0].toString();
            request.setFriendUserId(Long.valueOf(objs[1].toString()));
            // Pending id 0 and the canvas flag mark this as a removal started from a tile rather
            // than from a pending request.
            request.setPendingId(0L);
            request.setAccountId(Long.valueOf(objs[2].toString()));
            request.setUserId(AccountsActivity.loggedInUser.getUserID());
            request.setFromCanvas(true);
            secret = objs[4].toString();

            Gson gson = GsonHelper.customGson;

            dataToSubmit = gson.toJson(request).toString();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            HttpURLConnection connection;

            try {
                if (dataToSubmit.length() > 0) {
                    output.write(dataToSubmit.trim().getBytes(StandardCharsets.UTF_8));
                }
                URL url = new URL(baseUrl);
                Log.e("TILE_ADAPTER", "Submitting on 1468!!!");
                System.out.println("Connecting to: " + objs[0].toString());
                System.out.println("Submitting   : " + dataToSubmit);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
                int length = output.toByteArray().length;
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Language", "en-US");
                connection.setRequestProperty("Content-Length", String.valueOf(length));
                // The token comes from the fifth argument, not from AccountsActivity.accessToken
                // as the other requests do.
                connection.setRequestProperty("Authorization", "Bearer " + secret);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);

                connection.connect();

                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.write(output.toByteArray());
                wr.flush();
                responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStreamReader respInputStream;
                    if ("gzip".equals(connection.getContentEncoding())) {
                        respInputStream = new InputStreamReader(new GZIPInputStream(connection.getInputStream()));
                        System.out.println("Reading gzip data.....");
                    } else {
                        System.out.println("Reading not zipped data...");
                        respInputStream = new InputStreamReader(connection.getInputStream());
                    }
                    int next;
                    while ((next = respInputStream.read()) != -1) {
                        response.append((char) next);
                    }
                    respInputStream.close();
                } else if (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY) {
                    // bad gateway
                    JSONObject json = new JSONObject();
                    JSONObject badGateway = new JSONObject();
                    badGateway.put("code", responseCode);
                    badGateway.put("message", connection.getResponseMessage());
                    json.put("standardError", badGateway);
                    response.append(json.toString());
                } else {
                    System.out.println(connection.getResponseMessage() + " (" + connection.getResponseCode() + ")");
                }
                connection.disconnect();
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(Object response) {
            Log.e("Friend", response.toString());
            StandardResponse standardResponse = GsonHelper.customGson.fromJson(response.toString(), StandardResponse.class);
            if (standardResponse != null && standardResponse.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                new UpdateAccountsService(context);
            }
        }

    }

    // Background request that posts new tile sequence numbers. Arguments are the URL, a TreeMap
    // from sequence number to account id, and the bearer token. Failures become StandardResponse
    // JSON, so onPostExecute always has something to parse, and a SUCCESS reply starts
    // UpdateAccountsService.
    private static class CanvasSequenceUpdate extends BackgroundTask {
        TreeMap<Integer, Long> accsToUpdate = new TreeMap<>();
        private Context context;

        CanvasSequenceUpdate(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected Object startInBackground(Object[] objs) {
            StringBuilder response = new StringBuilder();
            CanvasSequenceUpdateRequest sequenceRequest = new CanvasSequenceUpdateRequest();
            String dataToSubmit = "";
            String baseUrl = "";
            int responseCode;

            // Read parameters
            baseUrl = objs[0].toString();
            Object passedObject = objs[1];
            if (passedObject != null) {
                // A null map keeps the empty TreeMap from the field, which produces a request with
                // an empty array.
                accsToUpdate = (TreeMap<Integer, Long>) passedObject;
            }

            // Build request
            sequenceRequest.setDeviceInfo(getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(),
                    String.valueOf(AccountsActivity.loggedInUser.getIdd()), this.context));
            sequenceRequest.setUserId(AccountsActivity.loggedInUser.getUserID());

            TileSequenceRequest[] updateRequests = new TileSequenceRequest[accsToUpdate.size()];
            int ix = 0;
            // Iterate through the map elements
            for (Map.Entry<Integer, Long> entry : accsToUpdate.entrySet()) {
                // TreeMap iterates in ascending key order, so a map of {3→A, 7→B} gives an array
                // of A at 3 then B at 7.
                TileSequenceRequest tmp = new TileSequenceRequest();
                tmp.setSequenceNumber(entry.getKey());
                tmp.setAccountId(entry.getValue());
                updateRequests[ix] = tmp;
                ix = ix + 1;
                System.out.println("UPDATING FROM DRAG S: " + tmp);
            }
            sequenceRequest.setTileSequenceRequestArray(updateRequests);

            Gson gson = GsonHelper.customGson;
            dataToSubmit = gson.toJson(sequenceRequest);
            Log.e("ADAPTER", "Submitting on 1692!!!!!!!!!!!!!!!!!");
            System.out.println(dataToSubmit);

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            HttpURLConnection connection = null;

            try {
                if (dataToSubmit.length() > 0) {
                    output.write(dataToSubmit.trim().getBytes(StandardCharsets.UTF_8));
                }
                URL url = new URL(baseUrl);

                System.out.println("Connecting to: " + objs[0].toString());
                Log.v("TILE", "Submitting : " + dataToSubmit);

                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
                int length = output.toByteArray().length;
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Language", "en-US");
                connection.setRequestProperty("Content-Length", String.valueOf(length));
                connection.setRequestProperty("Authorization", "Bearer " + objs[2].toString());
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);

                connection.connect();

                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.write(output.toByteArray());
                wr.flush();
                responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    InputStreamReader respInputStream;
                    if ("gzip".equals(connection.getContentEncoding())) {
                        respInputStream = new InputStreamReader(new GZIPInputStream(connection.getInputStream()));
                        System.out.println("Reading gzip data.....");
                    } else {
                        System.out.println("Reading not zipped data...");
                        respInputStream = new InputStreamReader(connection.getInputStream());
                    }

                    int next;
                    while ((next = respInputStream.read()) != -1) {
                        response.append((char) next);
                    }
                    respInputStream.close();
                } else {
                    // Non-200 replies become NETWORK_ERROR carrying "[code] message", e.g. "[500]
                    // Internal Server Error".
                    StandardResponse standardResponse = new StandardResponse();
                    standardResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                    standardResponse.setErrorCodeMessage(String.format("[%s] %s", responseCode, connection.getResponseMessage()));

                    gson = GsonHelper.customGson;
                    response.append(gson.toJson(standardResponse));
                }
            } catch (IOException exx) {
                // I/O failures become IO_ERROR; the number 1936 is only a fixed marker in the
                // message.
                StandardResponse standardResponse = new StandardResponse();
                standardResponse.setErrorCode(ErrorCode.IO_ERROR);
                standardResponse.setErrorCodeMessage(String.format("[%s] %s", 1936, exx.getLocalizedMessage()));

                gson = GsonHelper.customGson;
                response.append(gson.toJson(standardResponse));

                exx.printStackTrace();
            } finally {
                try {
                    // connection is still null when the URL fails to parse, so this disconnect
                    // throws and is ignored.
                    connection.disconnect();
                } catch (Exception ignored) {
                }
            }

            return response;
        }

        @Override
        protected void onPostExecute(Object response) {
            System.out.println(response.toString());
            StandardResponse standardResponse = GsonHelper.customGson.fromJson(response.toString(), StandardResponse.class);
            if (standardResponse.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                System.out.println("UPDATING FROM DRAG Sequence update success!");
                new UpdateAccountsService(context);
            }

        }
    }

    // Background request shared by card lock and unlock; the URL alone decides which. Arguments
    // are the URL and the ZCard whose id is sent. On success it sends a local IMAGE_DONE_LOADED
    // broadcast and toasts the new state.
    private static class LockOrUnlock extends BackgroundTask {
        private String TAG = "LOCKCARD_ASYNC";

        private LockCardRequest lRequest;
        private ZCard card;
        private ProfileAccount profileAccount;
        private Context context;

        LockOrUnlock(Context context, ProfileAccount profileAccount) {
            super(context);
            this.context = context;
            this.profileAccount = profileAccount;
        }

        @Override
        protected Object startInBackground(Object[] args) {
            // setFollowRedirects is a static switch, so it applies to every HttpURLConnection in
            // the process, not just this one.
            HttpURLConnection.setFollowRedirects(true);
            StringBuilder response = new StringBuilder();
            int responseCode;
            try {
                URL url = new URL(args[0].toString());
                Gson gson = GsonHelper.customGson;
                this.card = (ZCard) args[1];
                lRequest = new LockCardRequest();
                lRequest.setDeviceInfo(getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(),
                        String.valueOf(AccountsActivity.loggedInUser.getIdd()), this.context));
                lRequest.setUserId(AccountsActivity.loggedInUser.getUserID());
                lRequest.setAccountId(profileAccount.getAccountid());
                lRequest.setCardId(card.getCardId());
                String dataToSubmit = gson.toJson(lRequest);
                HttpURLConnection connection;

                ByteArrayOutputStream output = new ByteArrayOutputStream();
                if (dataToSubmit.length() > 0) {
                    output.write(dataToSubmit.trim().getBytes(StandardCharsets.UTF_8));
                }
                System.out.println("Connecting to: " + args[0].toString());
                System.out.println("Submitting   : " + dataToSubmit);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
                int length = output.toByteArray().length;
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Language", "en-US");
                connection.setRequestProperty("Content-Length", String.valueOf(length));
                connection.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);

                connection.connect();

                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.write(output.toByteArray());
                wr.flush();
                responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    InputStreamReader respInputStream;
                    if ("gzip".equals(connection.getContentEncoding())) {
                        respInputStream = new InputStreamReader(new GZIPInputStream(connection.getInputStream()));
                    } else {
                        respInputStream = new InputStreamReader(connection.getInputStream());
                    }

                    int next;
                    while ((next = respInputStream.read()) != -1) {
                        response.append((char) next);
                    }
                    respInputStream.close();
                } else {
                    // Failures are written as an AccountSettingsQueryResponse with NETWORK_ERROR;
                    // onPostExecute parses them as a StandardResponse, reading only the shared
                    // error fields.
                    AccountSettingsQueryResponse popResponse = new AccountSettingsQueryResponse();
                    popResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                    popResponse.setErrorCodeMessage(String.format("[%s] %s", responseCode, connection.getResponseMessage()));

                    gson = GsonHelper.customGson;
                    response.append(gson.toJson(popResponse));
                }
                connection.disconnect();
            } catch (IOException ex) {
                ex.printStackTrace();
                AccountSettingsQueryResponse popResponse = new AccountSettingsQueryResponse();
                popResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                popResponse.setErrorCodeMessage(String.format("[%s] %s", 2333, ex.getLocalizedMessage()));

                Gson gson = GsonHelper.customGson;
                response.append(gson.toJson(popResponse));
            }
            return response;
        }

        @Override
        protected void onPostExecute(Object response) {
            Log.e(TAG, response.toString());
            StandardResponse standardResponse = GsonHelper.customGson.fromJson(response.toString(), StandardResponse.class);
            if (standardResponse.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                Intent broadcastIntent = new Intent();
                broadcastIntent.putExtra(Intent.EXTRA_TEXT, "Image retrieved");
                broadcastIntent.setAction("IMAGE_DONE_LOADED");
                Log.w("DEBUG", "Sending broadcast");
                LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
                // The card copy reflects the state before the request, so a locked card reports
                // unlocked and an unlocked card reports locked.
                if (card.isCardLocked()) {
                    // Card was locked before the request
                    Toast.makeText(context, "Card is now unlocked", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "Card is now locked", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    // Builds a tile's dropdown as a PopupWindow over a ListView of menu items and turns an item
    // tap into an intent, a confirmation dialog or the nested card menu.
    private class TilePopupMenu implements Serializable {
        private String TAG = "POPUPWINDOW_TILE";
        private List<ZMenuItem> menuItems;
        private PopupWindow popupWindow;
        private int tileSequence;
        private ProfileAccount account;

        public TilePopupMenu(ProfileAccount menuAccount) {
            this.menuItems = menuAccount.getMenuItems();
            this.popupWindow = new PopupWindow(context);
            ListView listView = new ListView(context);

            // The tile sequence comes from the holder field's action-bar tag, the row position
            // written in getView, and only falls back to the account's sequence number when that
            // tag is missing.
            if (holder != null && holder.getActionBar() != null && holder.getActionBar().getTag() != null) {
                Log.w("SEQ", holder.getActionBar().getTag().toString());
                tileSequence = Integer.parseInt(holder.getActionBar().getTag().toString());
            } else {
                tileSequence = menuAccount.getSequenceNumber();
            }
            listView.setDivider(null);
            listView.setDividerHeight(20);
            account = menuAccount;
            TypedArray styledAttributes = context.obtainStyledAttributes(new int[]{android.R.attr.activatedBackgroundIndicator});
            styledAttributes.getResourceId(0, 0);
            styledAttributes.recycle();

            // Define background for view
            this.popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.spinner_popup_background));

            // Define selector when item is selected
            StateListDrawable selectedDrawable = new StateListDrawable();
            listView.setSelector(selectedDrawable);

            // Load our menu items into our list
            TileMenuAdapter tma = new TileMenuAdapter(context, R.layout.tile_menu_layout, this.menuItems);
            tma.notifyDataSetChanged();
            listView.setAdapter(tma);

            // Add listen on list
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setItemsCanFocus(false);
            listView.setOnItemClickListener(onTileMenuItemClickListener(listView));

            // Set list to popup
            this.popupWindow.setFocusable(true);
            this.popupWindow.setOutsideTouchable(true);

            // Define width and hight. Retrieved from screen size
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            Log.w(TAG, "Menu count: " + this.getMenuCount());
            // Each item is given 47 dp, so 4 items at density 3 make a 564 px popup; the width is
            // half the screen.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 47, metrics);
            int popupHeight = height * this.getMenuCount();
            Log.w(TAG, "Popup height: " + popupHeight);
            this.popupWindow.setWidth(screenWidth / 2);
            this.popupWindow.setElevation(8f);
            this.popupWindow.setSoftInputMode(INPUT_METHOD_NOT_NEEDED);
            this.popupWindow.setContentView(listView);
            this.popupWindow.setHeight(popupHeight);

            // Set animation
            new AlphaAnimation(1f, 0f);

            this.popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);

            // Closing the popup in any way hides the loading mask shown behind menus.
            this.popupWindow.setOnDismissListener(() -> {
                mask.setVisibility(View.GONE);
            });
        }

        public int getMenuCount() {
            return this.menuItems.size();
        }

        public PopupWindow get() {
            return this.popupWindow;
        }

        /**
         * Every entry but the card entry closes the menu after 10 ms and clears the checked item.
         * Field names are matched case-insensitively by prefix in the order listed, the first
         * match choosing the activity, so "T_PAY_BILLS" opens PaymentsActivity; t_dashboard must
         * match exactly. Exceptions are reported to Crashlytics.
         */
        private AdapterView.OnItemClickListener onTileMenuItemClickListener(View v) {
            return (AdapterView<?> adapterView, View view, int position, long id) -> {
                ZMenuItem zmu = (ZMenuItem) adapterView.getItemAtPosition(position);
                ProfileAccount acc = zmu.getAccount();
                String fieldName = zmu.getFieldName();
                String menuDescription = zmu.getMenuItem();
                if (!fieldName.equalsIgnoreCase("t_card")) {
                    AlphaAnimation fadeAnimation = new AlphaAnimation(1f, 0f);
                    mask.setAnimation(fadeAnimation);
                    Handler handla = new Handler(Looper.getMainLooper());
                    handla.postDelayed(() -> {
                        popupWindow.dismiss();
                        mask.setVisibility(View.GONE);
                        ((ListView) v).setItemChecked(-1, true);
                    }, 10);
                }
                // Every intent starts with the menu item account's id and the fromaccountmenu
                // action; individual entries add class, extras or a different action.
                Intent intent = new Intent();
                intent.putExtra("profileAccount", acc.getAccountid())
                        .setAction("za.co.talderex.fromaccountmenu");
                try {
                    if (fieldName.equals("t_dashboard")) {
                        intent.setClass(context, null);
                        Toast.makeText(context, "Show Dashboard here...", Toast.LENGTH_LONG).show();
                    } else if (fieldName.toLowerCase().startsWith("t_pay")) {
                        intent.setClass(context, PaymentsActivity.class);
                        intent.putExtra("a", true);
                    } else if (fieldName.toLowerCase().startsWith("t_buy")) {
                        intent.setClass(context, BuyActivity.class);
                        intent.putExtra("a", true);
                    } else if (fieldName.toLowerCase().startsWith("t_transfer")) {
                        // Only show transfer allowed if balance is greater than 0
                        if (zmu.getAccount().getDisplayBalance().compareTo(BigDecimal.valueOf(0)) > 0) {
                            intent.setClass(context, TransferActivity.class);
                            intent.putExtra("a", true);
                        } else {
                            Toast.makeText(context, "Transfer from account balance is 0.", Toast.LENGTH_LONG).show();
                        }
                    } else if (fieldName.toLowerCase().startsWith("t_authorise")) {
                        intent.setClass(context, AccountAuthorisationsActivity.class);
                    } else if (fieldName.toLowerCase().startsWith("t_statement")) {
                        intent.setClass(context, StatementsAndDocumentsActivity.class);
                    } else if (fieldName.toLowerCase().startsWith("t_download")) {
                        intent.setClass(context, null);
                        Toast.makeText(context, "Show download here...", Toast.LENGTH_LONG).show();
                    } else if (fieldName.toLowerCase().startsWith("t_whoisthis")) {
                        intent.setClass(context, WhoIsThisActivity.class);
                    } else if (fieldName.toLowerCase().startsWith("t_documents")) {
                        intent.setClass(context, FICADocsActivity.class);
                        intent.putExtra("taskAccountId", zmu.getAccount().getAccountid());
                        intent.putExtra("entityName", zmu.getAccount().getCustomerName());
                        intent.putExtra("accountName", zmu.getAccount().getName());
                        intent.putExtra("image", zmu.getAccount().getImage());
                    } else if (fieldName.toLowerCase().startsWith("t_withdraw")) {
                        intent.setClass(context, GiveNoticeActivity.class);
                    } else if (fieldName.toLowerCase().startsWith("t_close")) {
                        intent.setAction("za.co.talderex.close");
                        intent.setClass(context, GiveNoticeActivity.class);
                    } else if (fieldName.toLowerCase().startsWith("t_settings")) {
                        intent.setClass(context, AccountSettingsActivity.class);
                    } else if (fieldName.toLowerCase().startsWith("t_sendmoney")) {
                        intent.setClass(context, SendMoneyActivity.class);
                        intent.putExtra("a", true);
                    } else if (fieldName.toLowerCase().startsWith("t_friends")) {
                        intent.setClass(context, FriendsActivity.class);
                    } else if (fieldName.toLowerCase().startsWith("t_ownersmandates")) {
                        intent.setClass(context, OwnersMandatesActivity.class);
                        intent.putExtra("account", zmu.getAccount());
                    } else if (fieldName.toLowerCase().startsWith("t_authchain")) {
                        intent.setClass(context, OwnersMandatesStaffActivity.class);
                        intent.putExtra("account", zmu.getAccount());
                    } else if (fieldName.toLowerCase().startsWith("t_xerolink")) {
                        intent.setClass(context, XeroLinkActivity.class);
                        intent.putExtra("linkdelink", menuDescription);
                    } else if (fieldName.toLowerCase().startsWith("t_ikhokha")) {
                        // This entry replaces the intent entirely with a view intent for a URL
                        // taken from resources, so the account extra is not passed on.
                        String ikhokha = context.getResources().getString(R.string.url_for_ikhokha);
                        intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(ikhokha));
                    } else if (fieldName.equalsIgnoreCase("t_unfriend")) {
                        // Removal of a friend needs a confirmation that cannot be dismissed by
                        // tapping outside; only Yes sends the request.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                                R.style.ZeroAlertDialogStyleNew);
                        builder.setCancelable(false)
                                .setMessage(String.format("This will remove you as a friend from %s's account titled \"%s\". Are you sure?", account.getCustomerName(), account.getName()))
                                .setTitle("Remove friend?")
                                .setIcon(ContextCompat.getDrawable(context, R.drawable.ic_question_amber))
                                .setNegativeButton("No", (DialogInterface dialog, int id1) -> {
                                    dialog.dismiss();
                                })
                                .setPositiveButton("Yes", (DialogInterface dialog, int id1) -> {
                                    SharedPreferences settings = getDefaultSharedPreferences(context);
                                    String baseUrl = settings.getString("MAIN_URL",
                                            context.getResources().getString(R.string.service_baseURL));
                                    if (baseUrl.contains("dev02.")) {
                                        baseUrl = context.getResources().getString(R.string.service_phoenix_baseURL);
                                    } else if (baseUrl.contains("api-qa.")) {
                                        baseUrl = context.getResources().getString(R.string.service_phoenix_qaURL);
                                    } else if (baseUrl.contains("api.")) {
                                        baseUrl = context.getResources().getString(R.string.service_phoenix_prodURL);
                                    } else if (baseUrl.contains("int01.")) {
                                        baseUrl = context.getResources().getString(R.string.service_phoenix_intURL);
                                    }
                                    baseUrl += context.getResources().getString(R.string.url_phoenix_friend_unfriend);
                                    // Uses the popup's own account, not the tapped item's, for the
                                    // friend user id, account id and name.
                                    new UnFriend(context).execute(baseUrl, this.account.getFriendUserId(), this.account.getAccountid(),
                                            this.account.getName(), AccountsActivity.accessToken);
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else if (fieldName.equalsIgnoreCase("t_card")) {
                        Log.w("CANVAS", "Clicked on card menu");
                        Log.w("CANVAS", "acc.getCard() == null? " + (acc.getCard() == null));
                        Log.w("CANVAS", "v.getTag() == null? " + (v.getTag() == null));

                        PopupWindow cardMenuPopup = null;

                        // When the list view has no plain tag, the card menu is built from a fresh
                        // ZCard copy; otherwise the popup stored under the menuItemImage key is
                        // reused. The two tags are separate slots, so storing the popup below
                        // leaves the plain tag as it was.
                        if (acc.getCard() != null && v.getTag() == null) {
                            Log.w("CARD", "View: " + v.getMeasuredHeight());

                            List<ZCardMenu> ZCardMenuList = new ArrayList<>();
                            ZCard card = new ZCard();
                            card.setCardLocked(acc.getCard().isCardLocked());
                            card.setCardStatusLine1(acc.getCard().getCardStatusLine1());
                            card.setCardStatusLine2(acc.getCard().getCardStatusLine2());
                            card.setCashOpen(acc.getCard().isCashOpen());
                            card.setCvv(acc.getCard().getCvv());
                            card.setCardLine1(acc.getCard().getCardLine1());
                            card.setCardLine2(acc.getCard().getCardLine2());
                            // Image
                            Image image = new Image();
                            // Image data is copied only when bytes are present; otherwise the copy
                            // gets an empty Image.
                            if (acc.getCard().getImage() != null && acc.getCard().getImage().getImageBytes().length > 0) {
                                image.setImageBytes(acc.getCard().getImage().getImageBytes());
                                image.setFace(acc.getCard().getImage().isFace());
                                image.setImageId(acc.getCard().getImage().getImageId());
                            }
                            card.setImage(image);
                            // Delivery address
                            Address deliveryAddress = new Address();
                            deliveryAddress.setAddressType(AddressType.DELIVERY);

                            // A missing complex on the account's stored address is set to an empty
                            // string on the account itself before copying.
                            if (acc.getCardDeliveryAddress() != null) {
                                if (acc.getCardDeliveryAddress().getComplex() == null) {
                                    acc.getCardDeliveryAddress().setComplex("");
                                }
                                deliveryAddress.setComplex(acc.getCardDeliveryAddress().getComplex());
                                deliveryAddress.setStreet(acc.getCardDeliveryAddress().getStreet());
                                deliveryAddress.setSuburb(acc.getCardDeliveryAddress().getSuburb());
                                deliveryAddress.setProvince(acc.getCardDeliveryAddress().getProvince());
                                deliveryAddress.setCode(acc.getCardDeliveryAddress().getCode());
                                deliveryAddress.setLatitude(acc.getCardDeliveryAddress().getLatitude());
                                deliveryAddress.setLongitude(acc.getCardDeliveryAddress().getLongitude());
                            }
                            card.setDeliveryAddress(deliveryAddress);
                            // More card attributes
                            card.setCardFrontPAN(acc.getCard().getCardFrontPAN());
                            card.setCardExpiry(acc.getCard().getCardExpiry());
                            card.setCardId(acc.getCard().getCardId());
                            List<MenuOption> cmoList = new ArrayList<>();

                            for (MenuOption mo : acc.getCard().getMenuOptions()) {
                                MenuOption cmo = new MenuOption();
                                cmo.setFieldName(mo.getFieldName());
                                cmo.setMenuItem(mo.getMenuItem());
                                cmoList.add(cmo);
                            }
                            card.setMenuOptions(cmoList);
                            // Build the card menu
                            for (MenuOption mo : acc.getCard().getMenuOptions()) {
                                // Every card menu entry shares the one ZCard copy built above.
                                ZCardMenu cardMenu = new ZCardMenu(mo.getFieldName(), mo.getMenuItem(), card);
                                ZCardMenuList.add(cardMenu);
                            }

                            // The tile popup is passed in so that dismissing the card menu also
                            // closes it.
                            TileCardPopupMenu tilePopupMenu = new TileCardPopupMenu(ZCardMenuList, acc, popupWindow);
                            cardMenuPopup = tilePopupMenu.get();
                            v.setTag(R.id.menuItemImage, cardMenuPopup);
                        } else {
                            if (v != null) {
                                cardMenuPopup = ((PopupWindow) v.getTag(R.id.menuItemImage));
                            } else {
                                Log.d(TAG, "UNTRAPPED BUGGGGGG");
                            }
                        }

                        // Show card Popup window menu
                        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                        int dens = metrics.densityDpi;
                        int width = metrics.widthPixels / 2;
                        int height = metrics.heightPixels / 2;
                        Log.w(TAG, "Sequence: " + this.account.getSequenceNumber());
                        Log.w(TAG, "CardMenuPopup == null? " + (cardMenuPopup == null));
                        Log.w(TAG, "Is showing? " + cardMenuPopup.isShowing());

                        if (!cardMenuPopup.isShowing()) {
                            mask.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            progressText.setVisibility(View.GONE);
                            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
                            // The card menu is lifted 40 dp per option, so 4 options at density 3
                            // lift it 480 px.
                            int ph = height * this.account.getCard().getMenuOptions().size();
                            Log.e(TAG, "tileSequence: " + this.account.getSequenceNumber());
                            Log.e(TAG, "Width: " + width);
                            Log.e(TAG, "ItemHeight: " + ph);
                            Log.e(TAG, "View: " + view);


                            PopupWindow anotherPopupMenu = cardMenuPopup;

                            // Tiles on the left open the card menu to the left, tiles on the right to the right
                            if (this.account.getSequenceNumber() % 2 == 0) {
                                // Even sequence numbers open the card menu half a screen width to
                                // the left, odd ones to the right. API 25 and older wait 100 ms,
                                // measure the tile menu, and place the card menu at its height
                                // plus half its screen y, less the lift, centred on the decor
                                // view.
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                                    // Older versions position the card menu relative to the measured tile menu
                                    Handler handla = new Handler(Looper.getMainLooper());
                                    handla.postDelayed(() -> {
                                        int[] coordniates = new int[2];
                                        popupWindow.getContentView().getLocationOnScreen(coordniates);
                                        popupWindow.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                                        int y = popupWindow.getContentView().getMeasuredHeight() + (coordniates[1] / 2);
                                        y = y - ph;
                                        anotherPopupMenu.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, -width, y);
                                    }, 100);
                                } else {
                                    // Newer versions drop the card menu from the tapped row,
                                    // shifted sideways by half the screen width and up by the
                                    // lift.
                                    cardMenuPopup.showAsDropDown(view, -width, -ph, Gravity.CENTER);
                                }
                            } else {
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                                    // Older versions position the card menu relative to the measured tile menu
                                    Handler handla = new Handler(Looper.getMainLooper());
                                    handla.postDelayed(() -> {
                                        int[] coordniates = new int[2];
                                        popupWindow.getContentView().getLocationOnScreen(coordniates);
                                        popupWindow.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                                        int y = popupWindow.getContentView().getMeasuredHeight() + (coordniates[1] / 2);
                                        y = y - ph;
                                        anotherPopupMenu.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, width, y);
                                    }, 100);
                                } else {
                                    cardMenuPopup.showAsDropDown(view, width, -ph, Gravity.CENTER);
                                }
                            }
                        }
                    }
                    // The card entry only shows its own popup; every other entry starts the intent
                    // built above.
                    if (!zmu.getFieldName().equals("t_card")) {
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Unsent reports are flushed straight away along with this one.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    FirebaseCrashlytics.getInstance().sendUnsentReports();
                }
            };
        }
    }

    // Builds the nested card menu for a tile and turns its entries into card screens or into lock,
    // unlock, activate and cancel requests. It owns its popup and closes the parent tile popup
    // whenever it closes.
    private class TileCardPopupMenu {

        private List<ZCardMenu> menuItems;
        private PopupWindow tilePopupWindow;
        int id;
        private ProfileAccount account;
        private String TAG = "POPUPWINDOW_TILE_CARD";
        /**
         * Read when the menu object is created and queried again on each tap for the current
         * MAIN_URL.
         */
        private SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        public TileCardPopupMenu(List<ZCardMenu> menuList, ProfileAccount menuAccount, PopupWindow popupWindowMain) {
            this.menuItems = menuList;
            this.tilePopupWindow = new PopupWindow(context);
            ListView listView = new ListView(context);
            // A generated id gives each card list view a distinct id.
            id = View.generateViewId();
            listView.setId(id);
            listView.setDivider(null);
            listView.setDividerHeight(20);
            this.account = menuAccount;
            TypedArray styledAttributes = context.obtainStyledAttributes(new int[]{android.R.attr.activatedBackgroundIndicator});
            styledAttributes.getResourceId(0, 0);
            styledAttributes.recycle();

            // Define background for view
            this.tilePopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.spinner_popup_background));

            // Define selector when item is selected
            StateListDrawable selectedDrawable = new StateListDrawable();
            listView.setSelector(selectedDrawable);

            CardMenuAdapter cma = new CardMenuAdapter(context, R.layout.standard_menu_layout, this.menuItems);
            cma.notifyDataSetChanged();
            listView.setAdapter(cma);

            // Add listen on list
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setItemsCanFocus(false);
            listView.setOnItemClickListener(onTileCardMenuItemClickListener(listView));

            // Set list to popup
            this.tilePopupWindow.setFocusable(true);
            this.tilePopupWindow.setOutsideTouchable(true);

            // Define width and hight. Retrieved from screen size
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            this.tilePopupWindow.setWidth(screenWidth / 2);
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 47, metrics);
            // 47 dp per entry with elevation 15, above the tile popup's elevation of 8.
            this.tilePopupWindow.setHeight(height * menuItems.size());
            this.tilePopupWindow.setElevation(15f);
            this.tilePopupWindow.setSoftInputMode(INPUT_METHOD_NOT_NEEDED);
            this.tilePopupWindow.setContentView(listView);

            // Set animation
            new AlphaAnimation(1f, 0f);
            this.tilePopupWindow.setAnimationStyle(R.style.PopupWindowAnimation);

            // Any dismissal, including the one at the start of each tap, also closes the parent
            // tile menu and hides the mask.
            this.tilePopupWindow.setOnDismissListener(() -> {
                mask.setVisibility(View.GONE);
                popupWindowMain.dismiss();
            });
        }

        public int getMenuCount() {
            return this.menuItems.size();
        }

        public PopupWindow get() {
            return this.tilePopupWindow;
        }

        private AdapterView.OnItemClickListener onTileCardMenuItemClickListener(View view) {
            return (AdapterView<?> adapterView, View view2, int itemPosition, long id) -> {
                // The popup is closed before acting, which through its dismiss listener also
                // closes the tile menu.
                Log.e("CARD", "Clicked on Card menu!!!");
                // Hide card menu popup
                dismissPopup();

                ZCardMenu zmu = (ZCardMenu) adapterView.getItemAtPosition(itemPosition);
                Log.e("CRD", zmu.getFieldName() + ": " + zmu.getMenuItem());
                ZCard card = zmu.getCard();
                Intent intent = new Intent();
                // NEW_TASK is needed to start an activity from the adapter's context; each
                // activity gets the card copy and the account id.
                intent.addFlags(FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("card", card)
                        .putExtra("profileAccount", account.getAccountid());
                String baseUrl = "";
                switch (zmu.getFieldName()) {
                    case "c_order":
                    case "c_replace":
                        intent.setAction("za.co.talderex.fromcanvas.newcard");
                        intent.setClass(context, NewCardActivity.class);
                        break;
                    case "c_settings":
                        intent.setAction("za.co.talderex.fromtcanvas.settings")
                                .setClass(context, CardSettingsActivity.class);
                        break;
                    case "c_sample":
                        intent.setAction("za.co.talderex.fromcanvas.sample");
                        intent.setClass(context, NewCardActivity.class);
                        break;
                    case "c_details":
                        intent.setAction("za.co.talderex.fromcanvas.details");
                        intent.setClass(context, NewCardActivity.class);
                        break;
                    case "c_lock":
                        // The host check lowercases MAIN_URL; if none of the markers appears,
                        // baseUrl stays empty and the request goes to the path resource alone.
                        if (sharedPreferences.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL)).toLowerCase().contains("dev02.")) {
                            baseUrl = context.getResources().getString(R.string.service_phoenix_baseURL);
                        } else if (sharedPreferences.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL)).toLowerCase().contains("api-qa.")) {
                            baseUrl = context.getResources().getString(R.string.service_phoenix_qaURL);
                        } else if (sharedPreferences.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL)).toLowerCase().contains("api.")) {
                            baseUrl = context.getResources().getString(R.string.service_phoenix_prodURL);
                        } else if (sharedPreferences.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL)).toLowerCase().contains("int01.")) {
                            baseUrl = context.getResources().getString(R.string.service_phoenix_intURL);
                        }
                        baseUrl += context.getResources().getString(R.string.url_card_lock);
                        // A new task per tap; the same class handles unlock with a different path.
                        LockOrUnlock luc = new LockOrUnlock(context, account);
                        luc.execute(baseUrl, card);
                        break;
                    case "c_unlock":
                        if (sharedPreferences.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL)).toLowerCase().contains("dev02.")) {
                            baseUrl = context.getResources().getString(R.string.service_phoenix_baseURL);
                        } else if (sharedPreferences.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL)).toLowerCase().contains("api-qa.")) {
                            baseUrl = context.getResources().getString(R.string.service_phoenix_qaURL);
                        } else if (sharedPreferences.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL)).toLowerCase().contains("api.")) {
                            baseUrl = context.getResources().getString(R.string.service_phoenix_prodURL);
                        } else if (sharedPreferences.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL)).toLowerCase().contains("int01.")) {
                            baseUrl = context.getResources().getString(R.string.service_phoenix_intURL);
                        }
                        baseUrl += context.getResources().getString(R.string.url_card_unlock);
                        LockOrUnlock luc2 = new LockOrUnlock(context, account);
                        luc2.execute(baseUrl, card);
                        break;
                    case "c_activate":
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context,
                                    R.style.ZeroAlertDialogStyleNew);
                            builder.setCancelable(false)
                                    .setMessage(context.getResources().getString(R.string.newcard_activate_popupmessage))
                                    .setTitle("Activate card")
                                    .setIcon(ContextCompat.getDrawable(context, R.drawable.ic_exclamation_amber))
                                    .setNegativeButton("No", (DialogInterface dialog, int dialogId) -> {
                                        dialog.dismiss();
                                    })
                                    .setPositiveButton("Yes", (DialogInterface dialog, int dialogId) -> {
                                        // Same host choice written as a chained conditional, with
                                        // an empty base when no marker matches; the confirmed card
                                        // is activated by activateCard.
                                        String baseUr = sharedPreferences.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL)).toLowerCase().contains("dev02.") ? context.getResources().getString(R.string.service_phoenix_baseURL)
                                                : sharedPreferences.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL)).toLowerCase().contains("api-qa.") ? context.getResources().getString(R.string.service_phoenix_qaURL)
                                                : sharedPreferences.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL)).toLowerCase().contains("api.") ? context.getResources().getString(R.string.service_phoenix_prodURL)
                                                : sharedPreferences.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL)).toLowerCase().contains("int01.") ? context.getResources().getString(R.string.service_phoenix_intURL)
                                                : "";
                                        String activateUrl = baseUr + context.getResources().getString(R.string.url_card_activate);
                                        activateCard(activateUrl, card, account.getAccountid());
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(ex);
                        }
                        break;
                    case "c_cancel":
                        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                                R.style.ZeroAlertDialogStyleNew);
                        builder.setCancelable(false)
                                .setMessage(String.format("This will cancel your card with immediate effect. Please confirm."))
                                .setTitle("Cancel card?")
                                .setIcon(ContextCompat.getDrawable(context, R.drawable.ic_question_amber))
                                .setNegativeButton("No", (DialogInterface dialog, int dialogId) -> {
                                    dialog.dismiss();
                                })
                                .setPositiveButton("Yes", (DialogInterface dialog, int dialogId) -> {
                                    String baseUr = sharedPreferences.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL)).toLowerCase().contains("dev02.") ? context.getResources().getString(R.string.service_phoenix_baseURL)
                                            : sharedPreferences.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL)).toLowerCase().contains("api-qa.") ? context.getResources().getString(R.string.service_phoenix_qaURL)
                                            : sharedPreferences.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL)).toLowerCase().contains("api.") ? context.getResources().getString(R.string.service_phoenix_prodURL)
                                            : sharedPreferences.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL)).toLowerCase().contains("int01.") ? context.getResources().getString(R.string.service_phoenix_intURL)
                                            : "";
                                    String cancelUrl = baseUr + context.getResources().getString(R.string.url_cancel_card);
                                    // The card id is taken from the account's own card, not from
                                    // the ZCard copy carried by the menu entry.
                                    GenericCardRequest cardRequest = new GenericCardRequest();
                                    cardRequest.setCardId(account.getCard().getCardId());
                                    cardRequest.setAccountId(account.getAccountid());
                                    cardRequest.setUserId(AccountsActivity.loggedInUser.getUserID());

                                    CancelCard(cardRequest, cancelUrl);
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                        break;
                    default:
                        break;
                }

                // Menu items that open an activity
                if (!zmu.getFieldName().equals("c_lock") &&
                        !zmu.getFieldName().equals("c_unlock") &&
                        !zmu.getFieldName().equalsIgnoreCase("c_activate") &&
                        !zmu.getFieldName().equals("c_cancel")) {
                    Log.e("CARD", "Starting activity " + zmu.getFieldName());
                    // Entries that open a screen are blocked in safe mode only for ordering or
                    // replacing a card; the snackbar sits 30 px from the top, lower than
                    // elsewhere, and is anchored to AccountsActivity.onLoad.
                    if ((zmu.getFieldName().equals("c_replace") || zmu.getFieldName().equals("c_order")) &&
                            ((BZApplication) context.getApplicationContext()).getCustomerProfile().isSafeMode()) {
                        Log.w("Card", "Supposed to show the safe mode Snack!");
                        String snacky = context.getResources().getString(R.string.safemode_blurp);
                        Snackbar snack = Snackbar.make(AccountsActivity.onLoad, snacky, Snackbar.LENGTH_LONG);
                        ViewGroup group = (ViewGroup) snack.getView();
                        group.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryOrange));
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snack.getView().getLayoutParams();
                        params.gravity = Gravity.TOP;
                        params.setMargins(10, 30, 10, 0);
                        snack.getView().setLayoutParams(params);
                        snack.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                        TextView textView = snack.getView().findViewById(R.id.snackbar_text);
                        Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
                        textView.setTypeface(face);
                        snack.show();
                    } else {
                        context.startActivity(intent);
                    }
                }
            };
        }

        /**
         * Failures while closing are ignored so a tap always goes on to handle the chosen entry.
         */
        void dismissPopup() {
            try {
                if (tilePopupWindow != null) {
                    tilePopupWindow.dismiss();
                    mask.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
            }
        }
    }

    // Long-press handler that starts a drag of a whole tile; the tile root passed in is the drag's
    // local state that every drag listener in this class casts back to a view.
    private class StartTileDragClick implements View.OnLongClickListener {

        View whichView;

        StartTileDragClick(View iView) {
            this.whichView = iView;
        }

        @Override
        public boolean onLongClick(View v) {
            Log.w("TILE", "RISK: " + ((BZApplication) context.getApplicationContext()).getCustomerProfile().getRisk());
            // Same access gate as the other listeners; a blocked customer gets the access snackbar
            // instead of a drag.
            if ((((BZApplication) context.getApplicationContext()).getCustomerProfile().getRisk().equals(RiskCategory.HIGH) &&
                    ((BZApplication) context.getApplicationContext()).getCustomerProfile().getKycStatus().equals("Verified")) || !((BZApplication) context.getApplicationContext()).getCustomerProfile().getRisk().equals(RiskCategory.HIGH)) {
                // create it from the object's tag
                final View.DragShadowBuilder shadowBuilder = new HalfsizeDragShadowBuilder(whichView);

                TileViewHolder holder = (TileViewHolder) whichView.getTag();
                final Intent i = new Intent();
                // Put the account id into the clip data
                i.putExtra("profileAccount", holder.getProfileAccount().getAccountid());
                // The clip data starts with an empty intent and then adds one carrying the account
                // id, so the id is in the second item.
                final ClipData data = ClipData.newIntent("", new Intent());
                data.addItem(new ClipData.Item(i));
                int vibrations = 50;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // 50 ms at amplitude 255, the strongest one-shot level, on API 26 and later.
                    vibrator.vibrate(VibrationEffect.createOneShot(vibrations, 255));
                } else {
                    vibrator.vibrate(vibrations);
                }
                // Flag 0 keeps the drag inside this app's window; the shadow builder draws the
                // tile at half size.
                whichView.startDragAndDrop(data, shadowBuilder, whichView, 0);
                Log.e("LONGCLICK", "Returning false");
            } else {
                String snacky = context.getResources().getString(R.string.accountaccess_safety);
                // This snackbar is anchored to the holder most recently bound by getView, not
                // necessarily the pressed tile.
                Snackbar snack = Snackbar.make(holder.getTileBackground(), snacky, Snackbar.LENGTH_LONG);
                ViewGroup group = (ViewGroup) snack.getView();
                group.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryOrange));
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snack.getView().getLayoutParams();
                params.gravity = Gravity.TOP;
                params.setMargins(10, 10, 10, 0);
                snack.getView().setLayoutParams(params);
                snack.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                TextView textView = snack.getView().findViewById(R.id.snackbar_text);
                Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
                textView.setTypeface(face);
                snack.show();
            }
            // Returning true consumes the long press in both branches, so no other long-click
            // handling follows.
            return true;
        }

    }
}
