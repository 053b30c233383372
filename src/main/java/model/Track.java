package model;

/**
 * A side-loaded text track of a media item, such as captions in one language.
 */
public class Track {
    public String type;
    public String src;
    public String language;
    public String kind;

    public void setType(String type) {
        this.type = type;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }
}
