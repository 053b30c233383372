package app.metadata;

/**
 * An on/off setting with a label, such as the IMA section's ad tag URL.
 */
public class ConfigHolder {
    public boolean enabled;
    public String label;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
