package app.metadata;

/**
 * The ad server settings of the "freewheel" config section: count holds the network id, name the
 * server URL, type the profile, source the site section and tag the video asset.
 */
public class MetadataEntry {
    public boolean enabled;
    public int count;
    public String name;
    public String type;
    public String source;
    public String tag;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getSource() {
        return source;
    }

    public String getTag() {
        return tag;
    }
}
