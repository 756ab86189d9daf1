package za.co.talderex.priviro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import za.co.talderex.priviro.types.SharedUpdateAccountSettingsViewModel;
import za.co.talderex.priviro.types.ZAccountSettingsUpdateSettingsRequest;
import za.co.torbeto.phoenix.common.global.business.dto.AccountStaffAndStatus;
import za.co.torbeto.phoenix.common.global.friend.dto.FindFriendResponse;
import za.co.torbeto.phoenix.common.global.friend.dto.GenericPhoneRequest;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

/**
 * Settings page of a business cheque account. The activity fills and reads its views; support
 * staff chosen in the add/edit staff dialog arrive through addButtonClicked, are looked up by
 * phone number (for their picture) and then written into the shared settings request.
 */
public class CheckAccountSettingsFragment1 extends Fragment {
    private static final String PARAM_CONTENT_VIEW = "content_view";

    public static CheckAccountSettingsFragment1 create(Bundle args) {
        CheckAccountSettingsFragment1 fragment = new CheckAccountSettingsFragment1();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getArguments().getInt(PARAM_CONTENT_VIEW), container, false);
    }

    /**
     * "editcheck_add_staff" adds a person, "editcheck_edit_staff" replaces the person in slot
     * "position" (1 or 2); either way only after FindImageId answers.
     */
    public void addButtonClicked(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        String bizoneURL = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));
        if (bizoneURL.contains("dev02.")) {
            bizoneURL = getResources().getString(R.string.service_phoenix_baseURL);
        } else if (bizoneURL.contains("api-qa.")) {
            bizoneURL = getResources().getString(R.string.service_phoenix_qaURL);
        } else if (bizoneURL.contains("api.")) {
            bizoneURL = getResources().getString(R.string.service_phoenix_prodURL);
        } else if (bizoneURL.contains("int01.")) {
            bizoneURL = getResources().getString(R.string.service_phoenix_intURL);
        }
        String url = bizoneURL + getResources().getString(R.string.url_phoenix_friend_find);
        int position = intent.getIntExtra("position", -1);

        AccountStaffAndStatus staff = new AccountStaffAndStatus();
        staff.setName(intent.getStringExtra("staff_name"));
        staff.setPhoneNumber(intent.getStringExtra("staff_phone"));
        staff.setPhoneCountryCode(intent.getStringExtra("staff_idd"));
        staff.setStaffType(intent.getStringExtra("staff_role"));
        if ("editcheck_add_staff".equals(intent.getAction())) {
            staff.setStatus("Invited");
            new FindImageId(requireActivity()).execute(url, staff, -1);
        } else if ("editcheck_edit_staff".equals(intent.getAction())) {
            staff.setStatus(intent.getStringExtra("status"));
            new FindImageId(requireActivity()).execute(url, staff, position);
        }
    }

    /**
     * Posts a phone lookup; args are [0] the URL, [1] the AccountStaffAndStatus, [2] the slot
     * (1 or 2) to replace, or -1 to add. The result is always JSON of a FindFriendResponse.
     */
    class FindImageId extends BackgroundTask {
        private final Context context;
        private AccountStaffAndStatus staff;
        private int memberId;

        FindImageId(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected Object startInBackground(Object... args) {
            staff = (AccountStaffAndStatus) args[1];
            memberId = (int) args[2];
            GenericPhoneRequest mRequest = new GenericPhoneRequest();
            mRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(),
                    String.valueOf(AccountsActivity.loggedInUser.getIdd()), context));
            mRequest.setUserId(AccountsActivity.loggedInUser.getUserID());
            mRequest.setPhoneNumber(staff.getPhoneNumber());
            mRequest.setPhoneCountryCode(staff.getPhoneCountryCode());
            byte[] content = GsonHelper.customGson.toJson(mRequest).getBytes(StandardCharsets.UTF_8);
            StringBuilder lines = new StringBuilder();
            try {
                HttpsURLConnection conn = (HttpsURLConnection) new URL(args[0].toString()).openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
                conn.setRequestProperty("Content-Length", String.valueOf(content.length));
                conn.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.write(content);
                wr.flush();
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    Reader in = "gzip".equals(conn.getContentEncoding())
                            ? new InputStreamReader(new GZIPInputStream(conn.getInputStream()), StandardCharsets.UTF_8)
                            : new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8);
                    int c;
                    while ((c = in.read()) >= 0) {
                        lines.append((char) c);
                    }
                    in.close();
                } else {
                    FindFriendResponse bzError = new FindFriendResponse();
                    bzError.setErrorCode(ErrorCode.NETWORK_ERROR);
                    bzError.setErrorCodeMessage(String.format("[%s] %s", responseCode, conn.getResponseMessage()));
                    lines.append(GsonHelper.customGson.toJson(bzError));
                }
                conn.disconnect();
            } catch (IOException e) {
                FindFriendResponse bzError = new FindFriendResponse();
                bzError.setErrorCode(ErrorCode.IO_ERROR);
                bzError.setErrorCodeMessage(e.getMessage());
                lines.append(GsonHelper.customGson.toJson(bzError));
            }
            return lines;
        }

        /**
         * A found friend brings their picture; an unknown number gets the silhouette. Any other
         * error leaves the settings untouched.
         */
        @Override
        protected void onPostExecute(Object result) {
            FindFriendResponse response = GsonHelper.customGson.fromJson(result.toString(), FindFriendResponse.class);
            Image image = new Image();
            image.setFace(false);
            Bitmap bitmap;
            if (response.getErrorCode() == ErrorCode.SUCCESS.getCode() && response.getFriend() != null
                    && response.getFriend().getImage() != null && response.getFriend().getImage().getImageBytes() != null
                    && response.getFriend().getImage().getImageBytes().length > 0) {
                byte[] bytes = response.getFriend().getImage().getImageBytes();
                image.setImageId(response.getFriend().getImage().getImageId());
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } else if (response.getErrorCode() == ErrorCode.SUCCESS.getCode()
                    || response.getErrorCode() == ErrorCode.INVALID_PHONENUMBER.getCode()) {
                image.setImageId("defaultPerson");
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_person_silhouette);
            } else {
                return;
            }
            image.setImageBytes(new byte[0]);
            staff.setImage(image);

            SharedUpdateAccountSettingsViewModel model = new ViewModelProvider(requireActivity()).get(SharedUpdateAccountSettingsViewModel.class);
            ZAccountSettingsUpdateSettingsRequest request = model.getRequest().getValue();
            if (request != null) {
                List<AccountStaffAndStatus> staffs = request.getNewSettings().getAccountStaffAndStatusList();
                if (staffs == null) {
                    staffs = new ArrayList<>();
                    request.getNewSettings().setAccountStaffAndStatusList(staffs);
                }
                if (memberId >= 1 && memberId <= staffs.size()) {
                    staffs.set(memberId - 1, staff);
                } else {
                    staffs.add(staff);
                }
                model.select(request);
            }
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            View view = getView();
            Runnable apply = new CheckAccountSettingsFragment1FindImageIdRunnable(this, bitmap, new ByteArrayOutputStream(), image, drawable);
            if (view != null) {
                view.post(apply);
            } else {
                apply.run();
            }
        }

        /**
         * Encodes the picture as JPEG into the staff's image and keeps it in the image folder
         * under its id.
         */
        void applyImage(Bitmap bitmap, ByteArrayOutputStream fileBytes, Image image, BitmapDrawable drawable) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileBytes);
            image.setImageBytes(fileBytes.toByteArray());
            File dir = context.getDir(context.getResources().getString(R.string.image_folder), Context.MODE_PRIVATE);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File localfile = new File(dir + File.separator + image.getImageId() + ".jpg");
            try (OutputStream f = new BufferedOutputStream(new FileOutputStream(localfile))) {
                f.write(image.getImageBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
