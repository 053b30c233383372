package app.metadata;

/**
 * The app, content and ad metadata of the "nielsendcr" config section.
 */
public class MetadataBundle {
    public final AppMetadata appMetadata;
    public final AssetMetadata assetMetadata;
    public final VideoMetadata videoMetadata;

    public MetadataBundle(AppMetadata appMetadata, AssetMetadata assetMetadata, VideoMetadata videoMetadata) {
        this.appMetadata = appMetadata;
        this.assetMetadata = assetMetadata;
        this.videoMetadata = videoMetadata;
    }
}
