package license;

import android.content.Context;

/**
 * Common state shared by the license validators
 */
public abstract class LicenseBase {
    public Context context;
    public int errorCode = 3;
    public String licenseDescription = "Using license";
    public long daysRemaining = Long.MIN_VALUE;
}
