/*
 * Sends a link or delink request for one profile account to a remote bank-feed service and shows
 * the outcome in an embedded WebView. onCreate applies the theme, takes credentials from the
 * launching intent or from AccountsActivity, finds the account named by the intent, picks a base
 * URL from the URL_NAME preference and starts XeroLinkAsync against the activate or deactivate
 * endpoint. That task posts a JSON XeroBankFeedRequest and then does one of three things: it loads
 * a returned sign-in URL under CustomWebViewClient, it chains XeroOrganisationAsync to fetch and
 * render an organisation summary, or it shows an error page. The nested classes share state only
 * through static fields (token, userId, phoneNo, idd, container, loadingMask, profileAccount,
 * thisIntent, sharedPreferences). onCreate must fill these before it starts the first task.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.zip.GZIPInputStream;

import za.co.talderex.priviro.types.ProfileAccount;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.xerobankfeed.dto.XeroBankFeedActivateResponse;
import za.co.torbeto.phoenix.common.global.xerobankfeed.dto.XeroBankFeedRequest;
import za.co.torbeto.phoenix.common.global.xerobankfeed.dto.XeroOrganizationResponse;

public class XeroLinkActivity extends AppCompatActivity {
  /**
   * Static self-reference that lets the static nested tasks find views such as the instruction
   * text after a request completes.
   */
  public static XeroLinkActivity thisActivity;
  /**
   * Set true in onCreate and false in onStop; nothing in this class reads it.
   */
  public static boolean loaded;

  /**
   * WebView in which every result is rendered: the remote sign-in page, the summary page or an
   * error page. It is static so the nested tasks' onPostExecute can reach it.
   */
  private static WebView container;
  /**
   * Together with token, phoneNo and idd, this is read by both tasks: userId goes into the request
   * body, token into the Bearer header, and phoneNo and idd into the device info.
   */
  public static long userId;
  public static String token;
  public static String phoneNo;
  public static String idd;

  /**
   * Popup mask, hidden at start and hidden again by XeroOrganisationAsync; this is a different
   * object from CustomWebViewClient's own loadingMask field, which holds the loadingdocs spinner
   * image.
   */
  private static RelativeLayout loadingMask;

  private Button submitButton;
  /**
   * Kept so XeroOrganisationAsync can read the "linkdelink" extra when it words the result.
   */
  private static Intent thisIntent;

  private static SharedPreferences sharedPreferences;
  /**
   * Assigned only when an account id matches the intent's "profileAccount" extra; onCreate uses it
   * straight after the search, so the extra must name an account in the customer profile.
   */
  private static ProfileAccount profileAccount;
  /**
   * Toolbar icon and text colours, chosen to match the theme picked in onCreate.
   */
  private static int colorTextTint, colorImgTint;
  private TextView entityName, accountName, accountBalance, toolbarTitle, loadingMessage;
  private TileImageView accountImage;
  private Toolbar toolbar;
  private ImageView toolbarLogo;
  private Context context;

  /**
   * Used by onCreate and CustomWebViewClient; each task class declares its own TAG field that
   * hides this one.
   */
  private static String TAG="XEROLINK";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

    // Captured first because the background tasks started below read these statics.
    thisActivity=this;
    thisIntent=getIntent();
    context=this;
      loaded=true;

    // Dumps every stored preference key with the class name of its value, for diagnostics only.
    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(thisActivity.getApplicationContext());
    Map<String, ?> allEntries = sharedPreferences.getAll();
    Log.w("SHAREDPREF", "Listing values:::");
    for (String key : allEntries.keySet()) {
      Log.i("PREFS", key + "<" + allEntries.get(key).getClass().getSimpleName() + ">");
    }

    // The theme must be set before setContentView inflates the layout; any stored value other than
    // exactly "LIGHT", including a missing one, gives the dark theme.
    if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
      setTheme(R.style.AppTheme_Light);
      colorImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
      colorTextTint = ContextCompat.getColor(this, R.color.colorToolbarTextLight);
    } else {
      setTheme(R.style.AppTheme_Dark);
      colorImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsDark);
      colorTextTint = ContextCompat.getColor(this, R.color.colorToolbarTextDark);
    }

    Log.w(TAG,"Accounts loaded: "+AccountsActivity.loaded);
    // Credentials come from the intent extras only when AccountsActivity has not loaded and the
    // application holds no customer profile; a missing userId extra becomes 0.
    if (!AccountsActivity.loaded&&((BZApplication) getApplicationContext()).getCustomerProfile()==null) {
      token = getIntent().getStringExtra("token");
      userId = getIntent().getLongExtra("userId", 0);
      phoneNo = getIntent().getStringExtra("phone");
      idd = getIntent().getStringExtra("idd");
    } else{
      token =AccountsActivity.accessToken;
      userId =AccountsActivity.loggedInUser.getUserID();
      phoneNo=AccountsActivity.loggedInUser.getTelNumber();
      idd=String.valueOf(AccountsActivity.loggedInUser.getIdd());
    }

      setContentView(R.layout.layout_xerolink_activity);

      toolbar=findViewById(R.id.xerolink_toolbar);

      loadingMask=findViewById(R.id.popup_mask);
      // The mask starts hidden; only the loadingdocs spinner started further down shows progress
      // while the first request runs.
      loadingMask.setVisibility(View.GONE);
      loadingMessage=findViewById(R.id.progress_message);
      loadingMessage.setText("Loading...");


      toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
      toolbarLogo = toolbar.findViewById(R.id.toolbar_logo);
      toolbarLogo.setVisibility(View.GONE);

      setSupportActionBar(toolbar);

      toolbarTitle.setText(getResources().getString(R.string.xerointegration_screen_title));

      // Linear search of the customer profile's accounts for the id in the "profileAccount" extra
      // (default 0); the first match is wrapped in the local ProfileAccount type with empty image
      // bytes, and later duplicates are ignored.
      for (za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount acc: ((BZApplication) getApplicationContext()).getCustomerProfile().getProfileAccounts()){
          long paid=thisIntent.getLongExtra("profileAccount",0L);
          if (acc.getAccountid().equals(paid)) {
            profileAccount = new ProfileAccount(acc, new byte[0], AccountsActivity.loggedInUser.getUserID());
            break;
          }
      }

    submitButton=(Button)findViewById(R.id.submit_btn);

      accountImage=findViewById(R.id.entity_logo);
      entityName=findViewById(R.id.entity_name);
      accountName=findViewById(R.id.account_name);
      accountBalance=findViewById(R.id.account_balance);
      TextView linkDelink = findViewById(R.id.instruction);
      container = findViewById(R.id.container);

      accountImage.setImageURL(thisActivity, profileAccount.getImage().getImageId(), profileAccount.getImage().isFace(), true,  null);
      accountName.setText(profileAccount.getName());
      entityName.setText(profileAccount.getCustomerName());

      Locale locale=Locale.getDefault();

      // Balance format: the en-ZA locale when the user's idd is 27, otherwise the device locale,
      // always with whole units only.
      NumberFormat formatter = NumberFormat.getCurrencyInstance((AccountsActivity.loggedInUser.getIdd()==27?new Locale("en", "ZA"):locale));
      formatter.setMinimumIntegerDigits(1);
      formatter.setMinimumFractionDigits(0);
      formatter.setMaximumFractionDigits(0);
      // FLOOR rounding with no fraction digits means, for example, a balance of 1234.99 is shown
      // as 1234 units, never rounded up to 1235.
      formatter.setRoundingMode(RoundingMode.FLOOR);

      // Any comma in the formatted text becomes a dot, so a grouping comma as in "1,234" is shown
      // as "1.234".
      accountBalance.setText(formatter.format(profileAccount.getAvailablebalance()).replaceAll(",", "."));

      Log.w(TAG,sharedPreferences.getString("URL_NAME", "Prod Selby Env"));
      String url;
      // Picks the service base URL from the URL_NAME preference; an unknown or missing name falls
      // to the production resource. The same switch is repeated in XeroLinkAsync.onPostExecute,
      // and the two must stay in step or the organisation call would go to a different server than
      // the link call.
      switch (sharedPreferences.getString("URL_NAME", "Prod Selby Env")) {
          case "QA Selby Env":
              url =  getResources().getString(R.string.service_phoenix_qaURL);
              break;
          case "Dev-SA Env":
              url =  getResources().getString(R.string.service_phoenix_baseURL);
              break;
          case "Dev GmbH Env":
              url =  getResources().getString(R.string.service_phoenix_germanyURL);
              break;
          case "Custom - For Dev Only":
              // The custom option uses CUSTOM_URL when it is set and otherwise leaves an empty
              // base, so only the endpoint path is requested.
              if (sharedPreferences.getString("CUSTOM_URL", "").length() > 0)
                  url = sharedPreferences.getString("CUSTOM_URL", "");
              else
                  url = "";
              break;
          default:
              url =  getResources().getString(R.string.service_phoenix_prodURL);
              break;
      }
      String actionURL;

      // The "linkdelink" extra is required: requireNonNull throws if it is absent. Only "xero
      // link" (any case) selects the activate endpoint; every other value selects deactivate.
      if (Objects.requireNonNull(thisIntent.getStringExtra("linkdelink")).equalsIgnoreCase("xero link"))actionURL=url+getResources().getString(R.string.url_xero_activate);
      else actionURL=url+getResources().getString(R.string.url_xero_deactivate);

      // The parameter order is endpoint URL, account id, customer id; startInBackground reads them
      // in this order and parses the two ids with Long.parseLong on their string form.
      new XeroLinkAsync(thisActivity).execute(actionURL,profileAccount.getAccountid(),profileAccount.getCustomerid());

      // Starts the animated spinner, which stays visible until a page finishes or one of the later
      // branches hides it.
      ImageView loadingDocs = ((Activity)context).findViewById(R.id.loadingdocs);
      Glide.with(context).load("file:///android_asset/images/ani_loading.gif").into(loadingDocs);
      loadingDocs.setVisibility(View.VISIBLE);
      loadingDocs.postInvalidate();

      // Finish only closes the screen; no result is handed back to the caller.
      submitButton.setOnClickListener(view -> thisActivity.finish());
  }


  @Override
  protected void onStop() {
    super.onStop();
    loaded=false;
  }

  /**
   * String.valueOf turns null into the text "null"; HTML encoding makes server messages and names
   * show as plain text in the generated pages, e.g. "A&B" becomes "A&amp;B".
   */
  private static String htmlText(Object value) {
    return TextUtils.htmlEncode(String.valueOf(value));
  }

    /**
     * The only behaviour is that processContent logs whatever string it is given under the CONTENT
     * tag.
     */
    static class ScriptInterface {
    public ScriptInterface() {

    }
    @SuppressWarnings("unused")
      public void processContent(String aContent) {
          Log.w("CONTENT", aContent);
      }
  }

  /**
   * Drives the given spinner image from page events: it is shown on construction and on page
   * start, and hidden when content becomes visible, when loading finishes or when a 404/403 page
   * is replaced.
   */
  private static class CustomWebViewClient extends WebViewClient {
      private ImageView loadingMask;

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
          return super.shouldOverrideUrlLoading(view, request);
      }

      public CustomWebViewClient(ImageView loadingMask) {
          this.loadingMask=loadingMask;

          // Showing and starting the gif in the constructor keeps the spinner running before the
          // first page callback arrives.
          this.loadingMask.setVisibility(View.VISIBLE);
          Glide.with(this.loadingMask.getContext()).load("file:///android_asset/images/ani_loading.gif").into(loadingMask);
      }

      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
          super.onReceivedError(view, request, error);
          Log.e("RECEIVED_ERROR","Received webview error");
      }

      @Override
      public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
          super.onReceivedHttpError(view, request, errorResponse);
          Log.e("RECEIVED_ERROR","Received HTTP error "+errorResponse.getStatusCode()+" "+errorResponse.getReasonPhrase());
          // A 404 or 403 answer is replaced with a local completion page. This callback also fires
          // for sub-resources of a page, so a 404 on any resource loaded by the page triggers the
          // same replacement.
          if ((errorResponse.getStatusCode()==HttpURLConnection.HTTP_NOT_FOUND)||(errorResponse.getStatusCode()==HttpURLConnection.HTTP_FORBIDDEN)) {//403 is forbidden - we still call it a success
              view.loadDataWithBaseURL(null, "<html><head><style type=\"text/css\">@font-face {font-family: Roboto-Regular;" +
                      "src: url(\"file:///android_asset/fonts/Roboto-Regular.ttf\")}body {font-family: Roboto-Regular;font-size: medium;" +
                      "text-align: left; color: #e69442; background-color: transparent;}</style></head><body><font size=\"3\" color=\"black\">" +
                      "Your request was processed successfully.<br /><br />" +
                      "Please tap the&nbsp;<span style=\"color:white; background:#e69442;padding: 1px 5px 2px 5px;\"><font size=\"2\"><b>Finish</b></font></span>&nbsp;" +
                      "button above.</body></html>", "text/html", "utf-8", null);
              // The replacement is local HTML, so the spinner can stop at once.
              loadingMask.setVisibility(View.GONE);
          }
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
          super.onPageStarted(view, url, favicon);
          Log.w("WEBVIEW", "Page started!");
          loadingMask.setVisibility(View.VISIBLE);
      }

      @Override
      public void onPageCommitVisible(WebView view, String url) {
          super.onPageCommitVisible(view,url);
          Log.w("WEBVIEW", "Commit visible!");
          loadingMask.setVisibility(View.GONE);
      }

      @Override
      public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
          // didCrash is only queried on API 26 and later; the decision is left to the default
          // implementation.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
              Log.w("WEBVIEW", "RenderProcessGone: " + detail.didCrash());
          }
          return super.onRenderProcessGone(view, detail);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
          super.onPageFinished(view, url);
          // onPageCommitVisible exists only from API 23, so hiding here as well clears the spinner
          // on older devices too.
          loadingMask.setVisibility(View.GONE);
      }

      @Override
      public void onFormResubmission(WebView view, Message dontResend, Message resend) {
          super.onFormResubmission(view,dontResend,resend);
          Log.w(TAG,"On FormResubmission");
      }
  }

    /**
     * startInBackground builds and posts the link request and returns the raw response text;
     * onPostExecute parses it as XeroBankFeedActivateResponse and chooses what to show.
     */
    private static class XeroLinkAsync extends BackgroundTask {
        private String TAG = "XeroLINK_ASYNC";

        /**
         * Kept after the request so a follow-up XeroOrganisationAsync can post the same body;
         * urlStr is kept so onPostExecute can tell which endpoint was called.
         */
        private XeroBankFeedRequest oRequest;
        private Context context;
        private String urlStr;

        XeroLinkAsync(Context context){
            super(context);
            this.context=context;
        }

        @Override
        protected Object startInBackground(Object[] params) {
            // This is a static switch, so it applies to every HttpURLConnection in the process,
            // not just this one.
            HttpURLConnection.setFollowRedirects(true);
            StringBuilder xmlResponse = new StringBuilder();

            HttpURLConnection linkSvcConnection = null;
            DataOutputStream dataOutputStream;

            try {
                urlStr = params[0].toString();

                URL linkSvc = new URL(urlStr);

                oRequest = new XeroBankFeedRequest();
                oRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(phoneNo,idd,context));
                oRequest.setUserId(userId);
                oRequest.setAccountId(Long.parseLong(params[1].toString()));
                oRequest.setCustomerId(Long.parseLong(params[2].toString()));

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                Gson customGson = GsonHelper.customGson;
                String linkingJSON = customGson.toJson(oRequest);
                // The JSON is trimmed and written as UTF-8 bytes only when it is non-empty;
                // Content-Length below is computed from these same bytes.
                if (linkingJSON.length() > 0) baos.write(linkingJSON.trim().getBytes(StandardCharsets.UTF_8));

                System.out.println("Connecting to: "+params[0].toString());
                System.out.println("Submitting   : "+linkingJSON);

                linkSvcConnection = (HttpURLConnection) linkSvc.openConnection();
                linkSvcConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                // Gzip is requested, and the response is unzipped only when Content-Encoding is
                // exactly "gzip".
                linkSvcConnection.setRequestProperty("Accept-Encoding", "gzip,deflate");
                int postDataLength = baos.toByteArray().length;
                linkSvcConnection.setRequestMethod("POST");

                linkSvcConnection.setRequestProperty("Content-Language", "en-US");
                linkSvcConnection.setRequestProperty("Content-Length", String.valueOf(postDataLength));

                linkSvcConnection.setRequestProperty("Authorization", "Bearer " + token);

                // Connecting and each read are each limited to 15 seconds; going over either limit
                // raises SocketTimeoutException, handled below.
                linkSvcConnection.setConnectTimeout(15000);
                linkSvcConnection.setReadTimeout(15000);

                linkSvcConnection.setUseCaches(false);
                linkSvcConnection.setDoInput(true);
                linkSvcConnection.setDoOutput(true);

                linkSvcConnection.connect();

                dataOutputStream = new DataOutputStream(linkSvcConnection.getOutputStream());
                dataOutputStream.write(baos.toByteArray());
                dataOutputStream.flush();

                // Only a 200 response has its body read. Any other status becomes a synthetic
                // NETWORK_ERROR response whose message is "reason [code]", e.g. "Unauthorized
                // [401]", so onPostExecute always receives JSON of the same shape.
                if (linkSvcConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    Reader reader;
                    if ("gzip".equals(linkSvcConnection.getContentEncoding())) {
                        // No charset is passed, so the platform default is used, which is UTF-8 on
                        // Android.
                        reader = new InputStreamReader(new GZIPInputStream(linkSvcConnection.getInputStream()));
                    } else {
                        reader = new InputStreamReader(linkSvcConnection.getInputStream());
                    }

                    // Reads one char at a time until end of stream, appending each to the buffer.
                    for (int i; (i = reader.read()) != -1; ) xmlResponse.append((char) i);
                    reader.close();
                } else {
                    XeroBankFeedActivateResponse errResult = new XeroBankFeedActivateResponse();
                    errResult.setErrorCode(ErrorCode.NETWORK_ERROR);
                    errResult.setErrorCodeMessage(String.format("%s [%s]", linkSvcConnection.getResponseMessage(), linkSvcConnection.getResponseCode()));
                    xmlResponse.append(customGson.toJson(errResult));
                }
                linkSvcConnection.disconnect();

            } catch (SocketTimeoutException ste) {
                ste.printStackTrace();
                XeroBankFeedActivateResponse errResult = new XeroBankFeedActivateResponse();
                errResult.setErrorCode(ErrorCode.NETWORK_ERROR);
                errResult.setErrorCodeMessage(String.format("%s [%s]", ste.getLocalizedMessage(), 244));

                xmlResponse.append(GsonHelper.customGson.toJson(errResult));
            } catch (IOException e) {
                e.printStackTrace();
                XeroBankFeedActivateResponse errResult = new XeroBankFeedActivateResponse();
                errResult.setErrorCode(ErrorCode.NETWORK_ERROR);
                errResult.setErrorCodeMessage(String.format("%s [%s]", e.getLocalizedMessage(), 244));

                xmlResponse.append(GsonHelper.customGson.toJson(errResult));
            }
            // The StringBuilder itself is returned; onPostExecute works on its toString().
            return xmlResponse;
        }

        @Override
        protected void onPostExecute(Object result) {
            Log.e(TAG,result.toString());
            // Success is decided by comparing the parsed error code with SUCCESS's code; anything
            // else, including the synthetic NETWORK_ERROR, leads to the error page.
            XeroBankFeedActivateResponse xeroBankFeedActivateResponse = GsonHelper.customGson.fromJson(result.toString(),XeroBankFeedActivateResponse.class);
            if (xeroBankFeedActivateResponse.getErrorCode()==ErrorCode.SUCCESS.getCode())
            {
                String url="";
                switch (sharedPreferences.getString("URL_NAME", "Prod Selby Env")) {
                    case "QA Selby Env":
                        url =  context.getResources().getString(R.string.service_phoenix_qaURL);
                        break;
                    case "Dev-SA Env":
                        url =  context.getResources().getString(R.string.service_phoenix_baseURL);
                        break;
                    case "Dev GmbH Env":
                        url =  context.getResources().getString(R.string.service_phoenix_germanyURL);
                        break;
                    case "Custom - For Dev Only":
                        if (sharedPreferences.getString("CUSTOM_URL", "").length() > 0)
                            url = sharedPreferences.getString("CUSTOM_URL", "");
                        else
                            url = "";
                        break;
                    default:
                        url =  context.getResources().getString(R.string.service_phoenix_prodURL);
                        break;
                }
                // A non-empty returned URL other than "CREATED" means the user still has to sign
                // in remotely, so that page is opened in the WebView.
                if ((xeroBankFeedActivateResponse.getUrl()!=null)&&(!xeroBankFeedActivateResponse.getUrl().isEmpty())&&(!xeroBankFeedActivateResponse.getUrl().equalsIgnoreCase("CREATED"))) {
                    TextView tv_instruction = thisActivity.findViewById(R.id.instruction);
                    tv_instruction.setText(context.getResources().getString(R.string.xero_login));

                    ImageView loadingDocs = ((Activity) context).findViewById(R.id.loadingdocs);

                    // The client is installed before loadUrl so the spinner handling and the
                    // 404/403 replacement apply from the first page on.
                    container.setWebViewClient(new CustomWebViewClient(loadingDocs));

                    WebSettings settings = container.getSettings();
                    settings.setJavaScriptEnabled(true);
                    settings.setBuiltInZoomControls(true);
                    container.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                    container.setVerticalScrollBarEnabled(true);
                    container.requestFocus();
                    container.getSettings().setDefaultTextEncodingName("utf-8");
                    container.getSettings().setJavaScriptEnabled(true);
                    container.setScrollbarFadingEnabled(false);
                    container.loadUrl(xeroBankFeedActivateResponse.getUrl());

                } else if ((urlStr.endsWith(context.getResources().getString(R.string.url_xero_deactivate)))||((urlStr.endsWith(context.getResources().getString(R.string.url_xero_activate)))&&("CREATED".equalsIgnoreCase(xeroBankFeedActivateResponse.getUrl())))) {
                    // Built from the base URL chosen in the switch above plus the organisation
                    // path.
                    String orgURL=url+context.getResources().getString(R.string.url_xero_organisation);

                    TextView tv_instruction = thisActivity.findViewById(R.id.instruction);
                    tv_instruction.setText(context.getResources().getString(R.string.xero_linked));
                    // Passes endpoint, the same request object and this response;
                    // XeroOrganisationAsync casts params[1] back to XeroBankFeedRequest.
                    new XeroOrganisationAsync(context).execute(orgURL,oRequest,xeroBankFeedActivateResponse);

                } else {
                    // Reached for the remaining success cases, such as an activate call that
                    // returns a null or empty URL; only a toast is shown and the spinner is
                    // stopped, and no page is loaded.
                    Toast.makeText(context,"Unhandled code on 329",Toast.LENGTH_LONG).show();
                    ImageView loadingDocs = ((Activity)context).findViewById(R.id.loadingdocs);
                    loadingDocs.setVisibility(View.GONE);
                    loadingDocs.postInvalidate();
                }
            } else {
                // Error page showing the encoded server message followed by the numeric code in
                // brackets.
                StringBuilder content=new StringBuilder("<html><head><style type=\"text/css\">@font-face {font-family: Roboto-Regular;" +
                        "src: url(\"file:///android_asset/fonts/Roboto-Regular.ttf\")}body {font-family: Roboto-Regular;font-size: medium;" +
                        "text-align: left; color: #e69442; background-color: transparent;}</style></head><body>" +
                        "<font size=\"3\" color=\"black\">The Bank Zero Service responded with the following error:-" +
                        "<br /> <font size=\"3\" color=\"red\"><b>");
                // For a 401 from the service this yields text like "Unauthorized [401][<code>]",
                // because the synthetic message already carries the HTTP status.
                content.append(htmlText(xeroBankFeedActivateResponse.getErrorCodeMessage())).append("[").append(xeroBankFeedActivateResponse.getErrorCode()).append("]")
                        .append("</b><br /><font size=\"3\" color=\"black\">Please retry. " +
                                "If the problem persists kindly report to Bank Zero support.</body></html>");

                container.loadDataWithBaseURL(null, content.toString(), "text/html", "utf-8", null);
            }
        }
    }

    /**
     * Uses the same POST transport as XeroLinkAsync, this time against the organisation endpoint,
     * and renders either a summary of the link state or an error page.
     */
    private static class XeroOrganisationAsync extends BackgroundTask {
        private String TAG = "XeroORG_ASYNC";

        /**
         * Request body passed in from XeroLinkAsync, serialised again unchanged.
         */
        private XeroBankFeedRequest request;
        private XeroOrganizationResponse response;
        private XeroBankFeedActivateResponse oResponse;
        private Context context;

        XeroOrganisationAsync(Context context){
            super(context);
            this.context=context;
        }

        @Override
        protected Object startInBackground(Object[] params) {
            HttpURLConnection.setFollowRedirects(true);
            StringBuilder xmlResponse = new StringBuilder();

            HttpURLConnection linkSvcOrgConnection = null;
            DataOutputStream dataOutputStream;

            try {
                URL linkSvc = new URL(params[0].toString());
                // params[1] must be a XeroBankFeedRequest; any other type throws
                // ClassCastException, which the IOException handler below does not catch.
                request=(XeroBankFeedRequest) params[1];

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                Gson customGson = GsonHelper.customGson;
                String linkingJSON = customGson.toJson(request);
                if (linkingJSON.length() > 0) baos.write(linkingJSON.trim().getBytes(StandardCharsets.UTF_8));

                System.out.println("Connecting to: "+params[0].toString());
                System.out.println("Submitting   : "+linkingJSON);

                linkSvcOrgConnection = (HttpURLConnection) linkSvc.openConnection();
                linkSvcOrgConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                linkSvcOrgConnection.setRequestProperty("Accept-Encoding", "gzip,deflate");
                int postDataLength = baos.toByteArray().length;
                linkSvcOrgConnection.setRequestMethod("POST");

                linkSvcOrgConnection.setRequestProperty("Content-Language", "en-US");
                linkSvcOrgConnection.setRequestProperty("Content-Length", String.valueOf(postDataLength));

                linkSvcOrgConnection.setRequestProperty("Authorization", "Bearer " + token);

                linkSvcOrgConnection.setConnectTimeout(15000);
                linkSvcOrgConnection.setReadTimeout(15000);

                linkSvcOrgConnection.setUseCaches(false);
                linkSvcOrgConnection.setDoInput(true);
                linkSvcOrgConnection.setDoOutput(true);

                linkSvcOrgConnection.connect();

                dataOutputStream = new DataOutputStream(linkSvcOrgConnection.getOutputStream());
                dataOutputStream.write(baos.toByteArray());
                dataOutputStream.flush();

                if (linkSvcOrgConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    Reader reader;
                    if ("gzip".equals(linkSvcOrgConnection.getContentEncoding())) {
                        reader = new InputStreamReader(new GZIPInputStream(linkSvcOrgConnection.getInputStream()));
                    } else {
                        reader = new InputStreamReader(linkSvcOrgConnection.getInputStream());
                    }

                    for (int i; (i = reader.read()) != -1; ) xmlResponse.append((char) i);
                    reader.close();
                } else {
                    // This local variable hides the response field, so the field itself is left
                    // untouched.
                    XeroOrganizationResponse response = new XeroOrganizationResponse();
                    response.setErrorCode(ErrorCode.NETWORK_ERROR);
                    response.setErrorCodeMessage(String.format("%s [%s]", linkSvcOrgConnection.getResponseMessage(), linkSvcOrgConnection.getResponseCode()));

                    xmlResponse.append(customGson.toJson(response));
                }
                linkSvcOrgConnection.disconnect();

            }
            catch (IOException e) {
                e.printStackTrace();

                XeroOrganizationResponse response = new XeroOrganizationResponse();
                response.setErrorCode(ErrorCode.NETWORK_ERROR);
                response.setErrorCodeMessage(String.format("%s [%s]", e.getLocalizedMessage(), 366));

                xmlResponse.append(GsonHelper.customGson.toJson(response));
            }
            return xmlResponse;
        }

        @Override
        protected void onPostExecute(Object result) {
            Log.e(TAG,result.toString());
            XeroOrganizationResponse xeroOrganizationResponse = GsonHelper.customGson.fromJson(result.toString(),XeroOrganizationResponse.class);

            // On success, builds a page with a coloured header showing the organisation name and a
            // sentence stating the account's new link state.
            if (xeroOrganizationResponse.getErrorCode()==ErrorCode.SUCCESS.getCode()) {
                StringBuilder content = new StringBuilder("<html><head><style type=\"text/css\">@font-face {font-family: Roboto-Regular;" +
                        "src: url(\"file:///android_asset/fonts/Roboto-Regular.ttf\")}body {font-family: Roboto-Regular;font-size: medium;" +
                        "text-align: left; color: #e69442; background-color: transparent;}</style></head><body style=\"margin:0;padding:0;\">" +
                        "<div style=\"overflow:hidden;padding:4px;width:100%;height:45px;background-color:#33475b;vertical-align:middle;\">" +
                        "<div style=\"width:40%; height:100%; float:left;vertical-align:middle;margin-left:2px;\">" +
                        "<img style=\"margin-right:5px;line-height:50px; padding-top:2px; vertical-align:middle;\" src=\"file:///android_res/raw/xero_logo.png\"/>" +
                        "<font size=\"1\" color=\"white\">Beautiful Business</div>" +
                        "<div style=\"width:40%; height:100%;float:right;text-align:right;line-height:40px;margin-right:10px;\">" +
                        "<font size=\"2\" color=\"white\">");
                // A null organisation name becomes an empty header. The status word below needs
                // the "linkdelink" extra to contain at least two space-separated words, otherwise
                // index 1 does not exist.
                String orgName = xeroOrganizationResponse.getOrganizationName() == null ? "" : xeroOrganizationResponse.getOrganizationName();
                // "xero link" -> "linked", "xero delink" -> "delinked"
                String status = thisIntent.getStringExtra("linkdelink").split(" ")[1].toLowerCase().concat("ed");
                content.append(htmlText(orgName))
                .append("</div></div><br /><p style=\"margin:10px;\">" +
                                "<font size=\"2\" color=\"black\">Bank account <b>")
                        .append(htmlText(profileAccount.getName()))
                        .append("</b> has been ").append(status)
                        .append(status.equals("linked") ? " to " : " from ")
                        .append("your Xero accounting profile.</p></body></html>");

                container.loadDataWithBaseURL(null, content.toString(), "text/html", "utf-8", null);

                ImageView loadingDocs = ((Activity) context).findViewById(R.id.loadingdocs);
                // Both the spinner image and the mask are hidden, because this page is loaded with
                // no WebViewClient step that would do it.
                loadingDocs.setVisibility(View.GONE);

                loadingMask.setVisibility(View.GONE);
            } else {
                // The error page has the same layout as XeroLinkAsync's, and afterwards the
                // spinner image and the mask are both cleared.
                StringBuilder content=new StringBuilder("<html><head><style type=\"text/css\">@font-face {font-family: Roboto-Regular;" +
                        "src: url(\"file:///android_asset/fonts/Roboto-Regular.ttf\")}body {font-family: Roboto-Regular;font-size: medium;" +
                        "text-align: left; color: #e69442; background-color: transparent;}</style></head><body>" +
                        "<font size=\"3\" color=\"black\">The service responded with the following error:-" +
                        "<br /> <font size=\"3\" color=\"red\"><b>");
                content.append(htmlText(xeroOrganizationResponse.getErrorCodeMessage())).append("[").append(xeroOrganizationResponse.getErrorCode()).append("]")
                        .append("</b><br /><font size=\"3\" color=\"black\">Please retry. " +
                                "If the problem persists kindly report to Bank Zero support.</body></html>");

                container.loadDataWithBaseURL(null, content.toString(), "text/html", "utf-8", null);

                loadingMask.setVisibility(View.GONE);
                ImageView loadingDocs = ((Activity) context).findViewById(R.id.loadingdocs);
                loadingDocs.setVisibility(View.GONE);
            }
        }
    }
}
