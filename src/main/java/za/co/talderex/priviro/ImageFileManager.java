package za.co.talderex.priviro;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;

/**
 * Runs the image downloads of TileImageViews on a small pool of threads and hands each finished
 * image back to its view on the main thread.
 */
public class ImageFileManager {

    private static final ImageFileManager sInstance = new ImageFileManager();

    private final ExecutorService mDownloadPool = Executors.newFixedThreadPool(4);
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private ImageFileManager() {
    }

    public static ImageFileManager getInstance() {
        return sInstance;
    }

    /**
     * Queues the download of the image the view currently names. The returned task can be passed
     * to removeDownload when the view is given another image.
     */
    public static ImageFileTask startDownload(TileImageView imageView, boolean cacheFlag,
                                              DeviceInfo deviceInfo, String imageDirectoryPath) {
        ImageFileTask downloadTask = new ImageFileTask(imageView, cacheFlag, deviceInfo, imageDirectoryPath);
        sInstance.mDownloadPool.execute(downloadTask);
        return downloadTask;
    }

    /**
     * Cancels the task if it is still fetching the given image, so its result never reaches the
     * view.
     */
    public static void removeDownload(ImageFileTask downloadTask, String imageId) {
        if (downloadTask != null && imageId != null && imageId.equals(downloadTask.getImageId())) {
            downloadTask.cancel();
        }
    }

    // Called on the download thread when a task has its bitmap.
    void handleDownloaded(ImageFileTask downloadTask, Bitmap bitmap) {
        mHandler.post(() -> {
            TileImageView imageView = downloadTask.getImageView();
            // The view may have been given another image while this one was downloading
            if (!downloadTask.isCancelled() && imageView != null
                    && downloadTask.getImageId().equals(imageView.getImageId())) {
                imageView.setImageBitmap(bitmap);
            }
        });
    }
}
