/*
 * Loads the bytes of one image on a thread of ImageFileManager's pool. When the bytes decode to a
 * bitmap, it hands the bitmap back through ImageFileManager.handleDownloaded, which sets it on the
 * main thread. run either reads the cached file or calls download, which posts a JSON request and
 * picks the matching image out of the JSON reply. Cancellation is a volatile flag: removeDownload
 * sets it from the main thread, and run reads it before caching and before decoding. The view is
 * held weakly and looked up again only when the result is delivered.
 */
package za.co.talderex.priviro;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonParseException;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import za.co.torbeto.phoenix.common.external.pojo.attachment.ImageDownloadRequest;
import za.co.torbeto.phoenix.common.external.pojo.attachment.ImageDownloadResponse;
import za.co.torbeto.phoenix.common.external.pojo.attachment.ImageId;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

/**
 * Fetches one TileImageView image: from the image folder when cached there under its id, otherwise
 * from the view's download URL, saving it in the folder when caching is on.
 */
public class ImageFileTask implements Runnable {

    /**
     * A weak reference lets a view that is gone be collected while its download runs; getImageView
     * then returns null and handleDownloaded skips it.
     */
    private final WeakReference<TileImageView> mImageView;
    private final String mImageId;
    private final URL mLocation;
    private final boolean mCacheFlag;
    private final DeviceInfo mDeviceInfo;
    private final String mImageDirectoryPath;
    /**
     * volatile because cancel is called on the main thread while run reads the flag on a download
     * thread.
     */
    private volatile boolean mCancelled = false;

    // Id and URL are read here, on the thread that starts the download.
    ImageFileTask(TileImageView imageView, boolean cacheFlag, DeviceInfo deviceInfo, String imageDirectoryPath) {
        this.mImageView = new WeakReference<>(imageView);
        this.mImageId = imageView.getImageId();
        this.mLocation = imageView.getLocation();
        this.mCacheFlag = cacheFlag;
        this.mDeviceInfo = deviceInfo;
        this.mImageDirectoryPath = imageDirectoryPath;
    }

    String getImageId() {
        return mImageId;
    }

    TileImageView getImageView() {
        return mImageView.get();
    }

    void cancel() {
        mCancelled = true;
    }

    boolean isCancelled() {
        return mCancelled;
    }

    @Override
    public void run() {
        // Without an id or a URL there is nothing to fetch and no name for the cache file.
        if (TextUtils.isEmpty(mImageId) || mLocation == null) {
            return;
        }
        try {
            File imageDirectory = new File(mImageDirectoryPath);
            File imageFile = new File(imageDirectory, mImageId);
            // An id that resolves outside the image folder is never read or written
            if (!imageFile.getCanonicalPath().startsWith(imageDirectory.getCanonicalPath() + File.separator)) {
                return;
            }

            byte[] imageBytes;
            // With caching off the folder is neither read nor written, so every load downloads.
            if (mCacheFlag && imageFile.exists()) {
                imageBytes = readFile(imageFile);
            } else {
                imageBytes = download();
                // An empty result is not cached, so a failed download is tried again next time
                // instead of being served as an empty file.
                if (mCacheFlag && imageBytes.length > 0 && !mCancelled) {
                    FileOutputStream os = new FileOutputStream(imageFile);
                    os.write(imageBytes);
                    os.close();
                }
            }

            if (imageBytes.length > 0 && !mCancelled) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                // decodeByteArray gives null for bytes that are not an image; the view is then
                // left as it is.
                if (bitmap != null) {
                    ImageFileManager.getInstance().handleDownloaded(this, bitmap);
                }
            }
        } catch (IOException e) {
            // Any read, write or network failure ends the task here, with nothing delivered to the
            // view.
            Log.e("ImageFileTask", "Image " + mImageId + " not loaded: " + e.getMessage());
        }
    }

    // Posts one full-size image id and returns that image's bytes, or none when it is not sent back.
    private byte[] download() throws IOException {
        List<ImageId> imageIds = new ArrayList<>();
        imageIds.add(new ImageId(mImageId, true));

        ImageDownloadRequest request = new ImageDownloadRequest();
        request.setDeviceInfo(mDeviceInfo);
        request.setImages(imageIds);
        // The user id is sent only when someone is logged in.
        if (AccountsActivity.loggedInUser != null) {
            request.setUserId(AccountsActivity.loggedInUser.getUserID());
        }
        byte[] dataToSubmit = GsonHelper.customGson.toJson(request).trim().getBytes(StandardCharsets.UTF_8);

        HttpURLConnection conn = (HttpURLConnection) mLocation.openConnection();
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        // Because Accept-Encoding is set by hand, HttpURLConnection no longer unzips the reply
        // itself, which is why the content encoding is checked below.
        conn.setRequestProperty("Accept-Encoding", "gzip");
        // Content-Length counts the trimmed UTF-8 bytes written below.
        conn.setRequestProperty("Content-Length", String.valueOf(dataToSubmit.length));
        conn.setRequestProperty("Content-Language", "en-US");
        conn.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
        conn.setRequestMethod("POST");
        conn.setConnectTimeout(15 * 1000);
        conn.setReadTimeout(15 * 1000);
        conn.setUseCaches(false);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.connect();

        DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
        wr.write(dataToSubmit);
        wr.flush();
        wr.close();

        // Any status other than 200 yields no bytes, which run treats as nothing to cache or show.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            Log.e("ImageFileTask", conn.getResponseMessage() + " (" + conn.getResponseCode() + ")");
            conn.disconnect();
            return new byte[0];
        }

        Reader in;
        if ("gzip".equals(conn.getContentEncoding())) {
            in = new InputStreamReader(new GZIPInputStream(conn.getInputStream()));
        } else {
            in = new InputStreamReader(conn.getInputStream());
        }
        StringBuilder response = new StringBuilder();
        int data;
        while ((data = in.read()) != -1) {
            response.append((char) data);
        }
        in.close();
        conn.disconnect();

        ImageDownloadResponse r;
        try {
            r = GsonHelper.customGson.fromJson(response.toString(), ImageDownloadResponse.class);
        } catch (JsonParseException e) {
            Log.e("ImageFileTask", "Image " + mImageId + " response not readable: " + e.getMessage());
            return new byte[0];
        }
        // Only a reply with the success code counts, and only the image whose id matches is used,
        // even if others are sent back.
        if (r != null && r.getErrorCode() == ErrorCode.SUCCESS.getCode() && r.getImages() != null) {
            for (Image image : r.getImages()) {
                if (mImageId.equals(image.getImageId()) && image.getImageBytes() != null) {
                    return image.getImageBytes();
                }
            }
        }
        return new byte[0];
    }

    private static byte[] readFile(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            byte[] data = new byte[(int) f.length()];
            f.readFully(data);
            return data;
        } finally {
            f.close();
        }
    }
}
