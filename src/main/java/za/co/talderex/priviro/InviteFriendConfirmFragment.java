/*
 * Shows a confirmation screen for adding a friend: it takes the pending friend from a view model
 * shared with the host activity, looks that person up on a remote service and shows their photo or
 * a placeholder. onCreateView stores theme colours in static fields and inflates the layout id
 * passed in the arguments. onViewCreated works out the service URL, shows a mask, starts the
 * lookup and, when a "forWho" account is passed, builds the descriptive text and sizes the image.
 * FindFriend posts the phone number as JSON and turns HTTP or IO failures into a serialized error
 * response. onPostExecute decodes that response, saves any returned image, updates the shared
 * model and hides the mask.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;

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
import java.util.zip.GZIPInputStream;

import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.SharedFriendModel;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.friend.dto.FindFriendResponse;
import za.co.torbeto.phoenix.common.global.friend.dto.Friend;
import za.co.torbeto.phoenix.common.global.friend.dto.GenericPhoneRequest;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

/**
 * Requires its host to be an AddFriendPromptActivity, because onCreateView casts getActivity() to
 * that type.
 */
public class InviteFriendConfirmFragment extends Fragment implements FriendsActivity.ConfirmFriend {
  private final String TAG = "INVITEFRIEND_CONFIRM";
  private static final String PARAM_CONTENT_VIEW = "content_view";

  /**
   * Static, so the value is shared by every instance of this fragment; onViewCreated overwrites it
   * from the arguments on each call.
   */
  private static ProfileAccount forWho;
  /**
   * Static and first read from the model's request in onCreateView. FindFriend reads its phone
   * fields on the background thread, and onPostExecute replaces it with the server's copy on
   * success.
   */
  private static Friend friend;
  private SharedFriendModel model;

  private TileImageView entityImage, friendImage;
  private Button saveButton;
  private TextView notWithZero;
  private RelativeLayout mask;
  private AddFriendPromptActivity parentActivity;
  private SharedPreferences sharedPreferences;

  /**
   * These colours are static and filled in onCreateView by theme; toolbarImgTint is later used by
   * onPostExecute to tint the placeholder image.
   */
  private static int redColor;
  private static int toolbarImgTint;
  private static int lineColor;
  private static int spannableTextColor;
  private static int spannableTotalColor;

  /**
   * The bundle must carry a layout id under PARAM_CONTENT_VIEW and a Serializable ProfileAccount
   * under "forWho", since the lifecycle methods read both.
   */
  public static InviteFriendConfirmFragment create(Bundle arguments){
    InviteFriendConfirmFragment fragment = new InviteFriendConfirmFragment();
    fragment.setArguments(arguments);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
    Bundle args = getArguments();
    parentActivity =((AddFriendPromptActivity) getActivity());

    // Scoped to the activity, so the same SharedFriendModel instance is seen by the host. The
    // request value must already be set, because later code dereferences friend.
    model = new ViewModelProvider(parentActivity).get(SharedFriendModel.class);
    friend = model.getRequest().getValue();

    // getInt yields 0 when the key is missing, and 0 is not a layout resource that inflate can
    // use.
    int contentView = args.getInt(PARAM_CONTENT_VIEW);

    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(parentActivity);
    // Any value other than "LIGHT", including an unset preference, selects the dark palette below.
    String theme = sharedPreferences.getString("theme", "DARK");

    if(theme.equals("LIGHT")){
      lineColor = ContextCompat.getColor(getContext(), R.color.colorPrimaryOrange);
      spannableTextColor = ContextCompat.getColor(getContext(), R.color.colorPrimaryOrange);
      spannableTotalColor = ContextCompat.getColor(getContext(), R.color.colorEditTextTextLight);
      redColor = ContextCompat.getColor(getContext(), R.color.colorRed);
      toolbarImgTint = ContextCompat.getColor(getContext(), R.color.colorToolbarIconsLight);
    }else{
      lineColor = ContextCompat.getColor(getContext(), R.color.colorPrimaryOrangeSemi);
      spannableTextColor = ContextCompat.getColor(getContext(), R.color.colorPrimaryOrangeSemi);
      spannableTotalColor = ContextCompat.getColor(getContext(), R.color.colorEditTextTextDark);
      redColor = ContextCompat.getColor(getContext(), R.color.colorLightRed);
      toolbarImgTint = ContextCompat.getColor(getContext(), R.color.colorToolbarIconsDark);
    }

    // attachToRoot is false because the fragment manager attaches the returned view itself.
    return inflater.inflate(contentView, viewGroup, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);


    friendImage = (TileImageView) view.findViewById(R.id.friend_image);

    notWithZero = (TextView) view.findViewById(R.id.not_with_zero);

    // The mask and the confirm button live in the host activity's layout, not in this fragment's
    // view.
    mask = (RelativeLayout) parentActivity.findViewById(R.id.popup_mask);

    saveButton = (Button) parentActivity.findViewById(R.id.btnConfirm);

    // From API 33 the typed getSerializable overload is used; older versions use the untyped call
    // with a cast.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { forWho = getArguments().getSerializable("forWho", ProfileAccount.class);
    } else { forWho = (ProfileAccount) getArguments().getSerializable("forWho"); }

