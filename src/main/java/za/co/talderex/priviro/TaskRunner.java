package za.co.talderex.priviro;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a Callable on a worker thread and delivers its result to the callback on the main thread.
 * A task that throws is logged and its callback is not called.
 */
public class TaskRunner {

    private static final ExecutorService workers = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "TaskRunner");
        thread.setDaemon(true);
        return thread;
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface Callback<R> {
        void onComplete(R result);
    }

    public <R> void executeAsync(Callable<R> callable, Callback<R> callback) {
        workers.execute(() -> {
            try {
                R result = callable.call();
                mainHandler.post(() -> callback.onComplete(result));
            } catch (Exception e) {
                Log.e("TASKRUNNER", "Task failed", e);
            }
        });
    }
}
