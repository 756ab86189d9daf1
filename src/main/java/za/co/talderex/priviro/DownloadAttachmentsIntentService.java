/*
 * Fetches the attachments named by an intent's "attachments" extra, stores their bytes under the
 * app's downloads folder and tells the UI through a broadcast. IntentService runs onHandleIntent
 * on its worker thread, one intent at a time. The stored "MAIN_URL" preference picks the service
 * base URL. The request goes out as gzip-compressed JSON with device info, user id and a bearer
 * token. A successful response is written to disk, then handed over through the static
 * TransactionHistoryDetailActivity.documents before the ATTACHMENTS_DONE_LOADED broadcast.
 * AccountsActivity.loggedInUser and accessToken must already be set when an intent arrives.
 */
package za.co.talderex.priviro;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import za.co.talderex.priviro.types.ZeroAttachment;
import za.co.torbeto.phoenix.common.external.pojo.attachment.ImageDownloadRequest;
import za.co.torbeto.phoenix.common.external.pojo.attachment.ImageDownloadResponse;
import za.co.torbeto.phoenix.common.external.pojo.attachment.ImageId;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class DownloadAttachmentsIntentService extends IntentService {

    private List<ZeroAttachment> attachments;
    private List<ImageId> imageIds;
    private boolean fullImage;
    private ImageDownloadRequest request;
    private GZIPOutputStream gzipOS = null;
    /**
     * Buffer for the compressed request body, kept across intents; the reset before each use drops
     * the previous request's bytes.
     */
    private ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();

    private Context context;

    /**
     * Action of the completion broadcast; receivers must register for this exact string.
     */
    private final String IMAGES_DOWNLOADED = "ATTACHMENTS_DONE_LOADED";

    public DownloadAttachmentsIntentService() {
        super("");
        context = this;
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        // Unchecked cast; without the extra, imageIds is null and the size() call below throws.
        imageIds = (List<ImageId>)workIntent.getSerializableExtra("attachments");
        // Defaults to true when the extra is absent.
        fullImage = workIntent.getBooleanExtra("fullImages", true);
        Log.i("DEBUG", "Getting " + imageIds.size() + " images...");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String mainURL = prefs.getString("MAIN_URL", context.getString(R.string.service_baseURL));
        // Fall back to the stored base URL when no known environment matches
        String url = mainURL;
        if (mainURL.toLowerCase().contains("dev02.")) {
            url = context.getResources().getString(R.string.service_phoenix_baseURL);
        } else if (mainURL.toLowerCase().contains("api-qa.")) {
            url = context.getResources().getString(R.string.service_phoenix_qaURL);
        } else if (mainURL.toLowerCase().contains("api.")) {
            url = context.getResources().getString(R.string.service_phoenix_prodURL);
        } else if (mainURL.toLowerCase().contains("int01.")) {
            url = context.getResources().getString(R.string.service_phoenix_intURL);
        }
        String thisURL = url + getResources().getString(R.string.url_download_attachments_v1);

        Log.e("INTENTSERVICE", "Connecting to " + thisURL);

        List<Image> images = new ArrayList<>();
        try {
            // This static setter changes redirect handling for every HttpURLConnection in the
            // process, not just this one.
            HttpURLConnection.setFollowRedirects(true);
            StringBuilder sb = new StringBuilder();
            URL urlConnection = new URL(thisURL);

            request = new ImageDownloadRequest();
            // Only IOException is caught below, so a null loggedInUser ends the intent with an
            // exception.
            DeviceInfo deviceInfo = ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(),
                    String.valueOf(AccountsActivity.loggedInUser.getIdd()),
                    context
            );
            Gson customGson = GsonHelper.customGson;
            request.setDeviceInfo(deviceInfo);
            request.setImages(imageIds);
            request.setUserId(AccountsActivity.loggedInUser.getUserID());
            String json = customGson.toJson(request);
            System.out.println();
            System.out.println(json);

            // An empty JSON string sends nothing, and with images still empty no broadcast
            // follows.
            if (json.length() > 0) {
                byteArrayOS.reset();
                gzipOS = new GZIPOutputStream(byteArrayOS);
                gzipOS.write(json.trim().getBytes());
                // Closing the gzip stream writes its trailer into byteArrayOS, so the length is
                // taken after this close and covers the full compressed body.
                gzipOS.close();
                gzipOS = null;
                int length = byteArrayOS.toByteArray().length;

                HttpURLConnection conn = (HttpURLConnection) urlConnection.openConnection();
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                conn.setRequestProperty("Content-Encoding", "gzip");
                conn.setRequestProperty("Accept-Encoding", "gzip");
                conn.setRequestProperty("Content-Length", String.valueOf(length));
                conn.setRequestProperty("Content-Language", "en-US");
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                // Timeouts raise SocketTimeoutException, an IOException, which lands in the catch
                // below with images left empty.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                Log.w("DEBUG", "Connecting to " + urlConnection.toString());
                conn.connect();
                DataOutputStream os9 = new DataOutputStream(conn.getOutputStream());
                os9.write(byteArrayOS.toByteArray());
                os9.flush();
                os9.close();

                // Only 200 is parsed; any other status is logged, images stays empty and no
                // broadcast is sent.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String encoding = conn.getContentEncoding();
                    Reader rd;
                    if ("gzip".equals(encoding)) {
                        rd = new InputStreamReader(new GZIPInputStream(conn.getInputStream()));
                    } else {
                        rd = new InputStreamReader(conn.getInputStream());
                    }

                    // Reads one char at a time through InputStreamReader's default charset,
                    // echoing each char to stdout.
                    int cp = 0;
                    while ((cp = rd.read()) != -1) {
                        System.out.print((char) cp);
                        sb.append((char) cp);
                    }
                    rd.close();
                    ImageDownloadResponse imagesResponse = customGson.fromJson(sb.toString(), ImageDownloadResponse.class);
                    if (imagesResponse.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                        Log.w("Response", sb.toString());
                        images = imagesResponse.getImages();
                        Log.w("Images", customGson.toJson(images));

                        File fileDir = new File(this.getFilesDir(), "downloads");
                        // Replaced so that only images passing the directory check are reported.
                        images = new ArrayList<>();
                        for (Image img : imagesResponse.getImages()) {
                            File localFile = new File(fileDir, img.getFileName());
                            // Canonical paths resolve "..", so a file name such as "../x" that
                            // leaves downloads is skipped.
                            if (!isWithinDirectory(fileDir, localFile)) {
                                Log.w("WRITE", "Skipping file outside of downloads folder.");
                                continue;
                            }

                            // An existing file is left untouched, and an image with no bytes
                            // writes nothing; both are still added to the list.
                            if (img.getImageBytes().length > 0 && !localFile.exists()) {
                                Log.w("WRITE", "Writing file content away.");
                                // An IOException here jumps to the catch, and images already added
                                // are still broadcast.
                                localFile.createNewFile();
                                BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(localFile));
                                outputStream.write(img.getImageBytes());
                                outputStream.close();
                            }
                            images.add(img);
                        }
                    }
                } else {
                    Log.e("DEBUG", conn.getResponseMessage() + " (" + conn.getResponseCode() + ")");
                    System.out.println(conn.getResponseMessage() + " (" + conn.getResponseCode() + ")");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


        if (!images.isEmpty()) {
            Intent updateUI = new Intent();
            updateUI.putExtra(Intent.EXTRA_TEXT, "Image retrieved");
            updateUI.setAction(IMAGES_DOWNLOADED);
            Log.w("DEBUG", "Sending broadcast");

            // Set before sending so that a receiver reading the static list on receipt sees this
            // batch.
            TransactionHistoryDetailActivity.documents = images;
            sendBroadcast(updateUI);
        }
    }

    /**
     * The trailing separator keeps a sibling like ".../downloads2/a" from matching the prefix
     * ".../downloads".
     */
    private static boolean isWithinDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

}
