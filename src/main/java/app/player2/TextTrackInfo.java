package app.player2;

/**
 * A side-loaded text track: its MIME type and URI, with an id and a language when known.
 */
public class TextTrackInfo {
    public final String mimeType;
    public final String uri;
    public String id;
    public String language;

    public TextTrackInfo(String mimeType, String uri) {
        this.mimeType = mimeType;
        this.uri = uri;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getUri() {
        return uri;
    }

    public String getId() {
        return id;
    }

    public String getLanguage() {
        return language;
    }
}
