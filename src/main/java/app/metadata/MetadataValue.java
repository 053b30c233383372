package app.metadata;

/**
 * A single configured value, such as the Google Analytics tracking id.
 */
public class MetadataValue {
    public String value;

    public void setValue(String value) {
        this.value = value;
    }
}
