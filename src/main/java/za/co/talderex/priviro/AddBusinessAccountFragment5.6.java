package za.co.talderex.priviro;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import za.co.talderex.priviro.types.TypeOfAccountStaffAndStatus;
import za.co.talderex.priviro.types.TypeOfAuthoriser;
import za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;
import za.co.torbeto.phoenix.common.global.friend.dto.FindFriendResponse;
import za.co.torbeto.phoenix.common.global.friend.dto.GenericPhoneRequest;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

/**
 * Step of the business-account flow holding the owners list and a 3x3 authoriser grid with slots
 * a1 to c3. Results from TaskRunner arrive in onComplete, which ignores them.
 */
public class AddBusinessAccountFragment5 extends Fragment implements
        AddOwnerInterface, TaskRunner.Callback<Object> {

    private RecyclerView ownersView;
    private LinearLayout auth_a1, auth_a2, auth_a3, auth_b1, auth_b2, auth_b3, auth_c1, auth_c2, auth_c3;
    private TileImageView auth_img_a1, auth_img_a2, auth_img_a3, auth_img_b1, auth_img_b2, auth_img_b3, auth_img_c1, auth_img_c2, auth_img_c3;
    private TextView a1_authoriser_name, a2_authoriser_name, a3_authoriser_name, b1_authoriser_name, b2_authoriser_name, b3_authoriser_name,
            c1_authoriser_name, c2_authoriser_name, c3_authoriser_name;
    private Context context;
    private SharedPreferences sharedPreferences;
    private static OwnersMandatesAdapter ownerAdapter;

    private static String accessToken;
    private View.OnLongClickListener authoriserLongClick;
    private RefreshTokenBroadcast tokenRefresher;

    private static AppCompatActivity parentActivity;

    /**
     * Static, so the mode outlives this fragment instance and is shared by every instance. Any
     * value other than "EditBusiness" counts as add mode in onResume.
     */
    private static String mode = "AddBusiness";

    private class RefreshTokenBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action updates the token. It writes the static field, so every instance of
            // this fragment sees the new value.
            if (intent.getAction().equalsIgnoreCase("za.co.talderex.refreshtoken")) {
                accessToken = intent.getStringExtra("accessToken");
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is static and outlives this view. Detaching it here stops the adapter
        // keeping a reference to the destroyed RecyclerView.
        ownersView.setAdapter(null);
    }

    /**
     * Slides the FAB 500px to the right, or back to its original position when reset is set.
     *
     * @param view - FAB view
     */
    private void animateFab(View view, boolean reset) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int metric = metrics.densityDpi;
        int metricWidth = metrics.widthPixels;
        int metricHeight = metrics.heightPixels;


        Log.e("ADAPTER", "Screen width: " + metricWidth);

        // Rotation is cleared first so the FAB slides upright whatever state an earlier animation
        // left it in.
        view.setRotation(0.0f);
        ObjectAnimator mo;
        if (reset == false) {
            // translationX is an offset from the layout position. 500 is therefore a fixed target,
            // and repeated calls do not add up.
            mo = ObjectAnimator.ofFloat(view, "translationX", 500);
            mo.setDuration(500);

            mo.start();
        } else {
            mo = ObjectAnimator.ofFloat(view, "translationX", 0);
            // The return slide takes 1000 ms, twice as long as the 500 ms slide out.
            mo.setDuration(1000);

            mo.start();
        }
    }

    /**
     * Starts either the enlarged or the normal-size animation on the view. Both are loaded on
     * every call.
     */
    private void animateFabSize(View view, boolean big) {
        Animation smallAnim = AnimationUtils.loadAnimation(context, R.anim.owner_delete_fab_normal);
        Animation bigAnim = AnimationUtils.loadAnimation(context, R.anim.owner_delete_fab_big);
        if (big) {
            view.startAnimation(bigAnim);
        } else {
            view.startAnimation(smallAnim);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.w("ADDBUSINESS_FRAGMENT5", "Inside onActivityResult of Fragment need to edit staff");
        // A cancelled activity returns no data
        if (data == null) {
            return;
        }
        TypeOfAccountStaffAndStatus staffItem = new TypeOfAccountStaffAndStatus();
        staffItem.setName(data.getStringExtra("staff_name"));
        // String.valueOf turns a missing extra into the text "null" rather than a null reference.
        staffItem.setPhoneCountryCode(String.valueOf(data.getStringExtra("staff_idd")));
        staffItem.setPhoneNumber(data.getStringExtra("staff_phone"));
        // API 33 added the typed getSerializableExtra. Older releases need the untyped call and a
        // cast.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            staffItem.setBusinessType(data.getSerializableExtra("businessType", BusinessType.class));
        } else {
            staffItem.setBusinessType((BusinessType) data.getSerializableExtra("businessType"));
        }
        staffItem.setStaffType(data.getStringExtra("staff_role"));


        // The first host fragment that matches picks the service base URL. A URL matching none of
        // them is used unchanged before the path is appended.
        String main_url = sharedPreferences.getString("MAIN_URL", this.getResources().getString(R.string.service_baseURL));

        if (main_url.contains("dev02.")) {
            main_url = this.getResources().getString(R.string.service_phoenix_baseURL);
        } else if (main_url.contains("api-qa.")) {
            main_url = this.getResources().getString(R.string.service_phoenix_qaURL);
        } else if (main_url.contains("api.")) {
            main_url = this.getResources().getString(R.string.service_phoenix_prodURL);
        } else if (main_url.contains("int01.")) {
            main_url = this.getResources().getString(R.string.service_phoenix_intURL);
        }

        main_url = main_url + this.getResources().getString(R.string.url_phoenix_friend_find);

        FindImageId findImageId = new FindImageId(parentActivity);
        // The position defaults to -1 when the extra is absent. FindImageId stores it as memberId.
        findImageId.execute(main_url, staffItem, data.getIntExtra("position", -1));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only in add mode, the loading mask stays up for 1000 ms before it is hidden and the
        // owners list is redrawn.
        if(!mode.equals("EditBusiness")) {
            AddBusinessAccountActivity.loading_Mask.postDelayed(() -> {
                AddBusinessAccountActivity.loading_Mask.setVisibility(View.GONE);
                this.ownerAdapter.notifyDataSetChanged();
            }, 1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Token broadcasts stop arriving while the fragment is paused.
        LocalBroadcastManager.getInstance(parentActivity).unregisterReceiver(tokenRefresher);
    }

    /**
     * Posts a phone-number lookup. args[0] is the service URL, args[1] is a staff or owner item,
     * and args[2] is the list position. The result is a StringBuilder holding either the response
     * body or a serialised FindFriendResponse error, so callers always get JSON back rather than
     * an IOException.
     */
    private class FindImageId extends BackgroundTask {
        private Context context;
        private int memberId;
        private FindImageId thisClass;
        private GenericPhoneRequest mRequest;
        private String dataToSubmit;
        private TypeOfAccountStaffAndStatus staff;
        private TypeOfOwnerRoleAndStatus owner;
        private String canonClassName;

        FindImageId(Context context) {
            super(context);
            this.context = context;
            thisClass = this;
        }

        @Override
        protected Object startInBackground(final Object... args) {

            mRequest = new GenericPhoneRequest();
            mRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(),
                    String.valueOf(AccountsActivity.loggedInUser.getIdd()), context));

            String serviceURL = args[0].toString();

            mRequest.setUserId(AccountsActivity.loggedInUser.getUserID());
            // Dispatch uses the exact canonical class name, so subclasses or other types match
            // neither branch. In that case no phone is set and memberId keeps its default of 0.
            canonClassName = args[1].getClass().getCanonicalName();
            if (canonClassName.equals("za.co.talderex.priviro.types.TypeOfAccountStaffAndStatus")) {
                staff = (TypeOfAccountStaffAndStatus) args[1];
                mRequest.setPhoneNumber(staff.getPhoneNumber());
                mRequest.setPhoneCountryCode(String.valueOf(staff.getPhoneCountryCode()));
                // A staff item must come with a position, because args[2] is read without a length
                // check.
                memberId = (int) args[2];
            } else if (canonClassName.equals("za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus")) {
                Log.e("ADDBUSINESS_FRAGMENT5","Inside FindImage for owner");
                owner = (TypeOfOwnerRoleAndStatus) args[1];
                mRequest.setPhoneCountryCode(owner.getPhoneCountryCode());
                mRequest.setPhoneNumber(owner.getPhoneNumber());
                // For an owner the position is optional, and -1 means none was given.
                if (args.length > 2) {
                    memberId = (int) args[2];
                } else {
                    memberId = -1;
                }
            }
            Log.e("ADDBUSINESS_FRAGMENT5", "TypeOfClass " + canonClassName);


            StringBuilder sb = new StringBuilder();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            dataToSubmit = GsonHelper.customGson.toJson(mRequest);
            System.out.println(dataToSubmit);
            DataOutputStream printout = null;
            InputStreamReader input = null;

            try {
                // An empty JSON string leaves the body buffer empty.
                if (dataToSubmit.length() > 0) {
                    baos.write(dataToSubmit.trim().getBytes(StandardCharsets.UTF_8));
                }

                new URL(serviceURL);
                System.out.println("Connecting to: " + args[0].toString());
                System.out.println("Submitting   : " + dataToSubmit);
                HttpsURLConnection connection = (HttpsURLConnection) new URL(serviceURL).openConnection();
                connection.setInstanceFollowRedirects(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                connection.setRequestProperty("accept-encoding", "gzip,deflate");
                connection.setRequestProperty("X-Environment", "android");

                connection.setRequestProperty("Content-Encoding", "gzip");
                int postDataLength = dataToSubmit.trim().getBytes().length;
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Length", String.valueOf(postDataLength));
                connection.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                // Each limit is 15 s. A timeout is an IOException and ends up as IO_ERROR below.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);

                connection.connect();

                printout = new DataOutputStream(connection.getOutputStream());
                printout.write(baos.toByteArray());
                printout.flush();

                // Only 200 counts as success. Any other status becomes BAD_GATEWAY with the text
                // "[code] message", e.g. "[404] Not Found".
                if (connection.getResponseCode() == 200) {
                    // Decompression follows the response's own Content-Encoding, not the request
                    // header. The body is read one char at a time in the default charset.
                    if ("gzip".equals(connection.getContentEncoding())) {
                        input = new InputStreamReader(new GZIPInputStream(connection.getInputStream()));
                        System.out.println("Reading gzip data.....");
                    } else {
                        System.out.println("Reading not zipped data...");
                        input = new InputStreamReader(connection.getInputStream());
                    }
                    while (true) {
                        int xc = input.read();
                        if (xc == -1) {
                            break;
                        }
                        sb.append((char) xc);
                    }
                    input.close();
                } else {
                    FindFriendResponse errResponse = new FindFriendResponse();
                    errResponse.setErrorCode(ErrorCode.BAD_GATEWAY);
                    errResponse.setErrorCodeMessage(String.format("[%s] %s", connection.getResponseCode(), connection.getResponseMessage()));
                    sb.append(GsonHelper.customGson.toJson(errResponse));
                }
                connection.disconnect();
            } catch (IOException e) {
                // Connection and stream failures are folded into an IO_ERROR response, e.g.
                // "[3274] timeout".
                FindFriendResponse errResponse = new FindFriendResponse();
                errResponse.setErrorCode(ErrorCode.IO_ERROR);
                errResponse.setErrorCodeMessage(String.format("[%s] %s", "3274", e.getLocalizedMessage()));
                sb.append(GsonHelper.customGson.toJson(errResponse));
                e.printStackTrace();
            }
            return sb;
        }
    }

    @Override
    public void onComplete(Object result) {
    }

    /**
     * Shows an authoriser in the grid cell named by its position, a1 to c3, matched
     * case-insensitively. It sets the name, hides the drop note and enables long-click. A null
     * authoriser or null position changes nothing.
     */
    private void addAuthoriser(TypeOfAuthoriser newAuthoriser) {
        InputStream ins = getResources().openRawResource(za.co.talderex.priviro.R.raw.ic_person_silhouette_white);
        Bitmap defaultTile_bus = ((BitmapDrawable) ContextCompat.getDrawable(parentActivity,
                za.co.talderex.priviro.R.drawable.ic_whoisthis_1)).getBitmap();
        Bitmap defaultTile = BitmapFactory.decodeStream(ins);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), defaultTile);
        BitmapDrawable drawable_bus = new BitmapDrawable(getResources(), defaultTile_bus);
        DrawableCompat.wrap(drawable);
        DrawableCompat.wrap(drawable_bus);
        // Both placeholder bitmaps are tinted the same dark text colour.
        int dark_purple = ContextCompat.getColor(parentActivity, R.color.colorPrimaryDarkText);
        DrawableCompat.setTint(drawable, dark_purple);
        DrawableCompat.setTint(drawable_bus, dark_purple);

        TileImageView img;
        if (null != newAuthoriser) {
            if (null != newAuthoriser.getPosition()) {
                if ((newAuthoriser.getPosition().equalsIgnoreCase("a1")) == true) {
                    img = auth_img_a1;
                    a1_authoriser_name.setText(newAuthoriser.getPreferredName());
                    ((View) auth_a1.findViewById(R.id.drop_note)).setVisibility(View.GONE);
                    auth_a1.setOnLongClickListener(authoriserLongClick);

                } else if ((newAuthoriser.getPosition().equalsIgnoreCase("a2")) == true) {
                    img = auth_img_a2;
                    a2_authoriser_name.setText(newAuthoriser.getPreferredName());
                    ((View) auth_a2.findViewById(R.id.drop_note)).setVisibility(View.GONE);
                    auth_a2.setOnLongClickListener(authoriserLongClick);

                } else if ((newAuthoriser.getPosition().equalsIgnoreCase("a3")) == true) {
                    img = auth_img_a3;
                    a3_authoriser_name.setText(newAuthoriser.getPreferredName());
                    ((View) auth_a3.findViewById(R.id.drop_note)).setVisibility(View.GONE);
                    auth_a3.setOnLongClickListener(authoriserLongClick);


                } else if ((newAuthoriser.getPosition().equalsIgnoreCase("b1")) == true) {
                    img = auth_img_b1;
                    b1_authoriser_name.setText(newAuthoriser.getPreferredName());
                    ((View) auth_b1.findViewById(R.id.drop_note)).setVisibility(View.GONE);
                    auth_b1.setOnLongClickListener(authoriserLongClick);

                } else if ((newAuthoriser.getPosition().equalsIgnoreCase("b2")) == true) {
                    img = auth_img_b2;
                    b2_authoriser_name.setText(newAuthoriser.getPreferredName());
                    ((View) auth_b2.findViewById(R.id.drop_note)).setVisibility(View.GONE);
                    auth_b2.setOnLongClickListener(authoriserLongClick);

                } else if ((newAuthoriser.getPosition().equalsIgnoreCase("b3")) == true) {
                    img = auth_img_b3;
                    b3_authoriser_name.setText(newAuthoriser.getPreferredName());
                    ((View) auth_b3.findViewById(R.id.drop_note)).setVisibility(View.GONE);
                    auth_b3.setOnLongClickListener(authoriserLongClick);

                } else if ((newAuthoriser.getPosition().equalsIgnoreCase("c1")) == true) {
                    img = auth_img_c1;
                    c1_authoriser_name.setText(newAuthoriser.getPreferredName());
                    ((View) auth_c1.findViewById(R.id.drop_note)).setVisibility(View.GONE);
                    auth_c1.setOnLongClickListener(authoriserLongClick);

                } else if ((newAuthoriser.getPosition().equalsIgnoreCase("c2")) == true) {
                    img = auth_img_c2;
                    c2_authoriser_name.setText(newAuthoriser.getPreferredName());
                    ((View) auth_c2.findViewById(R.id.drop_note)).setVisibility(View.GONE);
                    auth_c2.setOnLongClickListener(authoriserLongClick);


                } else if ((newAuthoriser.getPosition().equalsIgnoreCase("c3")) == true) {
                    img = auth_img_c3;
                    c3_authoriser_name.setText(newAuthoriser.getPreferredName());
                    ((View) auth_c3.findViewById(R.id.drop_note)).setVisibility(View.GONE);
                    auth_c3.setOnLongClickListener(authoriserLongClick);

                } else {
                    img = null;
                }

                // The old image is cleared first so a previous authoriser's picture cannot linger
                // while the new one loads.
                img.clearImage();

                // "defaultPerson" is matched ignoring case, while "defaultBusiness" below must
                // match exactly. Placeholders are fitted whole at 60% alpha.
                if (newAuthoriser.getImage().getImageId().equalsIgnoreCase("defaultPerson")) {
                    img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    img.setScaleX(1.0f);
                    img.setScaleY(1.0f);
                    img.setAlpha(0.6f);
                    img.setImageDrawable(drawable);
                } else if (newAuthoriser.getImage().getImageId().equals("defaultBusiness")) {
                    img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    img.setScaleX(1.0f);
                    img.setScaleY(1.0f);
                    img.setAlpha(0.6f);
                    img.setImageDrawable(drawable_bus);
                } else {
                    // Real pictures fill the tile at full opacity and are fetched by image id.
                    img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    img.setScaleX(1.0f);
                    img.setScaleY(1.0f);
                    img.setAlpha(1.0f);

                    img.setImageURL(parentActivity, newAuthoriser.getImage().getImageId(), newAuthoriser.getImage().isFace(), true, null);
                }

                // postInvalidate schedules the redraw and also works off the UI thread.
                img.postInvalidate();
            }
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
