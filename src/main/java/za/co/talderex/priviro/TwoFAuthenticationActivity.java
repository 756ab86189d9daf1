/*
 * Lets a user enter card transaction details and either send them to a remote card-transaction
 * endpoint or export an account, ID and phone request as an XML or JSON file shared through an
 * email chooser. onCreate applies the saved theme, fills the spinners from enum names, prefills
 * saved IDs and wires two buttons. The card button builds a CardTransactionRequest, attaches
 * device info for the matching stored user, and hands it to SimulateCard. SimulateCard picks a
 * base URL from preferences, POSTs the request as JSON on a pool thread and logs the reply.
 * onResume fetches the Firebase messaging token into fbcToken, and sharedPreferences is read both
 * on the main thread and in the background task.
 */
package za.co.talderex.priviro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

import za.co.talderex.priviro.enums.CardCountry;
import za.co.talderex.priviro.enums.CardCurrency;
import za.co.talderex.priviro.enums.CardPostingType;
import za.co.talderex.priviro.enums.CardTransactionType;
import za.co.talderex.priviro.types.TypeOfUser;
import za.co.torbeto.phoenix.common.global.card.dto.CardTransactionRequest;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.device.enums.DeviceType;
import za.co.torbeto.phoenix.common.global.transaction.enums.PostingTransactionType;

public class TwoFAuthenticationActivity extends AppCompatActivity
{
    /**
     * Holds the activity so anonymous listeners and the inner task can reach it as a Context and
     * read its resources.
     */
    private TwoFAuthenticationActivity thisActivity;
    /**
     * Assigned in onCreate before any listener or task can run; SimulateCard reads it on a worker
     * thread to choose the endpoint.
     */
    SharedPreferences sharedPreferences;
    /**
     * Written only by the token callback in onResume; in the code shown it is only logged.
     */
    private String fbcToken;

