/*
 * Supplies the fully qualified class name of the personalisation view model.
 */
package personalisation;

public final class PersonalisationViewModelClassName {
  public static String getViewModelClassName() {
    return "tv.accedo.one.app.personalisation.PersonalisationViewModel";
  }
}
