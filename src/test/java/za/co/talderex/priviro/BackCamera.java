package za.co.talderex.priviro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.net.Uri;
import android.os.Looper;
import android.util.Size;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCase;
import androidx.camera.lifecycle.LifecycleCamera;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/**
 * The host's part of the phone's back camera: the device has one (Robolectric's camera service), and what its lens
 * sees is a picture file. A frame goes to the analyser the app bound through CameraX, as the camera's image pipeline
 * would hand it on (Robolectric's image readers carry no camera frames); the ML Kit stand-in reads the pictures named
 * by priviro.camera.image. A still the app takes (ImageCapture.takePicture, see {@link Still}) is the picture in view.
 */
final class BackCamera {
    private static final int BLOB = 0x21, IMPLEMENTATION_DEFINED = 0x22;
    /** The picture the lens sees now. */
    private static File inView;

    private BackCamera() {
    }

    /** A back camera on the device, the app's permission to use it (asked and granted), and a speaker for its beep. */
    static void install(Application app) {
        lens(app, "0", CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(150, 0));
    }

    /** The phone's front (selfie) camera too, alike but for the side it faces. */
    static void front(Application app) {
        lens(app, "1", CameraCharacteristics.LENS_FACING_FRONT);
    }

    private static void lens(Application app, String id, int facing) {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        try {
            if (Arrays.asList(cameras.getCameraIdList()).contains(id)) return;
        } catch (CameraAccessException e) {
            throw new AssertionError(e);
        }
        try {
            // CameraX's provider lives on in the JVM with the cameras it found when it started (maybe on an earlier
            // test's device): it starts anew, as in a new process, and finds this device's cameras
            ProcessCameraProvider.shutdown().get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics sc = Shadow.extract(c);
        sc.set(CameraCharacteristics.LENS_FACING, facing);
        sc.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        sc.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        sc.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[]{CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        sc.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 640, 480));
        StreamConfigurationMapBuilder sizes = StreamConfigurationMapBuilder.newBuilder();
        for (int format : new int[]{ImageFormat.YUV_420_888, BLOB, IMPLEMENTATION_DEFINED}) {
            sizes.addOutputSize(format, new Size(640, 480)).addOutputSize(format, new Size(320, 240));
        }
        sc.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build());
        shadowOf(cameras).addCamera(id, c);
    }

    /** Whether the app has an analyser bound to the camera (it is scanning). */
    static boolean scanning(Application app) {
        return analysis(app) != null;
    }

    /** The lens sees the picture: one frame to the bound analyser. */
    static void frame(Application app, File picture) throws Exception {
        System.setProperty("priviro.camera.image", picture.getAbsolutePath());
        inView = picture;
        deliver(app);
    }

    /**
     * The lens sees the pictures in turn (a customer's moves): one frame each to the bound analyser, each handed on
     * once the analyser has closed the one before, as CameraX keeps only the latest frame; stops when the app has
     * unbound its analyser.
     */
    static void frames(Application app, File... pictures) {
        System.setProperty("priviro.camera.image",
                Arrays.stream(pictures).map(File::getAbsolutePath).collect(Collectors.joining(File.pathSeparator)));
        for (int i = 0; i < pictures.length && scanning(app); i++) {
            inView = pictures[i];
            AtomicBoolean closed = deliver(app);
            for (long end = System.currentTimeMillis() + 30_000; !closed.get(); ) {
                if (System.currentTimeMillis() > end) throw new AssertionError("frame " + i + " not closed");
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        }
    }

    /** One frame to the bound analyser; whether the analyser has closed it. */
    private static AtomicBoolean deliver(Application app) {
        try {
            ImageAnalysis analysis = analysis(app);
            ImageAnalysis.Analyzer analyzer = (ImageAnalysis.Analyzer) field(analysis, "mSubscribedAnalyzer");
            Executor executor = (Executor) field(analysis, "mSubscribedAnalyzerExecutor");
            Frame frame = new Frame();
            executor.execute(() -> analyzer.analyze(proxy(ImageProxy.class, frame)));
            return frame.closed;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The camera's still capture (CameraX's pipeline needs camera frames): the picture in view, saved as asked. */
    @Implements(ImageCapture.class)
    public static class Still {
        @Implementation
        protected void takePicture(ImageCapture.OutputFileOptions options, Executor executor,
                ImageCapture.OnImageSavedCallback callback) throws IOException {
            Files.copy(inView.toPath(), options.getFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
            executor.execute(() -> callback.onImageSaved(new ImageCapture.OutputFileResults(Uri.fromFile(options.getFile()))));
        }
    }

    private static ImageAnalysis analysis(Application app) {
        try {
            for (Object camera : cameras(app)) {
                for (UseCase useCase : ((LifecycleCamera) camera).getUseCases()) {
                    if (useCase instanceof ImageAnalysis && field(useCase, "mSubscribedAnalyzer") != null) return (ImageAnalysis) useCase;
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The side (CameraSelector.LENS_FACING_*) of the camera the app has a preview bound to, or null. */
    static Integer previewing(Application app) {
        for (Object camera : cameras(app)) {
            for (UseCase useCase : ((LifecycleCamera) camera).getUseCases()) {
                if (useCase instanceof Preview) return ((LifecycleCamera) camera).getCameraInfo().getLensFacing();
            }
        }
        return null;
    }

    /**
     * The cameras CameraX has bound to a lifecycle of this app's screens (CameraX's provider lives on in the JVM, with
     * the cameras that an earlier test's screens bound).
     */
    private static Collection<?> cameras(Application app) {
        try {
            Object provider = field(ProcessCameraProvider.getInstance(app).get(), "lifecycleCameraProvider");
            return ((Map<?, ?>) field(field(provider, "lifecycleCameraRepository"), "mCameraMap")).values().stream()
                    .filter(camera -> ours(app, ((LifecycleCamera) camera).getLifecycleOwner())).collect(Collectors.toList());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static boolean ours(Application app, LifecycleOwner owner) {
        if (owner instanceof Fragment) owner = ((Fragment) owner).getActivity();
        return owner != null && (!(owner instanceof Activity) || ((Activity) owner).getApplication() == app);
    }

    private static Object field(Object o, String name) throws ReflectiveOperationException {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The frame as CameraX hands it on: the image, unrotated, now. */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Frame image) {
        return (T) Proxy.newProxyInstance(BackCamera.class.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            switch (m.getName()) {
                case "getImage":
                    return image;
                case "getImageInfo":
                    return proxy(ImageInfo.class, image);
                case "getTimestamp":
                    return image.getTimestamp();
                case "getWidth":
                    return image.getWidth();
                case "getHeight":
                    return image.getHeight();
                case "getFormat":
                    return image.getFormat();
                case "getRotationDegrees":
                    return 0;
                case "getCropRect":
                    return new Rect(0, 0, image.getWidth(), image.getHeight());
                case "close":
                    image.closed.set(true);
                    return null;
                default:
                    return null;
            }
        });
    }

    /** A YUV frame of the sensor's size; its pixels are the picture file's (read by the ML Kit stand-in). */
    private static final class Frame extends Image {
        private final long timestamp = System.nanoTime();
        private final AtomicBoolean closed = new AtomicBoolean();

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return 640;
        }

        @Override
        public int getHeight() {
            return 480;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return new Plane[0];
        }

        @Override
        public void close() {
        }
    }

    static File png(android.graphics.Bitmap bitmap) throws Exception {
        File file = File.createTempFile("frame", ".png");
        file.deleteOnExit();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
