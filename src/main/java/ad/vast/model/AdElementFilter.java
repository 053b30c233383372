package ad.vast.model;

import java.util.ArrayList;
import java.util.Iterator;

import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.b_2;

/**
 * The <code>AdElementFilter</code> class is an abstract class implements the <code>AdElement</code>
 * that includes methods to check if an <code>AdElement</code> matches an given ad instance.
 */

public abstract class AdElementFilter implements AdElement {
  /**
   * The <code>filterMatching</code> function loops through a given <code>ArrayList</code> of
   * <code>AdElements</code> and returns an <code>ArrayList</code> containing the
   * <code>AdElements</code> which match the given ad instance.
   *
   * @param list The list of ad elements.
   * @param instance The ad instance.
   * @param context The context.
   *
   * @return An ArrayList of matching ad elements.
   */

  public ArrayList<? extends AdItem> filterMatching(ArrayList<? extends AdItem> list,
                                            b_2 instance,
                                            IConstants context) {

      // Always returns a new list, never null; it is empty when the input is null or empty.
      // Matching items keep their input order.
      ArrayList<AdItem> result = new ArrayList<AdItem>();
      if((list != null) && !list.isEmpty()) {
          for(AdItem item : list) {
            // When this filter is a CompanionList, every item is cast to AdCompanion and must pass
            // both matches and matchesCompanion. A non-companion item in such a list fails the
            // cast.
            if(item.matches(instance, context) &&
                    (!(this instanceof CompanionList) ||
                        ((AdCompanion) item).matchesCompanion(instance, context))) {
              result.add(item);
            }
          }
      }
      return result;
  }

  /**
   * The <code>anyMatches</code> function loops through the given <code>ArrayList</code> of
   * <code>AdElements</code> and checks if any of them match the given ad instance.
   *
   * @param list The list of ad elements.
   * @param instance The ad instance.
   * @param context The context.
   *
   * @return True if any of the ad elements match the given ad instance.
   */
  public boolean anyMatches(ArrayList<? extends AdElement> list, b_2 instance, IConstants context) {
    if((list != null) && !list.isEmpty()) {
        Iterator<? extends AdElement> iterator = list.iterator();
        while(iterator.hasNext()) {
            AdElement item = iterator.next();
            // Companions are decided by matchesCompanion alone, and other elements by matches. The
            // loop stops at the first hit; a null or empty list gives false.
            if(item instanceof AdCompanion) {
                if(((AdCompanion)item).matchesCompanion(instance, context))
                    return true;
            } else if(item.matches(instance,context))
                return true;
        }
    }
    return false;
  }
}
