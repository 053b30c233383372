package ad.vast.model;

import android.webkit.URLUtil;

import org.w3c.dom.Element;

import util.XmlTextUtils;
import util.XmlUtils;

/**
 * The superclass <code>AdResource</code> represents a resource element within the VAST XML format.
 * It contains common functionalities among resource elements (e.g. url validation).
 */

public abstract class AdResource {
    /** The id associated with this <code>AdResource</code> */
    public String id;
    /** The url of this <code>AdResource</code>. */
    public String url;

    /**
     * The <code>hasValidUrl</code> function checks if the url stored within this
     * <code>AdResource</code> is a valid URL within the web environment.
     *
     * @return True if url is in a valid format.
     */

    public boolean hasValidUrl() {
        // A null or empty url is rejected before URLUtil.isValidUrl is consulted.
        return !XmlUtils.isNullOrEmpty(url) && URLUtil.isValidUrl(url);
    }

    /**
     * The <code>parseElement</code> function parses the <code>id</code> attribute and the text
     * content of the corresponding VAST XML element that is related to this
     * <code>AdResource</code> object.
     */

    public void parseElement(Element document) {
        // Unlike AdExtension.type, a missing id attribute yields an empty string here, not null.
        id = document.getAttribute("id");
        url = XmlTextUtils.getText(document);
    }

    @Override
    public String toString() {
        return String.format("[id=%s url=%s]", id, url);
    }
}
