package ad.vast.model;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.b_2;

/**
 * The class <code>CompanionList</code> represents a list of companions within a VAST document.
 * It checks if a list of companions match the given ad instance.
 */

public class CompanionList extends AdElementFilter {
    /**  The list of ad companions. */
    public ArrayList<AdCompanion> companions = new ArrayList<AdCompanion>();

    /**
     * The <code>matches</code> function implements the abstract function
     * <code>matches()</code> of the <code>AdElement</code>class. This method checks if the companions
     * of this <code>CompanionList</code> match the given ad instance.
     *
     * @return True if any of the companions match the given ad instance.
     */

    @Override
    public boolean matches(b_2 instance, IConstants context) {
        // True if at least one companion passes matchesCompanion; an empty list gives false.
        return anyMatches(companions, instance, context);
    }

    /**
     * The <code>parseCompanions</code> function parses the <code>Companion</code> elements
     * within a VAST XML document.
     *
     * @param document The Element object.
     */

    public void parseCompanions(Element document) {
        NodeList childNodes = document.getChildNodes();
        // Only direct child elements named exactly "Companion" are read; text, comments and deeper
        // descendants are skipped. Entries are appended, so parsing the same element twice
        // duplicates companions.
        for (int i=0; i<childNodes.getLength(); i++) {
            Node node = childNodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                if (node.getNodeName().equals("Companion")) {
                    AdCompanion companion = new AdCompanion();
                    companion.parseElement((Element) node);
                    companions.add(companion);
                }
            }
        }
    }

    /**
     * The <code>getMatchingCompanions</code> function fetches the list of companions that match the
     * given ad instance by calling the <code>filterMatching</code> function.
     *
     * @param instance The ad instance to match to.
     * @param context The context.
     *
     * @return An ArrayList of companions that match the given ad instance.
     */

      public ArrayList<? extends AdItem> getMatchingCompanions(b_2 instance, IConstants context) {
          // Because this is a CompanionList, filterMatching requires both matches and
          // matchesCompanion here. The result is a new list, empty when nothing matches.
          return filterMatching(companions, instance, context);
      }
}
