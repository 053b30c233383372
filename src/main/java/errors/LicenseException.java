package errors;

/**
 * Thrown when a local licence key is missing, unreadable, for another package or expired.
 */
public class LicenseException extends RuntimeException {
    public LicenseException(String message) {
        super(message);
    }
}
