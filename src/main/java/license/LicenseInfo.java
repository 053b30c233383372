package license;

import java.util.ArrayList;
import java.util.Date;

/**
 * Represents the decrypted information from a provided
 * API key
 */
public class LicenseInfo {
    public String customer;
    public String type;
    public ArrayList<String> packageNames = new ArrayList<>();
    public Date expirationDate;
}
