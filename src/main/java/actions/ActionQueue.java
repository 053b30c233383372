package actions;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the actions that a player view queues, in order, on the main thread.
 */
public class ActionQueue {
    public final Handler handler = new Handler(Looper.getMainLooper());

    public void add(Runnable action) {
        handler.post(action);
    }
}