    /**
     * Everything here runs once per creation: theme first, then layout, then data for the
     * spinners, then the two button handlers that capture the views as final locals.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        thisActivity = this;

        int backColor;
        int textColor;

        // Any stored value other than "LIGHT", including a missing key (default "DARK"), selects
        // the dark theme and its toolbar colours.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String theme = sharedPreferences.getString("theme", "DARK");
        if (theme.equals("LIGHT"))
        {
            // setTheme has to come before setContentView, or the inflated views keep the previous
            // theme.
            setTheme(R.style.AppTheme_Light);
            // backColor and textColor are each assigned once per branch, so the touch listener can
            // capture them to colour its snackbar.
            backColor = ContextCompat.getColor(thisActivity, R.color.colorToolbarBackgroundLight);
            textColor = ContextCompat.getColor(thisActivity, R.color.colorToolbarTextLight);
        }
        else
        {
            setTheme(R.style.AppTheme_Dark);
            backColor = ContextCompat.getColor(thisActivity, R.color.colorToolbarBackgroundDark);
            textColor = ContextCompat.getColor(thisActivity, R.color.colorToolbarTextDark);
        }

        setContentView(R.layout.activity_2fa_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final EditText accountId = findViewById(R.id.accountId);
        final EditText acquirerId = findViewById(R.id.acquirerId);
        final EditText userId = findViewById(R.id.userId);
        final EditText cardId = findViewById(R.id.cardId);
        final EditText amount = findViewById(R.id.amount);
        final EditText location = findViewById(R.id.location);
        final EditText terminal = findViewById(R.id.terminal);
        final EditText phone = findViewById(R.id.phone);
        final EditText idno = findViewById(R.id.idno);
        final Spinner deviceType = findViewById(R.id.deviceType);
        final Spinner currency = findViewById(R.id.currency);
        final Spinner postingType = findViewById(R.id.postingtype);
        final Spinner transactionType = findViewById(R.id.transactiontype);
        final Spinner country = findViewById(R.id.country);


        // Initialises Firebase here so the getToken call in onResume, which always runs after
        // onCreate, finds a ready default app.
        FirebaseApp.initializeApp(TwoFAuthenticationActivity.this);

        // Each list holds the enum constant names in declaration order, so a spinner position maps
        // to the constant of the same ordinal.
        List<String> deviceTypes = new ArrayList<String>();
        List<String> currencys = new ArrayList<String>();
        List<String> postingTypes = new ArrayList<String>();
        List<String> transactionTypes = new ArrayList<String>();
        List<String> countrys = new ArrayList<String>();
        for (DeviceType acc : DeviceType.values())
        {
            deviceTypes.add(acc.name());
        }
        for (CardCurrency acc : CardCurrency.values())
        {
            currencys.add(acc.name());
        }
        for (CardPostingType acc : CardPostingType.values())
        {
            postingTypes.add(acc.name());
        }
        for (CardTransactionType acc : CardTransactionType.values())
        {
            transactionTypes.add(acc.name());
        }
        for (CardCountry acc : CardCountry.values())
        {
            countrys.add(acc.name());
        }
        // Every spinner gets the same plain single-line item layout and shared popup background;
        // only the backing list differs.
        ArrayAdapter<?> adap1 = new ArrayAdapter<String>(thisActivity, android.R.layout.simple_list_item_1, deviceTypes);
        deviceType.setAdapter(adap1);
        deviceType.setPopupBackgroundResource(R.drawable.spinner_popup_background);

        ArrayAdapter<?> adap2 = new ArrayAdapter<String>(thisActivity, android.R.layout.simple_list_item_1, currencys);
        currency.setAdapter(adap2);
        currency.setPopupBackgroundResource(R.drawable.spinner_popup_background);

        ArrayAdapter<?> adap3 = new ArrayAdapter<String>(thisActivity, android.R.layout.simple_list_item_1, postingTypes);
        postingType.setAdapter(adap3);
        postingType.setPopupBackgroundResource(R.drawable.spinner_popup_background);

        ArrayAdapter<?> adap4 = new ArrayAdapter<String>(thisActivity, android.R.layout.simple_list_item_1, transactionTypes);
        transactionType.setAdapter(adap4);
        transactionType.setPopupBackgroundResource(R.drawable.spinner_popup_background);

        ArrayAdapter<?> adap5 = new ArrayAdapter<String>(thisActivity, android.R.layout.simple_list_item_1, countrys);
        country.setAdapter(adap5);
        country.setPopupBackgroundResource(R.drawable.spinner_popup_background);

        // -1 marks a missing key; only values of zero or more are written into the field. One
        // local is reused for all three keys, so each read must follow the previous check.
        long userId1 = sharedPreferences.getLong("a", -1);
        if (userId1 > -1)
            accountId.setText(String.valueOf(userId1));

        userId1 = sharedPreferences.getLong("u", -1);
        if (userId1 > -1)
            userId.setText(String.valueOf(userId1));

        userId1 = sharedPreferences.getLong("c", -1);
        if (userId1 > -1)
            cardId.setText(String.valueOf(userId1));

        CustomFAB fabCard = findViewById(R.id.fab_card);
        final ImageButton button = (ImageButton) fabCard.findViewById(R.id.imgButton);
        // Only ACTION_UP triggers the transaction. Every event returns true, so the button
        // consumes all touches, and performClick is called by hand to keep normal click handling.
        button.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    button.performClick();

                    // The snackbar takes the toolbar colours chosen for the current theme.
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.content), "Calling endpoint with online transaction for account " + accountId.getText().toString(), Snackbar.LENGTH_LONG);
                    ((Snackbar.SnackbarLayout) snackbar.getView()).setBackgroundColor(backColor);
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(textColor);
                    snackbar.setAction("Action", null).show();

                    // Fields are read straight from the UI. An empty or non-numeric card, account,
                    // user or amount field makes the parse throw NumberFormatException on the main
                    // thread before any task starts.
                    CardTransactionRequest transactionRequest = new CardTransactionRequest();
                    transactionRequest.setCardId(Long.parseLong(cardId.getText().toString()));
                    transactionRequest.setAcquirer3DSecureCompliant(true);
                    transactionRequest.setAcquirerEMVCompliant(true);
                    transactionRequest.setAcquirerId(acquirerId.getText().toString());
                    // The amount passes through a double, so "12.50" becomes 12.5 and then
                    // BigDecimal 12.5 via the double's string form.
                    transactionRequest.setAmount(BigDecimal.valueOf(Double.parseDouble(amount.getText().toString())));

                    // The spinner text is matched against getText() of each constant. With no
                    // match the setter is never called and the request keeps its default for that
                    // field.
                    for (DeviceType acc : DeviceType.values())
                    {
                        if (acc.getText().equals(deviceType.getSelectedItem().toString()))
                        {
                            transactionRequest.setDeviceType(acc);
                            break;
                        }
                    }
                    for (PostingTransactionType acc : PostingTransactionType.values())
                    {
                        if (acc.getText().equals(postingType.getSelectedItem().toString()))
                        {
                            transactionRequest.setPostingTransactionType(acc);
                            break;
                        }
                    }
                    // The country goes out as the raw enum name shown in the spinner, without
                    // conversion.
                    transactionRequest.setTerminalCountry(country.getSelectedItem().toString());
                    transactionRequest.setForwardingInstitutionId("ANDROID_APP");
                    transactionRequest.setTerminalLocation(location.getText().toString());
                    transactionRequest.setTerminalName(terminal.getText().toString());
                    transactionRequest.setAccountId(Long.parseLong(accountId.getText().toString()));
                    transactionRequest.setUserId(Long.parseLong(userId.getText().toString()));
                    // The request carries a 35 000 ms authentication wait for the server to apply.
                    transactionRequest.setAuthenticationWaitingTimeMillis(35000L);//Time in millis

                    DeviceInfo deviceInfod = null;
                    // Users are loaded from a local store keyed by this install's ID. The store is
                    // closed before the loop because the list is already in memory.
                    UniqueInstallID uniqueInstallID = new UniqueInstallID();
                    String uniqueInstallIDStr = uniqueInstallID.id(thisActivity);
                    UserDataSource dataSource = new UserDataSource(thisActivity, uniqueInstallIDStr);
                    List<TypeOfUser> users = dataSource.getAll();
                    dataSource.close();
                    for (TypeOfUser user : users)
                    {
                        // The first stored user whose ID equals the request's user ID supplies
                        // phone number and idd for the device info lookup; with no match
                        // deviceInfod stays null.
                        if (user.getUserID() == transactionRequest.getUserId().longValue())
                        {
                            deviceInfod = ZeroPreferences.getPhoenixDeviceInfo(user.getTelNumber(), String.valueOf(user.getIdd()), thisActivity);
                            break;
                        }
                    }

                    // A missing device info is reported by the task itself
                    transactionRequest.setDeviceInfo(deviceInfod);
                    // The thread pool executor lets this task run alongside other AsyncTasks
                    // instead of queuing behind them on the serial default.
                    SimulateCard simulateCard = new SimulateCard();
                    simulateCard.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, transactionRequest);
                    return true;
                }
                else
                    return true;
            }
        });


        // Writes the entered account, ID and phone into a timestamped file, then offers it to any
        // app that accepts ACTION_SEND.
        FloatingActionButton fabxml = (FloatingActionButton) findViewById(R.id.fab_mail);
        fabxml.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                Snackbar.make(view, "Trigger reverse Xero FBM", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                /* Create the Intent */
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                /* Fill it with Data */
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"e-services@mail.example"});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Xero Request");

                // The radio button picks the format: checked gives XML, unchecked gives JSON. Both
                // branches write to the same folder and use the same provider authority.
                RadioButton radioxml = findViewById(R.id.radioxml);
                Uri uri;
                if (radioxml.isChecked())
                {
                    FileOutputStream outputStream = null;
                    File file = null;
                    try
                    {
                        // Files go under a "docs" folder in internal storage, named with a
                        // yyyyMMdd_HHmmss timestamp, so two taps in the same second produce the
                        // same name.
                        File dir = new File(getFilesDir(), "docs");
                        String formattedDate = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                        file = new File(dir, formattedDate + ".xml");
                        String s = "";

                        XmlSerializer xmlSerializer = Xml.newSerializer();
                        StringWriter writer = new StringWriter();
                        xmlSerializer.setOutput(writer);
                        // Declares UTF-8 with standalone set, so the output opens with an XML
                        // declaration before the AddUserRequest root.
                        xmlSerializer.startDocument("UTF-8", true);
                        // Child element order is AccountNumber, IDNumber, PhoneNumber, each
                        // holding the raw field text, escaped by the serializer.
                        xmlSerializer.startTag(null, "AddUserRequest");
                        xmlSerializer.startTag(null, "AccountNumber");
                        xmlSerializer.text(accountId.getText().toString());
                        xmlSerializer.endTag(null, "AccountNumber");

                        xmlSerializer.startTag(null, "IDNumber");
                        xmlSerializer.text(idno.getText().toString());
                        xmlSerializer.endTag(null, "IDNumber");

                        xmlSerializer.startTag(null, "PhoneNumber");
                        xmlSerializer.text(phone.getText().toString());
                        xmlSerializer.endTag(null, "PhoneNumber");

                        xmlSerializer.endTag(null, "AddUserRequest");
                        xmlSerializer.endDocument();
                        // Flushing pushes any buffered output into the StringWriter so toString
                        // returns the whole document.
                        xmlSerializer.flush();

                        s = writer.toString();

                        // A same-second earlier export is deleted first, so the new content fully
                        // replaces it.
                        if (file.exists())
                            file.delete();

                        // mkdirs creates the docs folder on first use; later calls find it already
                        // present.
                        File parent = file.getParentFile();
                        if (!parent.exists())
                            parent.mkdirs();

                        file.createNewFile();
                        outputStream = new FileOutputStream(file); //Here we assign the file to be stored.
                        // getBytes uses the platform default charset, which is UTF-8 on Android.
                        outputStream.write(s.getBytes()); //Here is where we actually write the data to the file.
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        try
                        {
                            outputStream.close();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        // getUriForFile needs the authority to match a FileProvider declared for
                        // the app, and the docs folder must be covered by that provider's
                        // configured paths.
                        uri = FileProvider.getUriForFile(TwoFAuthenticationActivity.this, "za.co.talderex.twofatester", file);
                    }
                }
                else
                {
                    FileOutputStream outputStream = null;
                    File file = null;
                    try
                    {
                        String formattedDate = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                        File dir = new File(getFilesDir(), "docs");
                        file = new File(dir, formattedDate + ".json");

                        String s = "";

                        // The JSON wraps the three fields in an AddUserRequest object, giving
                        // {"AddUserRequest":{"AccountNumber":...,"PhoneNumber":...,"IDNumber":...}}.
                        JSONObject obj = new JSONObject();
                        JSONObject body = new JSONObject();
                        body.put("AccountNumber", accountId.getText().toString());
                        body.put("PhoneNumber", phone.getText().toString());
                        body.put("IDNumber", idno.getText().toString());
                        obj.put("AddUserRequest", body);
                        s = obj.toString();

                        if (file.exists())
                            file.delete();

                        File parent = file.getParentFile();
                        if (!parent.exists())
                            parent.mkdirs();

                        file.createNewFile();
                        outputStream = new FileOutputStream(file); //Here we assign the file to be stored.
                        outputStream.write(s.getBytes()); //Here is where we actually write the data to the file.
                    }
                    catch (IOException | JSONException e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        try
                        {
                            outputStream.close();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        uri = FileProvider.getUriForFile(TwoFAuthenticationActivity.this, "za.co.talderex.twofatester", file);
                    }
                }

                // The MIME type and attached stream URI decide which apps the chooser lists.
                emailIntent.setType("plain/text");
                if (uri != null)
                {
                    /* Send it off to the Activity-Chooser */
                    emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    // The chooser target is unknown in advance, so read and write access to the
                    // URI is granted to every app that resolves the intent.
                    List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList)
                    {
                        String packageName = resolveInfo.activityInfo.packageName;
                        grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    // The chooser lets the user pick an email client each time instead of using a
                    // default.
                    TwoFAuthenticationActivity.this.startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
                }
            }
        });
    }

    /**
     * The token is requested on every resume. The listener runs later, so fbcToken may still be
     * null right after this returns.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>()
                {
                    @Override
                    public void onComplete(@NonNull Task<String> task)
                    {
                        // On failure the exception is logged and fbcToken keeps its previous
                        // value.
                        if (!task.isSuccessful())
                        {
                            Log.w("FBC_TOKEN", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        fbcToken = task.getResult();
                        Log.d("FBC_TOKEN", "Firebase token: " + fbcToken);
                    }
                });
    }

    /**
     * The settings item is consumed with no further action; every other item goes to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item selection
        switch (item.getItemId())
        {
            case R.id.action_settings:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns true without inflating a menu resource, so the options menu is enabled but holds no
     * items from here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }


    /**
     * Runs the card transaction off the main thread: doInBackground returns the response text or
     * an error string, and onPostExecute receives it on the main thread.
     */
    private class SimulateCard extends AsyncTask<Object, String, String>
    {
        private CardTransactionRequest transactionRequest;

        /**
         * objects[0] must be the CardTransactionRequest passed to executeOnExecutor; the cast
         * throws for any other type.
         */
        @Override
        protected String doInBackground(Object... objects)
        {
            transactionRequest = (CardTransactionRequest) objects[0];
            StringBuilder stringBuilder = new StringBuilder();

            String BASE_URL;
            // A missing preference or any unlisted name falls back to the production URL resource;
            // the switch compares strings with equals.
            String prodEnv = sharedPreferences.getString("URL_NAME", "Prod Selby Env");
            switch (prodEnv)
            {
                case "Dev-SA Env":
                    BASE_URL = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
                    break;
                case "Dev GmbH Env":
                    BASE_URL = thisActivity.getResources().getString(R.string.service_phoenix_germanyURL);
                    break;
                case "QA Selby Env":
                    BASE_URL = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
                    break;
                case "Prod Selby Env":
                    BASE_URL = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
                    break;
                // With an empty custom URL the base stays empty, the link becomes the bare
                // relative path, and new URL throws MalformedURLException, which the IOException
                // catch absorbs and leaves an empty result.
                case "Custom - For Dev Only":
                    String customURL = sharedPreferences.getString("CUSTOM_URL", "");
                    BASE_URL = customURL.length() > 0 ? customURL : "";
                    break;
                default:
                    BASE_URL = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
                    break;
            }


            byte[] outputPacket = null;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The path is appended directly, so every base URL must end with "/" to form a valid
            // link.
            String link = BASE_URL + "card/v1/transact";
            // Without device info no network call is made and the task returns the fixed message
            // instead.
            if (transactionRequest.getDeviceInfo() != null)
            {
                // The shared custom Gson instance turns the whole request, device info included,
                // into the JSON body.
                String request = GsonHelper.customGson.toJson(transactionRequest);
                Log.w("TRANSACT", request);

                try
                {
                    try
                    {
                        Log.w("REQUEST", request);
                        // The body is trimmed and encoded as UTF-8 into a byte buffer, so its
                        // length below is a byte count.
                        bos.write(request.trim().getBytes(StandardCharsets.UTF_8));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    URL url = new URL(link);
                    Log.i("TXHR", link);

                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
                    outputPacket = bos.toByteArray();
                    // Content-Length is the UTF-8 byte count, not the character count: an "é" in a
                    // field counts as two bytes.
                    int lenght = outputPacket.length;
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Language", "en-US");
                    connection.setRequestProperty("Content-Length", String.valueOf(lenght));
                    // Connect and read each time out after 30 seconds; a timeout surfaces as an
                    // IOException caught below.
                    connection.setConnectTimeout(30 * 1000);
                    connection.setReadTimeout(30 * 1000);
                    connection.setUseCaches(false);
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    // Headers and method must all be set before connect, because the connection
                    // can't change them once it is open.
                    connection.connect();

                    DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                    wr.write(outputPacket);
                    wr.flush();
                    // Reading the response code completes the exchange after the body is flushed;
                    // only 200 reads the body.
                    int response = connection.getResponseCode();
                    if (response == HttpURLConnection.HTTP_OK)
                    {
                        Reader reader = null;
                        // Only a "gzip" Content-Encoding is decompressed; any other value is read
                        // as plain text.
                        if ("gzip".equals(connection.getContentEncoding()))
                        {
                            reader = new InputStreamReader(new GZIPInputStream(connection.getInputStream()));
                            System.out.println("Reading gzip data.....");
                        }
                        else
                        {
                            System.out.println("Reading not zipped data...");
                            reader = new InputStreamReader(connection.getInputStream());
                        }

                        int data;
                        // Reads one char at a time until end of stream and builds the whole reply
                        // in memory.
                        while ((data = reader.read()) != -1)
                        {
                            stringBuilder.append((char) data);
                        }
                        reader.close();
                    }
                    else
                    {
                        // A 502 becomes {"standardError":{"code":502,"message":...}} so the caller
                        // gets JSON. Any other non-200 code is only printed and leaves the result
                        // empty.
                        if (response == HttpURLConnection.HTTP_BAD_GATEWAY)
                        {
                            JSONObject rtn = new JSONObject(), body = new JSONObject();
                            body.put("code", response);
                            body.put("message", connection.getResponseMessage());
                            rtn.put("standardError", body);
                            stringBuilder.append(rtn.toString());
                        }
                        else
                            System.out.println(connection.getResponseMessage() + " (" + connection.getResponseCode() + ")");
                    }
                    connection.disconnect();
                }
                catch (JSONException | IOException e)
                {
                    e.printStackTrace();
                }
            }
            else
                stringBuilder.append("Invalid user or user not paired on device");

            return stringBuilder.toString();
        }

        /**
         * The result is only logged under "TXRT"; no view is updated with the reply.
         */
        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            Log.w("TXRT", s);
        }
    }
}
