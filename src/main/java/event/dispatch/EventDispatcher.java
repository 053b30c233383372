/*
 * Declares starting and shutting down a dispatcher, recording events as integer values or
 * payloads, and flushing them.
 */
package event.dispatch;

import data.EventPayload;

public interface EventDispatcher {
	public void start();
    public void shutdown();
    public void record(int category, int action, int value, long time, int package_id);
    public void recordWithPayload(int category, int action, EventPayload payload, long time, int package_id);
    public void flush();
}
