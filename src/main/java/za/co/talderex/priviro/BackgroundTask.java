package za.co.talderex.priviro;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the screens' server calls. execute runs startInBackground on a worker thread with the
 * given arguments, then hands its result to onPostExecute on the main thread of the context the
 * task was made with. Tasks run side by side, each on its own worker.
 */
public abstract class BackgroundTask {

    private static final ExecutorService workers = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "BackgroundTask");
        thread.setDaemon(true);
        return thread;
    });

    private final Executor mainThread;

    public BackgroundTask(Context context) {
        mainThread = ContextCompat.getMainExecutor(context);
    }

    /**
     * Runs off the main thread; the returned object is passed to onPostExecute.
     */
    protected abstract Object startInBackground(Object... params);

    /**
     * Runs on the main thread with the result of startInBackground. Does nothing unless
     * overridden.
     */
    protected void onPostExecute(Object result) {
    }

    public void execute(Object... params) {
        workers.execute(() -> {
            Object result = startInBackground(params);
            mainThread.execute(() -> onPostExecute(result));
        });
    }
}
