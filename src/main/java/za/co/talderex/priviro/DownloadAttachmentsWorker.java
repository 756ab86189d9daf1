/*
 * Downloads attachments as a WorkManager job and reports the result through the worker's output
 * Data. The "action" input decides whether the "attachments" JSON is parsed into image ids, and
 * also which folder and file name each image is saved under. With no logged-in user, the request
 * goes to a separate endpoint with user id 0; otherwise the user's id, device info and the bearer
 * token are used. Images are written to disk and then returned as JSON with their bytes removed,
 * under "files" with action ATTACHMENTS_DONE_LOADED. An IOException escapes doWork as a
 * RuntimeException; a non-200 status or non-success code still returns success with no "files"
 * key.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import za.co.talderex.priviro.types.ZeroAttachment;
import za.co.torbeto.phoenix.common.external.pojo.attachment.ImageDownloadRequest;
import za.co.torbeto.phoenix.common.external.pojo.attachment.ImageDownloadResponse;
import za.co.torbeto.phoenix.common.external.pojo.attachment.ImageId;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class DownloadAttachmentsWorker extends Worker {

    ImageDownloadRequest request;
    private Context context;
    private String action;
    private List<ZeroAttachment> attachments;
    private List<ImageId> imageIds;

    /**
     * Output action value the caller checks for when images came back.
     */
    private final String IMAGES_DOWNLOADED = "ATTACHMENTS_DONE_LOADED";
    /**
     * START_DOWNLOAD and DOWNLOAD_FULL_IMAGE are the input actions that load imageIds.
     */
    private final String START_DOWNLOAD = "START_DOWNLOAD";
    private final String DOWNLOAD_FULL_IMAGE = "download_full_image";
    private boolean fullImage;
    private GZIPOutputStream gzipOS = null;
    private ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();

    public DownloadAttachmentsWorker(@NonNull Context context,
                                     @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @Override
    public ListenableWorker.Result doWork() {
        Log.d("WORKER", "DOING WORK......");
        Context applicationContext = getApplicationContext();
        action = getInputData().getString("action");
        // A missing "action" throws here. Any other action leaves imageIds null, so the size()
        // call below throws.
        if (action.equals(START_DOWNLOAD) || action.equals(DOWNLOAD_FULL_IMAGE)) {
            // A TypeToken keeps the ArrayList<ImageId> element type, which erasure would lose, so
            // Gson builds ImageId objects.
            Type t = new TypeToken<ArrayList<ImageId>>(){}.getType();
            imageIds = GsonHelper.customGson.fromJson(getInputData().getString("attachments"), t);
        }
        Log.w("WORKER", "Images: " + imageIds.size());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        String mainURL = prefs.getString("MAIN_URL", applicationContext.getResources().getString(R.string.service_baseURL));
        // Fall back to the stored base URL when no known environment matches
        String dialPrefix = mainURL;
        // Case-sensitive here, and checked in order, so a URL containing both "dev02." and "api."
        // resolves to the dev URL.
        if (mainURL.contains("dev02.")) {
            dialPrefix = applicationContext.getResources().getString(R.string.service_phoenix_baseURL);
        } else if (mainURL.contains("api-qa.")) {
            dialPrefix = applicationContext.getResources().getString(R.string.service_phoenix_qaURL);
        } else if (mainURL.contains("api.")) {
            dialPrefix = applicationContext.getResources().getString(R.string.service_phoenix_prodURL);
        } else if (mainURL.contains("int01.")) {
            dialPrefix = applicationContext.getResources().getString(R.string.service_phoenix_intURL);
        }
        String thisURL = "";
        List<Image> images = new ArrayList<>();
        try {
            StringBuilder sb = new StringBuilder();
            request = new ImageDownloadRequest();

            DeviceInfo deviceInfo;
            // No session means the request is built from fixed device values, with user id 0 and
            // the unauthenticated download endpoint.
            if (AccountsActivity.loggedInUser == null) {
                deviceInfo = ZeroPreferences.getPhoenixDeviceInfo("086verify", "27", context);
                request.setUserId(0L);
                thisURL = dialPrefix + applicationContext.getResources().getString(R.string.url_download_insecure_attachments);
            } else {
                deviceInfo = ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(),
                        String.valueOf(AccountsActivity.loggedInUser.getIdd()),
                        context
                );
                request.setUserId(AccountsActivity.loggedInUser.getUserID());
                request.setDeviceInfo(deviceInfo);
                thisURL = dialPrefix + applicationContext.getResources().getString(R.string.url_download_attachments_v1);
            }

            Log.e("WORKER", "Connecting to " + thisURL);
            URL urlConnection = new URL(thisURL);

            Gson customGson = GsonHelper.customGson;
            request.setDeviceInfo(deviceInfo);
            request.setImages(imageIds);
            String json = customGson.toJson(request);

            Log.i("WORKER", json);
            // The cast needs an https URL; a plain http base URL makes openConnection return a
            // type that fails this cast.
            HttpsURLConnection conn = (HttpsURLConnection)urlConnection.openConnection();
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty( "Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty( "Content-Language", "en-US,en;q=0.5");
            conn.setRequestProperty("accept-encoding", "gzip,deflate");
            conn.setRequestProperty("X-Environment", "android");

            // Verify the session against the host name being connected to
            conn.setHostnameVerifier( (hostname, session) -> {
                HostnameVerifier hv =
                        HttpsURLConnection.getDefaultHostnameVerifier();
                Log.w("HNV", "HostNameVerifier! " + hv.verify(hostname, session));
                return hv.verify(hostname, session);
            });
            conn.setRequestProperty( "Content-Encoding", "gzip");
            // Content-Length is the UTF-8 byte count, not the char count: a JSON string with one
            // "é" is one byte longer than its length().
            byte[] obj = json.getBytes(StandardCharsets.UTF_8);
            int length = obj.length;
            conn.setRequestMethod("POST");
            conn.setRequestProperty( "Content-Length", String.valueOf(length));
            // The token is read from AccountsActivity on both branches, including the one without
            // a logged-in user.
            conn.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);

            conn.connect();
            DataOutputStream os9 = new DataOutputStream(conn.getOutputStream());
            os9.write(obj);
            os9.flush();
            os9.close();

            // Anything other than 200 only logs, and the worker still ends in success with no
            // "files" key.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String encoding = conn.getContentEncoding();
                Reader rd;
                if ("gzip".equals(encoding)) {
                    rd = new InputStreamReader(new GZIPInputStream(conn.getInputStream()));
                } else {
                    rd = new InputStreamReader(conn.getInputStream());
                }

                // Builds the response text one char at a time, gunzipping first only when the
                // server declares gzip.
                int cp;
                while ((cp = rd.read()) != -1) {
                    sb.append((char) cp);
                }
                rd.close();
                Log.d("Images", sb.toString());
                ImageDownloadResponse imagesResponse = customGson.fromJson(sb.toString(), ImageDownloadResponse.class);
                if (imagesResponse.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                    images = new ArrayList<>();
                    List<Image> responseImages = imagesResponse.getImages();

                    Log.e("IMAGES", "How many images? " + responseImages.size());
                    File fileDir;
                    // DOWNLOAD_FULL_IMAGE saves into filesDir/downloads by file name; every other
                    // action saves into the private image folder by image id.
                    if (action != null && action.equals(DOWNLOAD_FULL_IMAGE)) {
                        Log.e("WORKER", "Saving images in downloads");
                        fileDir = new File(applicationContext.getFilesDir(), "downloads");
                    } else {
                        Log.e("WORKER", "Saving images in tile_images");
                        // getDir creates the folder when it is missing; mkdir below covers
                        // downloads, whose parent filesDir already exists.
                        fileDir = context.getDir(context.getResources().getString(R.string.image_folder), Context.MODE_PRIVATE);
                    }

                    if (!fileDir.exists()) {
                        fileDir.mkdir();
                    }
                    for (Image img : responseImages) {
                        File localFile;
                        if (action != null && action.equals(DOWNLOAD_FULL_IMAGE)) {
                            localFile = new File(fileDir, img.getFileName());
                        } else {
                            localFile = new File(fileDir, img.getImageId());
                        }
                        // Canonical-path guard: any name that resolves outside fileDir is skipped
                        // and not reported.
                        if (!isWithinDirectory(fileDir, localFile)) {
                            Log.w("FILE", "Skipping file outside of image folder.");
                            continue;
                        }
                        if (img.getImageBytes() != null && img.getImageBytes().length > 0) {
                            // The bytes are kept locally, then cleared on the image before it is
                            // added, so the JSON placed in output Data holds metadata only and
                            // stays small; WorkManager limits the size of Data.
                            byte[] bytes = img.getImageBytes();
                            img.setImageBytes(new byte[0]);
                            images.add(img);
                            BufferedOutputStream outputStream = null;

                            Log.d("FILE", "Creating image file " + localFile.getAbsolutePath());
                            // FileOutputStream creates or truncates the file, so a fresh download
                            // overwrites an existing copy, and the createNewFile below then has
                            // nothing to create.
                            outputStream = new BufferedOutputStream(new FileOutputStream(localFile));

                            try {
                                Log.i("FILE", "Writing file data..." + img.getImageBytes().length);
                                localFile.createNewFile();
                                outputStream.write(bytes);

                            } catch (IOException ioException) {
                                ioException.printStackTrace();
                            } finally {
                                if (outputStream != null) {
                                    outputStream.close();
                                }
                            }
                        } else {
                            // Images sent without bytes are still reported, so the caller gets
                            // every entry the server returned.
                            Log.w("FILE_DOWNLOADED", "Just adding file to downloads to transfer...");
                            images.add(img);
                        }
                    }
                }
            } else {
                Log.e("DEBUG", conn.getResponseMessage() + " (" + conn.getResponseCode() + ")");
                System.out.println(conn.getResponseMessage() + " (" + conn.getResponseCode() + ")");
            }
        } catch (IOException e) {
            // Any IOException, including timeouts and file creation, ends doWork by throwing
            // instead of returning a Result.
            throw new RuntimeException(e);
        }

        Data outputData = new Data.Builder().build();
        if (!images.isEmpty()) {
            Log.e("FILES", "How many files? " + images.size());
            Log.e("REQUESTED", "How many requested? " + imageIds.size());
            // The caller reads "action" and "files" here; "files" is the JSON of the byte-free
            // image list.
            outputData = new Data.Builder().putString("action", IMAGES_DOWNLOADED ).putString("files", GsonHelper.customGson.toJson(images)).build();
        } else {
            // With no images there is no "action" key, so a caller checking for
            // ATTACHMENTS_DONE_LOADED sees no result.
            outputData =  new Data.Builder().putString("KEY", "outputUri.toString()").build();
        }
        return ListenableWorker.Result.success(outputData);

    }

    private static boolean isWithinDirectory(File dir, File file) throws IOException {
        // The trailing separator stops a sibling folder that shares the prefix from passing the
        // check.
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }
}
