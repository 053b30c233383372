/*
 * Stand-in for the player SDK's licence key material, which this tree lacks and which can't be had.
 * It holds none: the bytes it gives open no licence, so LicenseValidator's check stays in force.
 */
package keys;

public final class KeyMaterial {

    private KeyMaterial() {
    }

    public static byte[] bytes() {
        return new byte[0];
    }
}
