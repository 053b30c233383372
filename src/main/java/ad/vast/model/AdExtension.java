package ad.vast.model;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;

import util.ExtensionLogger;
import util.XmlUtils;

/**
 * The <code>AdExtension</code> class represents an AdExtension element within VAST XML formats.
 */

public abstract class AdExtension implements Cloneable {

    /** The extension's type attribute. */
    public String type;
    /** The value of the extension, the parsed element serialized as an XML string. */
    public String value;
    /** The owner of the extension. */
    public String owner;

    /** The ExtensionLogger used to perform all AdExtension logs. */
    public ExtensionLogger logger;

    /**
     * Created in the constructor so that parseElement can log on every instance.
     */
    public AdExtension() {
        logger = ExtensionLogger.forExtension(this);
    }

    public void parseElement(Element document) {
        // Separates an absent attribute (null) from an empty one, since the DOM getAttribute
        // returns an empty string in both cases.
        type = document.hasAttribute("type") ? document.getAttribute("type") : null;
        try {
            // On failure the error is only logged and value keeps its previous content, null on a
            // fresh object. The owner field is never set here.
            value = XmlUtils.toXmlString(document);
        } catch (TransformerException e) {
            logger.log(String.format("Cannot translate XML Node %s, exception = %s",
                    document.toString(), e.toString()));
        }
    }

    @Override
    public String toString() {
        return String.format("[Extension" +
                             "\n\t\ttype=%s" +
                             "\n\t\tvalue=%s" +
                             "\n\t\towner=%s]",
                             type, value, owner);
    }
}
