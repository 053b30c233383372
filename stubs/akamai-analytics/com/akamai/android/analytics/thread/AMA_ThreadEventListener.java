/* Stand-in for the Akamai media analytics SDK (not served): the listener that its worker threads take. */
package com.akamai.android.analytics.thread;

public interface AMA_ThreadEventListener {
}