    // Substring checks run in order and the first match wins, so a URL containing both "dev02."
    // and "api." maps to the dev URL. When none match, the stored URL is used unchanged.
    String zeroUrl = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));
    if (zeroUrl.contains("dev02.")) zeroUrl = this.getResources().getString(R.string.service_phoenix_baseURL);
    else if (zeroUrl.contains("api-qa.")) zeroUrl = this.getResources().getString(R.string.service_phoenix_qaURL);
    else if (zeroUrl.contains("api.")) zeroUrl = this.getResources().getString(R.string.service_phoenix_prodURL);
    else if (zeroUrl.contains("int01.")) zeroUrl = this.getResources().getString(R.string.service_phoenix_intURL);

    // The endpoint path is appended directly to the base URL with no separator added.
    String  url = zeroUrl + this.getResources().getString(R.string.url_phoenix_friend_find);

    FindFriend findFriend = new FindFriend(parentActivity);
    // The mask stays visible until the end of onPostExecute, which hides it in every response
    // branch.
    mask.setVisibility(View.VISIBLE);
    findFriend.execute(url);

    // Without forWho the lookup still runs, but the descriptive text and image sizing are skipped.
    if (forWho != null) {
      //region info
      String str = String.format("%s %s" , friend.getNickName() , friend.getPhoneNumber());
      Log.w(this.TAG , str);

      SpannableString spannable = new SpannableString(str)  ;

      Typeface font1 = Typeface.createFromAsset(parentActivity.getAssets(), "fonts/Roboto-Bold.ttf");
      Typeface font2 = Typeface.createFromAsset(parentActivity.getAssets(), "fonts/Roboto-Regular.ttf");

      CustomTypefaceSpan fontSpanAmount = new CustomTypefaceSpan("", font1);

      CustomTypefaceSpan fontSpanCurrency = new CustomTypefaceSpan("", font2);


      // The regular font covers the whole string and the bold span then covers characters 0 to
      // nickname length, which marks out the name from the number.
      spannable.setSpan(fontSpanCurrency, 0,
              str.length(),
              0
      );
      spannable.setSpan(fontSpanAmount, 0,
              friend.getNickName().length(),
              0
      );

      // friendDetail is a static view on the host activity class, shown here and filled with the
      // styled text.
      AddFriendPromptActivity.friendDetail.setVisibility(View.VISIBLE);
      AddFriendPromptActivity.friendDetail.setText(spannable);

      AddFriendPromptActivity.friendDetail.requestLayout();
      //endregion

      //region info LinearLayouts

      LinearLayout amtDetails = view.findViewById(R.id.friend_content);

      LinearLayout lin1;

      LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
              LinearLayout.LayoutParams.WRAP_CONTENT);

      // The wrapper gets a generated id because it is created in code rather than from a layout.
      lin1 = new LinearLayout(parentActivity);
      lin1.setOrientation(LinearLayout.VERTICAL);
      lin1.setLayoutParams(llp);
      lin1.setId(View.generateViewId());
      //endregion

      //region info text


      String linkText = String.format(parentActivity.getResources().getString(R.string.friends_confirm) , friend.getNickName() , forWho.getName() , AccountType.getAccountTypeFromInt(forWho.getAccounttype()).getText().toLowerCase() , forWho.getCustomerName() , friend.getNickName().split("\\s")[0].trim());

      // linkText fills R.string.friends_confirm in order with the nickname, the account name, the
      // lower-cased account type text, the customer name and the nickname's first word, e.g. "Ann"
      // from "Ann Lee".
      TextView temp = new TextView(parentActivity);
      temp.setId(View.generateViewId());

      temp.setLayoutParams(new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT,
              LinearLayout.LayoutParams.WRAP_CONTENT));

      temp.setTextColor(spannableTextColor);

      // The single-argument setTextSize treats 14 as scaled pixels.
      temp.setTextSize(14);

      temp.setTypeface(font2);

      temp.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

      temp.setText(linkText);

      lin1.addView(temp);

      // Each run of onViewCreated appends another wrapper to the friend_content container.
      amtDetails.addView(lin1);

      //endregion
      amtDetails.postInvalidate();

      // Image sizing: the width in dp is divided by 1.5 and converted back to pixels, with height
      // at three quarters of width. For 1080 px at density 3 this gives 360 dp, then 240 dp, so a
      // width of 720 px and a height of 540 px.
      Display display = parentActivity.getWindowManager().getDefaultDisplay();
      DisplayMetrics metrics = new DisplayMetrics();
      display.getMetrics(metrics);
      float deviceDensityValue = parentActivity.getResources().getDisplayMetrics().density;
      float displayWidth = metrics.widthPixels / deviceDensityValue;
      displayWidth = displayWidth / 1.5f;
      friendImage.getLayoutParams().height = (int) (displayWidth * .75f * deviceDensityValue);
      friendImage.getLayoutParams().width = (int) (displayWidth * deviceDensityValue);

    }

  }

  /**
   * Canonical paths resolve ".." and symbolic links. Appending the separator keeps a sibling such
   * as "images2" from passing as inside "images". Any IOException counts as outside.
   */
  private static boolean isInsideFolder(File directory, File file) {
    try {
      String base = directory.getCanonicalPath() + File.separator;
      return file.getCanonicalPath().startsWith(base);
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * An inner class, so it reads the fragment's views, model and static friend directly.
   */
  private class FindFriend extends BackgroundTask {
    private GenericPhoneRequest request;
    private String dataToSubmit;
    private Context context;

    FindFriend(Context context) {
      super(context);
      this.context = context;
    }

    /**
     * param[0] must be the endpoint URL. The result is a StringBuilder holding either the server
     * body or a serialized FindFriendResponse carrying an error.
     */
    @Override
    protected Object startInBackground(Object... param) {
      request = new GenericPhoneRequest();

      // Device info and user id come from the static logged-in user on AccountsActivity, which
      // must be set before this runs.
      request.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), this.context));

      String url = param[0].toString();
      request.setPhoneCountryCode(friend.getPhoneCountryCode());
      request.setPhoneNumber(friend.getPhoneNumber());
      request.setUserId(AccountsActivity.loggedInUser.getUserID());

      StringBuilder responseString = new StringBuilder();
      ByteArrayOutputStream paramData = new ByteArrayOutputStream();

      Gson gson = GsonHelper.customGson;
      dataToSubmit = gson.toJson(request);
      System.out.println(dataToSubmit);

      try {
        // The JSON is encoded as UTF-8 bytes, and Content-Length below counts those bytes rather
        // than characters.
        if (dataToSubmit.length() > 0) paramData.write(dataToSubmit.trim().getBytes(StandardCharsets.UTF_8));

        URL requestUrl = new URL(url);
        System.out.println("Connecting to: " + param[0].toString());
        System.out.println("Submitting   : " + dataToSubmit);
        HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();

        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        connection.setRequestProperty("Accept-Encoding", "gzip,deflate");

        int postDataLength = paramData.toByteArray().length;
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Language", "en-US");
        connection.setRequestProperty("Content-Length", String.valueOf(postDataLength));
        connection.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
        // A connect or read taking longer than 15 seconds raises an IOException and ends up in the
        // IO_ERROR branch.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.connect();

        DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
        wr.write(paramData.toByteArray());
        wr.flush();

        // Get the server response
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
          Reader reader;

          // Only a "gzip" content encoding is wrapped in GZIPInputStream; any other body is read
          // as it arrives.
          if ("gzip".equals(connection.getContentEncoding())) {
            // With no charset given, InputStreamReader uses the platform default, which is UTF-8
            // on Android.
            reader = new InputStreamReader(new GZIPInputStream(connection.getInputStream()));
            System.out.println("Reading gzip data.....");
          } else {
            System.out.println("Reading not zipped data...");
            reader = new InputStreamReader(connection.getInputStream());
          }

          // The body is read one character at a time until end of stream.
          int ch;
          while ((ch = reader.read()) != -1) responseString.append((char)ch);

          reader.close();
        } else {
          // A non-200 status becomes a NETWORK_ERROR response with a message such as "[404] Not
          // Found", so onPostExecute only ever parses one shape.
          FindFriendResponse response = new FindFriendResponse();
          response.setErrorCode(ErrorCode.NETWORK_ERROR);
          response.setErrorCodeMessage(String.format("[%s] %s", connection.getResponseCode(), connection.getResponseMessage()));
          responseString.append(gson.toJson(response));
        }

        connection.disconnect();
      } catch (IOException e) {
        // On an IO failure the message is prefixed with the fixed number 259 and the exception's
        // localized text.
        FindFriendResponse response = new FindFriendResponse();
        response.setErrorCode(ErrorCode.IO_ERROR);
        response.setErrorCodeMessage(String.format("[%s] %s", 259, e.getLocalizedMessage()));
        responseString.append(gson.toJson(response));

        e.printStackTrace();
      }

      return responseString;
    }

    @Override
    protected void onPostExecute(Object returnedData) {
      Log.e("Friend", returnedData.toString());
      Gson gson = GsonHelper.customGson;
      FindFriendResponse response;

      SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);

      // Error codes are compared with enum ordinals below, so the numeric codes in the JSON must
      // follow ErrorCode's declaration order.
      response = gson.fromJson(returnedData.toString(), FindFriendResponse.class);

      // The silhouette is the placeholder shown when there is no photo, and it is tinted with the
      // theme colour chosen in onCreateView.
      Bitmap bitmapResized = BitmapFactory.decodeStream(parentActivity.getResources().openRawResource(R.raw.ic_person_silhouette_white));
      BitmapDrawable bitmapDrawable = new BitmapDrawable(parentActivity.getResources(), bitmapResized);


      //use DrawableCompat.setTint to set a tint.
      DrawableCompat.wrap(bitmapDrawable);


      DrawableCompat.setTint(bitmapDrawable, toolbarImgTint);

      // Success needs both the SUCCESS code and a non-null friend; anything else goes to the
      // invalid-number check or the error dialog.
      if (response.getErrorCode() == ErrorCode.SUCCESS.ordinal() && response.getFriend() != null) {
        byte [] imageBytes = response.getFriend().getImage().getImageBytes();
        String imageId = response.getFriend().getImage().getImageId();


        //region write bytes to file
        if (imageBytes.length > 0 && !imageId.isEmpty()) {
          // The image is saved only when the byte array is non-empty and the id is non-empty;
          // getDir creates the private folder when it is missing.
          File directory = context.getDir(context.getResources().getString(R.string.image_folder), Context.MODE_PRIVATE);

          if (!directory.exists()) directory.mkdirs();

          // imageId comes from the server, so the path is checked by isInsideFolder before
          // writing; an id such as "../x" resolves outside and nothing is written.
          File mypath = new File(directory + File.separator + imageId + ".jpg");

          OutputStream fos = null;
          try {
            if (isInsideFolder(directory, mypath)) {
              fos = new BufferedOutputStream(new FileOutputStream(mypath));
              fos.write(imageBytes);
            }
          } catch (IOException e) {
            e.printStackTrace();
          } finally {
            // The stream is closed in finally so the file handle is released even when the write
            // fails.
            if (fos != null) {
              try {
                fos.close();
              } catch (IOException e) {
                e.printStackTrace();
              }
            }
          }
        }
        //endregion

        friendImage.setImageURL(
                parentActivity,
                response.getFriend().getImage().getImageId() ,
                response.getFriend().getImage().isFace(),
                true,
                bitmapDrawable
        );

        // The server's friend replaces the local one and is published to the model, so the host
        // confirms the looked-up record.
        friend = response.getFriend();
        model.select(friend);

        friendImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        friendImage.postInvalidate();
        
        notWithZero.setVisibility(View.GONE);
        saveButton.setText("Confirm");
      } else if (response.getErrorCode() == ErrorCode.INVALID_PHONENUMBER.ordinal()) {
        // An invalid number still allows confirming: the warning is shown with the placeholder,
        // and the friend is marked "Invited" and published.
        notWithZero.setVisibility(View.VISIBLE);
        friendImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        friendImage.setImageDrawable(bitmapDrawable);

        friend.setStatus("Invited");
        
        model.select(friend);

        saveButton.setText("Confirm");
      } else {
        AlertDialog.Builder confirmBuilder;

        // The dialog style follows the same theme preference as the colours in onCreateView.
        if (defaultSharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
          confirmBuilder = new AlertDialog.Builder(this.context,R.style.AlertDialogStyle_Light);
        } else {
          confirmBuilder = new AlertDialog.Builder(this.context,R.style.AlertDialogStyle_Dark);
        }

        confirmBuilder
                .setCancelable(true)
                .setMessage(String.format("[%s] %s", response.getErrorCode(), response.getErrorCodeMessage()))
                .setTitle("Invite Error!")
                .setIcon(R.drawable.ic_question_amber)
                .setNeutralButton("OK", (dialog, which) -> dialog.dismiss());
        confirmBuilder.create().show();
      }

      // Runs after every branch, so the mask shown in onViewCreated is removed whatever the
      // response was.
      mask.setVisibility(View.GONE);
    }
  }

}
