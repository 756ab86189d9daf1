package za.co.talderex.priviro;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import za.co.talderex.priviro.types.ZeroAddBusinessRequest;
import za.co.torbeto.phoenix.common.external.pojo.applicationhelp.ApplicationHelpRequest;
import za.co.torbeto.phoenix.common.external.pojo.applicationhelp.ApplicationHelpResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class AddBusinessAccountFragment5 extends Fragment implements AddOwnerInterface, TaskRunner.Callback<Object> {
    static ZeroAddBusinessRequest request;
    private static AppCompatActivity parentActivity;
    private static String accessToken;
    private SharedPreferences sharedPreferences;
    private boolean isHelpActive = false;

    private class GetHelpContent implements Callable<Object> {
        private String url;
        private ApplicationHelpRequest request;
        private ApplicationHelpResponse response;

        public GetHelpContent(String helpContentId) {
            // Falls back to the bundled base URL when no MAIN_URL preference is stored.
            url = sharedPreferences.getString("MAIN_URL",getResources().getString(R.string.service_baseURL));

            // Map the configured main service host onto the matching phoenix service URL
            if (url.contains("dev02.")) {
                url=parentActivity.getResources().getString(R.string.service_phoenix_baseURL);
            } else if (url.contains("api-qa.")) {
                url=parentActivity.getResources().getString(R.string.service_phoenix_qaURL);
            } else if (url.contains("api.")) {
                url=parentActivity.getResources().getString(R.string.service_phoenix_prodURL);
            } else if (url.contains("int01.")) {
                url=parentActivity.getResources().getString(R.string.service_phoenix_intURL);
            }


            // If none of the known hosts matched, the help path is appended to the configured main
            // URL unchanged.
            url = url + getResources().getString(R.string.url_app_help_getcontent);

            request=new ApplicationHelpRequest();
            request.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(
                    AccountsActivity.loggedInUser.getTelNumber(),
                    String.valueOf(AccountsActivity.loggedInUser.getIdd()),
                    parentActivity));
            request.setUserId(AccountsActivity.loggedInUser.getUserID());
            request.setHelpContentId(helpContentId);

        }

        @Override
        public Object call() {
            String jsonRequest = GsonHelper.customGson.toJson(request);
            Log.i("ADDBUSINESS_FRAGMENT5", jsonRequest);
            // This local Request hides the request field, which was already serialized above.
            Request request = new Request.Builder().url(url)
                    .addHeader("Accept-Encoding", "gzip,deflate")
                    .header("Content-Type", "application/json; charset=UTF-8")
                    .header("Content-Encoding", "gzip")
                    .header("Content-Language", "en-US")
                    .header("Authorization", "Bearer " + AccountsActivity.accessToken)
                    .post(RequestBody.create(jsonRequest.getBytes())).build();
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(90, TimeUnit.SECONDS)
                    .readTimeout(90, TimeUnit.SECONDS)
                    .addInterceptor(new GZipResponseInterceptor())
                    .addInterceptor(new GZipRequestInterceptor())
                    .build();
            // enqueue returns at once, so the value returned below is whatever the response field
            // holds when call() ends; the reply itself is shown only through the dialog in the
            // callback.
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("ADDBUSINESS_FRAGMENT5", "Failure!!");
                    e.printStackTrace();
                    // This runs on the OkHttp thread and only records the error; no dialog appears
                    // on network failure.
                    response=new ApplicationHelpResponse();
                    response.setErrorCode(ErrorCode.NETWORK_ERROR);
                    response.setErrorCodeMessage(e.getMessage());
                }

                @Override
                public void onResponse(Call call, final Response rawResponse) {
                    // OkHttp runs this callback on a background thread, and the dialog and WebView
                    // must be built on the UI thread, so all handling of the reply is posted
                    // there.
                    parentActivity.runOnUiThread(() -> {
                        try {
                            String myJson = new String(rawResponse.body().bytes());
                            Log.e("ADDBUSINESS_FRAGMENT5", myJson);
                            response=GsonHelper.customGson.fromJson(myJson,ApplicationHelpResponse.class);


                            // The numeric code from the reply is compared with the enum constant's
                            // position, so reordering ErrorCode changes which replies count as
                            // success. For any other code no dialog is shown.
                            if (response.getErrorCode()==ErrorCode.SUCCESS.ordinal()) {
                                AlertDialog.Builder dialog = new AlertDialog.Builder
                                        (parentActivity, R.style.ZeroAlertDialogHelpStyleNew);
                                if (response.getBoldHeader()!=null) {
                                    dialog.setTitle(response.getBoldHeader());
                                } else {
                                    dialog.setTitle("Info");
                                }

                                // The help content is wrapped between the htmlstart and htmlend
                                // strings before loading into the WebView.
                                String html = parentActivity.getResources().getString(R.string.htmlstart)
                                        + response.getHelpContent() + parentActivity.getResources().getString(R.string.htmlend);
                                WebView webView = new WebView(parentActivity);
                                webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                                webView.setBackgroundColor(ContextCompat.getColor
                                        (parentActivity, android.R.color.transparent));
                                Drawable bell = ContextCompat.getDrawable
                                        (parentActivity, R.drawable.ic_bank_flower);
                                DrawableCompat.wrap(bell).setTint(ContextCompat.getColor
                                        (parentActivity, R.color.colorBlack));

                                // With the dialog not cancelable, the OK button is the only way to
                                // close it and the only place here that clears isHelpActive.
                                dialog.setCancelable(false);
                                dialog.setView(webView);
                                dialog.setIcon(bell);
                                dialog.setNeutralButton("OK", (dialog1, which) -> {
                                    isHelpActive=false;
                                    dialog1.dismiss();
                                });

                                dialog.create().show();
                            }
                        } catch (Exception e) {
                            response=new ApplicationHelpResponse();
                            response.setErrorCode(ErrorCode.NETWORK_ERROR);
                            response.setErrorCodeMessage(e.getMessage());
                            e.printStackTrace();
                        } finally {
                            // Closing in finally releases the response even when reading or
                            // parsing throws.
                            rawResponse.close();
                        }
                    });
                }
            });
            return response;
        }
    }

    private class FindImageId extends BackgroundTask {
    }
}
