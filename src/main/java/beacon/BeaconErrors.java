package beacon;

/**
 * The error values that a player reports while it has no error.
 */
public final class BeaconErrors {
    public static final Exception NO_EXCEPTION = new Exception("No exception");

    private BeaconErrors() {
    }
}
