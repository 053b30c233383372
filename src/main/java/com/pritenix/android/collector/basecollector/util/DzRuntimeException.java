package com.pritenix.android.collector.basecollector.util;

/**
 * Exception wrapper to avoid checked exceptions
 */
public class DzRuntimeException extends RuntimeException {

    /**
     * Keeps the checked exception as the cause, so code that can only throw unchecked exceptions
     * can still pass it on.
     */
    public DzRuntimeException(Exception e) {
        super(e);
    }

    public DzRuntimeException(String message) {
        super(message);
    }
}
