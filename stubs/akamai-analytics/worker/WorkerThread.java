/* Stand-in for the Akamai media analytics SDK (not served): a named thread that runs posted work in order. */
package worker;

import com.akamai.android.analytics.thread.AMA_ThreadEventListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WorkerThread {
    private final ExecutorService executor;

    public WorkerThread(AMA_ThreadEventListener listener, String threadName) {
        executor = Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, threadName));
    }

    protected void post(Runnable runnable) {
        executor.execute(runnable);
    }
}
