/*
 * Supplies the fully qualified class name of the PrineTia view model.
 */
package prinetia;

public final class PrineTiaViewModelClassName {
  public static String getViewModelClassName() {
    return "tv.accedo.one.app.authentication.pages.prinetia.PrineTiaViewModel";
  }
}
